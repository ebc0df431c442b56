/*
 * Click handler for the install button of the optional-update dialog. It passes the builder's
 * activity to the UpdateManager singleton, which takes over installing the downloaded package.
 */
package com.kwai.opensdk.dialog;

import android.content.DialogInterface;

import com.kwai.common.internal.upgrade.UpdateManager;

/**
 * Installs an optional update now: the downloaded APK is checked and handed to the installer.
 */
class InstallNowClickListener implements DialogInterface.OnClickListener {
    final UpdateDialogBuilder outer;

    InstallNowClickListener(UpdateDialogBuilder outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is not dismissed here, and which button was pressed is not looked at.
        UpdateManager.getInstance().installApp(outer.activity);
    }
}
