/*
 * Cursor adapter for choice lists whose label and checked state come from two named cursor
 * columns. Rows are inflated from the dialog's item layout. Each bind sets the label, the per-row
 * pixel text size and the list view's checked state for that row.
 */
package com.kwai.opensdk.dialog;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;

import com.kwai.allin.ad.view.ResourceManager;

class CursorChoiceAdapter extends CursorAdapter {
    private final int checkedColumn;
    private final int textColumn;
    final ListDialog.ListDialogParams params;
    final ListDialog.ChoiceListView listView;
    final ListDialog dialog;

    CursorChoiceAdapter(ListDialog.ListDialogParams dialogParams, Context context, Cursor cursor,
                        boolean autoRequery, ListDialog.ChoiceListView outer, ListDialog dialog) {
        super(context, cursor, autoRequery);
        this.params = dialogParams;
        this.listView = outer;
        this.dialog = dialog;
        // Column indices are resolved once here; getColumnIndexOrThrow throws
        // IllegalArgumentException if either named column is missing from the cursor.
        Cursor cursor1 = getCursor();

        this.textColumn = cursor1.getColumnIndexOrThrow(dialogParams.textColumnName);
        this.checkedColumn = cursor1.getColumnIndexOrThrow(dialogParams.checkedColumnName);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CheckedTextView text = (CheckedTextView) ResourceManager.findViewByName(params.context, view, "text1");
        text.setText(cursor.getString(this.textColumn));
        if (params.textSizes != null) {
            int position = cursor.getPosition();
            // Rows past the end of textSizes reuse its last entry, as in the array adapters.
            if (position < params.textSizes.length) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.textSizes[position]);
            } else {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.textSizes[params.textSizes.length - 1]);
            }
        }
        // A row counts as checked only when the column holds exactly 1; 0, 2 or any other value
        // clears it, so each bind makes the cursor the source of the checked state.
        listView.setItemChecked(cursor.getPosition(), cursor.getInt(this.checkedColumn) == 1);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return params.inflater.inflate(dialog.itemLayoutId, parent, false);
    }
}
