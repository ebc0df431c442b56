/*
 * Array adapter for button-style dialog lists that adjusts each row after the standard binding. It
 * applies a per-row pixel text size, an activated state for one index, and a top, middle, bottom
 * or single background chosen by position.
 */
package com.kwai.opensdk.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.kwai.allin.ad.view.ResourceManager;

class ButtonArrayAdapter extends ArrayAdapter<CharSequence> {
    final ListDialog.ListDialogParams params;

    ButtonArrayAdapter(ListDialog.ListDialogParams dialogParams, Context context, int tag, int key,
                       CharSequence[] value) {
        super(context, tag, key, value);
        this.params = dialogParams;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (params.textSizes != null) {
            TextView textView = (TextView) ResourceManager.findViewByName(params.context, view, "text1");

            // Rows past the end of textSizes reuse its last entry. For example, with two sizes and
            // four items, rows 2 and 3 both use textSizes[1].
            if (position < params.textSizes.length) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.textSizes[position]);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.textSizes[params.textSizes.length - 1]);
            }

        }
        // Set both ways because convertView may be a recycled row that was activated before.
        // CheckedTextView rows are never activated.
        if (position == params.activatedIndex && !(view instanceof CheckedTextView)) {
            view.setActivated(true);
        } else {
            view.setActivated(false);
        }
        // With one item the single background is used. With more, the first row gets top, the last
        // gets bottom and the rest get middle; an empty list changes nothing.
        if (params.items.length == 1) {
            view.setBackgroundResource(ResourceManager.findDrawableByName(params.context, "sogame_dialog_item_btn_bg_single"));
        } else if (params.items.length > 1) {
            if (position == 0) {
                view.setBackgroundResource(ResourceManager.findDrawableByName(params.context, "sogame_dialog_item_btn_bg_top"));
            } else if (position == params.items.length - 1) {
                view.setBackgroundResource(ResourceManager.findDrawableByName(params.context, "sogame_dialog_item_btn_bg_bottom"));
            } else {
                view.setBackgroundResource(ResourceManager.findDrawableByName(params.context, "sogame_dialog_item_btn_bg_middle"));
            }
        }
        return view;
    }
}
