/*
 * Downloads game APKs through FileDownloader and opens the system installer for them. Each URL
 * maps to one file, apk/<md5 of url>.apk in the local ad folder, so the path, FileDownloader's
 * task id, progress and status all come from the URL alone. startDownloadGame records the caller's
 * listener in mListeners, and the download callbacks look it up by URL. completed removes the
 * listener and installs the file, while error moves the URL into mFailed. onNetWorkConnect drains
 * mFailed back through startDownloadGame, reusing any listener still registered.
 */
package com.kwai.allin.ad.guaranteed.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.Log;
import com.kwai.common.internal.file.FileProvider;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads the APK of an advertised game (FileDownloader, into the local ad folder, named by the
 * URL's MD5) and installs it. Downloads that failed are started again when the network returns.
 */
public class GameApkDownloadManager {

    private static final String TAG = "GameApkDownloadManager";
    /**
     * One shared instance, so listeners and failed downloads are tracked across all callers.
     */
    private static final GameApkDownloadManager instance = new GameApkDownloadManager();

    /** The latest listener of each URL, so a screen opened again follows the running download. */
    private final Map<String, GameApkDownloadListener> mListeners = new ConcurrentHashMap<>();
    /** Downloads that failed, by URL, kept to be retried on network reconnect. */
    private final Map<String, FailedDownload> mFailed = new ConcurrentHashMap<>();

    /**
     * Keeps what a retry needs to restart with the same context, app id and expected MD5.
     */
    private static class FailedDownload {
        final Context context;
        final String appId;
        final String md5;

        FailedDownload(Context context, String appId, String md5) {
            this.context = context;
            this.appId = appId;
            this.md5 = md5;
        }
    }

    public static GameApkDownloadManager getInstance() {
        return instance;
    }

    public String getFilePath(Context context, String url) {
        // The same URL always gives the same path, which is what lets later calls find a download
        // by URL alone.
        return FileUtils.getFile(context, "apk" + File.separator + FileUtils.getMd5Digest(url) + ".apk").getAbsolutePath();
    }

    /**
     * Percent downloaded (0 when nothing is known of the download).
     */
    public int getProgress(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        // FileDownloader derives a task's id from URL and path, so this finds the download started
        // by startDownloadGame without keeping a reference to it.
        int id = FileDownloadUtils.generateId(url, getFilePath(context, url));
        long soFar = FileDownloader.getImpl().getSoFar(id);
        long total = FileDownloader.getImpl().getTotal(id);
        // An unknown total or nothing downloaded yet gives 0 and also avoids dividing by zero.
        // Multiplying before dividing keeps whole percents, e.g. 30 of 120 MB gives 3000 / 120 =
        // 25; min caps the result at 100.
        if (total <= 0 || soFar <= 0) {
            return 0;
        }
        return (int) Math.min(100, soFar * 100 / total);
    }

    /**
     * FileDownloadStatus of the download (3 while it is running).
     */
    public int getStatus(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        // Uses the same URL and path pair, so the status is that of the task startDownloadGame
        // created.
        return FileDownloader.getImpl().getStatus(url, getFilePath(context, url));
    }

    public void startDownloadGame(final Context context, final String appId, final String url, final String md5,
                                  GameApkDownloadListener listener) {
        // A missing URL or context fails at once through onError; no download starts and nothing
        // is recorded.
        if (TextUtils.isEmpty(url) || context == null) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        // A null listener leaves any earlier listener for this URL in place, which is how a retry
        // keeps reporting to the last screen.
        if (listener != null) {
            mListeners.put(url, listener);
        }
        // Clears any pending retry, so a manual start and onNetWorkConnect don't both restart this
        // URL.
        mFailed.remove(url);
        // The application context lets the mFailed entry and the install step outlive the calling
        // screen.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // adId is the URL's MD5, the same digest that names the file, and it is sent with both the
        // success and the failure reports.
        final String adId = FileUtils.getMd5Digest(url);
        final long startTime = System.currentTimeMillis();
        // FileDownloader retries up to two more times by itself before error fires; the large-file
        // listener reports byte counts as long.
        FileDownloader.getImpl().create(url)
                .setAutoRetryTimes(2)
                .setPath(getFilePath(appContext, url))
                .setListener(new FileDownloadLargeFileListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // The listener is looked up on every update instead of being captured, so
                        // a listener registered later for this URL gets the progress.
                        GameApkDownloadListener l = mListeners.get(url);
                        if (l != null && totalBytes > 0) {
                            l.onProgress((int) Math.min(100, soFarBytes * 100 / totalBytes));
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Statistics.reportGuaranteedAdApkDownloadSuccess(appId, adId, startTime);
                        // Removed on completion, so a finished download holds no screen; a new
                        // start registers again.
                        GameApkDownloadListener l = mListeners.remove(url);
                        if (l != null) {
                            l.onFinish();
                        }
                        // Installs from the path derived from the URL; a non-empty md5 is checked
                        // there before the installer opens.
                        gotoInstallApk(appContext, getFilePath(appContext, url), md5);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Log.e(TAG, "apk download failed: " + e);
                        // A null throwable reports an empty message.
                        Statistics.reportGuaranteedAdApkDownloadFailed(appId, adId, -1, "" + (e == null ? "" : e.getMessage()));
                        // Recorded before the listener is notified, so the URL is already queued
                        // for retry when onError runs; the listener stays registered for that
                        // retry.
                        mFailed.put(url, new FailedDownload(appContext, appId, md5));
                        GameApkDownloadListener l = mListeners.get(url);
                        if (l != null) {
                            l.onError();
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
    }

    /**
     * Starts again the downloads that failed.
     */
    public void onNetWorkConnect() {
        // Copies the keys first and removes each entry before restarting, so a download that fails
        // again is re-queued by its own error callback and not handled twice in this pass.
        List<String> urls = new ArrayList<>(mFailed.keySet());
        for (String url : urls) {
            FailedDownload failed = mFailed.remove(url);
            if (failed != null) {
                startDownloadGame(failed.context, failed.appId, url, failed.md5, mListeners.get(url));
            }
        }
    }

    /**
     * Opens the installer for a downloaded APK whose content matches the given MD5 (when one is
     * given); a file that doesn't match is deleted.
     */
    public boolean gotoInstallApk(Context context, String path, String md5) {
        if (context == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File apk = new File(path);
        if (!apk.exists()) {
            return false;
        }
        // An empty md5 skips the check. A mismatch, including an unreadable file whose digest is
        // "", deletes the file so the next download starts fresh.
        if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(FileUtils.getFileMd5(apk))) {
            Log.e(TAG, "apk md5 mismatch, deleted: " + path);
            apk.delete();
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the context may be the application context and not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".allin.fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            // The standard MIME type for an APK, which routes the intent to the package installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "install apk failed: " + e);
            return false;
        }
    }
}
