package com.kwai.opensdk.dialog;

import android.content.DialogInterface;

import com.kwai.common.internal.upgrade.UpdateManager;

/**
 * Installs the downloaded APK of the version the upgrade check offered (UpdateManager's download
 * path, MD5-checked).
 */
class InstallClickListener implements DialogInterface.OnClickListener {

    InstallClickListener(UpdateDialogBuilder outer) {
        this.outer = outer;
    }

    final UpdateDialogBuilder outer;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateManager.getInstance().installApp(outer.activity);
    }
}
