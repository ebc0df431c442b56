/*
 * Groups the callbacks by step of the upgrade: a version needs downloading, the download is
 * waiting, in progress, failed or complete, a forced upgrade lacks storage permission, or no
 * forced upgrade applies.
 */
package com.kwai.common.internal.upgrade;

import com.kwai.common.internal.upgrade.model.VersionInfo;

/**
 * Steps of an app upgrade reported by UpdateManager; the game may set its own listener instead of
 * DefaultApkUpgradeListener's dialogs.
 */
public interface AllInApkUpgradeListener {

    void onApkNeedDownload(VersionInfo versionInfo);

    void onApkDownloadComplete(VersionInfo versionInfo);

    void onDownloadWaiting();

    void onDownloadProgress(int percent);

    void onDownloadFaild();

    void onForceUpgradeFailNoStorePermission(VersionInfo versionInfo);

    void onWithoutForceUpgrade();
}
