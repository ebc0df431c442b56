/*
 * Row click handler for ListDialog lists. When a plain item listener is set, it gets the clicked
 * position, and the dialog is then dismissed unless keepOpen is set. Otherwise a multi-choice
 * listener gets the row's new checked state.
 */
package com.kwai.opensdk.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final ListDialog.ListDialogParams params;
    final ListDialog dialog;
    final ListDialog.ChoiceListView listView;

    ItemClickListener(ListDialog.ListDialogParams dialogParams, ListDialog dialog, ListDialog.ChoiceListView outer) {
        this.params = dialogParams;
        this.dialog = dialog;
        this.listView = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (params.keepOpen) {
            dialog.selectedIndex = position;
        }
        DialogInterface.OnClickListener itemClickListener = params.itemClickListener;
        if (itemClickListener != null) {
            itemClickListener.onClick(dialog.appDialog, position);
            if (!params.keepOpen) {
                dialog.appDialog.dismiss();
            }
        } else if (params.multiChoiceListener != null) {
            // The list view has already toggled the row by the time this runs, so its checked
            // state is copied back into checkedItems before the listener is notified.
            if (params.checkedItems != null) {
                params.checkedItems[position] = listView.isItemChecked(position);
            }
            params.multiChoiceListener.onClick(dialog.appDialog, position, listView.isItemChecked(position));
        }
    }
}
