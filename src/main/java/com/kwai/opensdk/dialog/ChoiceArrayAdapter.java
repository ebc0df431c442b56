/*
 * Array adapter for choice dialog lists. It applies the per-row pixel text sizes, reusing the last
 * size for rows beyond the array, and copies the checked flags from the dialog parameters into the
 * list view.
 */
package com.kwai.opensdk.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.kwai.allin.ad.view.ResourceManager;

class ChoiceArrayAdapter extends ArrayAdapter<CharSequence> {

    ChoiceArrayAdapter(ListDialog.ListDialogParams dialogParams, Context context, int tag, int key,
                       CharSequence[] value, ListDialog.ChoiceListView outer) {
        super(context, tag, key, value);
        this.params = dialogParams;
        this.listView = outer;
    }

    final ListDialog.ChoiceListView listView;
    final ListDialog.ListDialogParams params;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (params.textSizes != null) {
            TextView textView = (TextView) ResourceManager.findViewByName(params.context, view, "text1");

            if (position < params.textSizes.length) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.textSizes[position]);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.textSizes[params.textSizes.length - 1]);
            }

        }
        // Only marks items as checked. Rows whose flag is false keep whatever checked state the
        // list view already holds.
        if (params.checkedItems != null) {
            if (params.checkedItems[position]) {
                listView.setItemChecked(position, true);
            }

        }
        return view;
    }
}
