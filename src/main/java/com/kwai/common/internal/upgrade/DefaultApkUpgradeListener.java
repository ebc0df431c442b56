/*
 * Each callback that opens a dialog posts its work to the UI thread through ThreadUtil.executeUI,
 * and shows nothing when no main activity is available. Each dialog is handed this listener, and
 * the public goto and cancel methods forward to UpdateManager. One DownloadProgressDialog is kept
 * between calls. gotoDownloadApk creates it, the waiting, progress and failure callbacks update
 * it, and completion or cancellation drops it.
 */
package com.kwai.common.internal.upgrade;

import android.app.Activity;
import android.os.StatFs;

import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.upgrade.dialog.DownloadCompleteInstallTipDialog;
import com.kwai.common.internal.upgrade.dialog.DownloadProgressDialog;
import com.kwai.common.internal.upgrade.dialog.PermissionWaringTipDialog;
import com.kwai.common.internal.upgrade.dialog.SdcardSpeaceWaringTipDialog;
import com.kwai.common.internal.upgrade.dialog.UpdateTipDialog;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.ThreadUtil;

/**
 * The SDK's own upgrade UI over the main activity: update prompt, download progress (with retry
 * after a failure), not-enough-space and storage-permission warnings, and the install prompt.
 */
public class DefaultApkUpgradeListener implements AllInApkUpgradeListener {
    /**
     * Null until gotoDownloadApk creates it, and null again after the download completes or is
     * cancelled. Keeping it lets a retry reuse the same dialog instead of opening a second one.
     */
    private DownloadProgressDialog progressDialog;

    /**
     * Looked up on each use and never stored, so dialogs always attach to the current main
     * activity, which may be null.
     */
    private Activity activity() {
        return KwaiGameSDK.getMainActivity();
    }

    @Override
    public void onApkNeedDownload(final VersionInfo versionInfo) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Activity activity = activity();
                if (activity != null) {
                    new UpdateTipDialog(activity).setVersionInfo(versionInfo, DefaultApkUpgradeListener.this).show();
                }
            }
        });
    }

    @Override
    public void onApkDownloadComplete(final VersionInfo versionInfo) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Closes the progress dialog before the install prompt appears and clears the
                // field, so a later download starts with a fresh dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                Activity activity = activity();
                if (activity != null) {
                    new DownloadCompleteInstallTipDialog(activity).setVersionInfo(versionInfo, DefaultApkUpgradeListener.this).show();
                }
            }
        });
    }

    @Override
    public void onDownloadWaiting() {
        // This update, like progress and failure below, reaches only an existing progress dialog;
        // without one it is dropped.
        if (progressDialog != null) {
            progressDialog.downloadPending();
        }
    }

    @Override
    public void onDownloadProgress(int percent) {
        if (progressDialog != null) {
            progressDialog.updateProgress(percent);
        }
    }

    @Override
    public void onDownloadFaild() {
        if (progressDialog != null) {
            progressDialog.downloadFailed();
        }
    }

    @Override
    public void onForceUpgradeFailNoStorePermission(final VersionInfo versionInfo) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Activity activity = activity();
                if (activity != null) {
                    new PermissionWaringTipDialog(activity).setVersionInfo(versionInfo, DefaultApkUpgradeListener.this).show();
                }
            }
        });
    }

    @Override
    public void onWithoutForceUpgrade() {
    }

    /**
     * Starts (or retries) the download into the files dir, or warns when the space left there is
     * smaller than the APK.
     */
    public void gotoDownloadApk(VersionInfo versionInfo) {
        Activity activity = activity();
        if (activity == null) {
            return;
        }
        // Measures the free bytes on the volume that holds the app's files dir.
        StatFs statFs = new StatFs(activity.getFilesDir().getAbsolutePath());
        // For example, a 150 MB APK with 100 MB available shows the space warning and returns
        // before any download starts. A null versionInfo skips this check.
        if (versionInfo != null && versionInfo.getSize() > statFs.getAvailableBytes()) {
            new SdcardSpeaceWaringTipDialog(activity).setVersionInfo(versionInfo, this).show();
            return;
        }
        // On a retry the existing dialog is kept and only the download is started again.
        if (progressDialog == null) {
            progressDialog = new DownloadProgressDialog();
            progressDialog.show(versionInfo, activity, this);
        }
        // UpdateManager performs the download from the activity; this class only drives the UI.
        UpdateManager.getInstance().gotoDownloadByDownloder(activity);
    }

    public void gotoInstallApk(VersionInfo versionInfo) {
        Activity activity = activity();
        if (activity != null) {
            UpdateManager.getInstance().installApp(activity);
        }
    }

    public void cancelDownloadApk() {
        // The field is cleared before UpdateManager cancels, so the next gotoDownloadApk builds a
        // new dialog.
        progressDialog = null;
        UpdateManager.getInstance().cancelDownloadApk();
    }

    public void cancelInstallApk() {
        UpdateManager.getInstance().cancelInstallApk();
    }
}
