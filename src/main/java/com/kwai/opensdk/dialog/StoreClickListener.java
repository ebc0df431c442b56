/*
 * Dialog button listener that passes the builder's activity and a fixed package name to
 * PackageUtil.startApp when clicked; the button index is ignored.
 */
package com.kwai.opensdk.dialog;

import android.content.DialogInterface;

import com.kwai.common.utils.PackageUtil;

class StoreClickListener implements DialogInterface.OnClickListener {

    StoreClickListener(UpdateDialogBuilder outer) {
        this.outer = outer;
    }

    final UpdateDialogBuilder outer;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        PackageUtil.startApp(outer.activity, "com.kwai.sogame");
    }
}
