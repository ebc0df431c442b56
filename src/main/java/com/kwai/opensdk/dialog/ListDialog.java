/*
 * Holds one list dialog's state, shared by its adapters and item click listener: the item layout,
 * the selected row and the AppDialog being shown. Two nested types sit beside it: a holder for
 * what the dialog shows and whom it tells about clicks, and the list view class used for its rows.
 */
package com.kwai.opensdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.ListView;

/**
 * State of a list dialog shared with its adapters and item click listener: the parameters it was
 * built from, the item layout, the selected row and the dialog shown.
 */
public class ListDialog {
    int itemLayoutId;
    /**
     * -1 means no row has been selected yet; any real row index is 0 or more.
     */
    int selectedIndex = -1;
    AppDialog appDialog;

    /** What a list dialog shows and whom it tells about clicks. */
    public static class ListDialogParams {
        public Context context;
        public LayoutInflater inflater;
        public CharSequence[] items;
        public float[] textSizes;
        public boolean[] checkedItems;
        public String textColumnName;
        public String checkedColumnName;
        /**
         * Defaults to -1, so no row starts activated unless a caller sets an index.
         */
        public int activatedIndex = -1;
        public boolean keepOpen;
        public DialogInterface.OnClickListener itemClickListener;
        public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
    }

    /** The dialog's list; rows are checkable. */
    public static class ChoiceListView extends ListView {
        public ChoiceListView(Context context) {
            super(context);
        }
    }
}
