package com.kwai.opensdk.dialog;

import android.content.DialogInterface;

import com.kwai.opensdk.manager.UpdateManager;

/**
 * Installs the downloaded file at the path in the builder's versionInfo.
 */
class InstallClickListener implements DialogInterface.OnClickListener {

    InstallClickListener(UpdateDialogBuilder outer) {
        this.outer = outer;
    }

    final UpdateDialogBuilder outer;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateManager.getInstance().installApp(outer.activity,
                outer.versionInfo.getDownloadFilePath());
    }
}
