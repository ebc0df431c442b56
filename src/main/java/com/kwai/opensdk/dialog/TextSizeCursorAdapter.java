/*
 * SimpleCursorAdapter that keeps the normal column-to-view binding and then overrides the pixel
 * text size of the "text1" row view when the dialog parameters supply sizes.
 */
package com.kwai.opensdk.dialog;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.SimpleCursorAdapter;

import com.kwai.allin.ad.view.ResourceManager;

class TextSizeCursorAdapter extends SimpleCursorAdapter {
    final ListDialog.ListDialogParams params;

    TextSizeCursorAdapter(ListDialog.ListDialogParams dialogParams, Context context, int layout, Cursor cursor,
                          String[] from, int[] to) {
        super(context, layout, cursor, from, to);
        this.params = dialogParams;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        CheckedTextView textView = (CheckedTextView) ResourceManager.findViewByName(params.context, view, "text1");

        // The size is picked by cursor row: textSizes[position] while in range, otherwise the last
        // entry. For example, with three sizes, row 5 uses textSizes[2].
        if (params.textSizes != null) {
            int position = cursor.getPosition();
            if (position < params.textSizes.length) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.textSizes[position]);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.textSizes[params.textSizes.length - 1]);
            }
        }
    }
}
