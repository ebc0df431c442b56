/*
 * Runs on each main-process start. It lists the DIR_NAME folder under the app's cache directory
 * and deletes every plain file last changed more than MAX_AGE_MS ago, logging each one it cannot
 * remove. Subfolders are left alone, and a missing context or folder ends the sweep quietly.
 */
package com.kwai.opensdk.kwaigame.internal.task;

import android.content.Context;

import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.log.Flog;

import java.io.File;

/**
 * Keeps the folder of videos fetched for sharing to the partner app small: at each start, files
 * older than a day are removed.
 */
public class KwaiShareVideoDownloadTask extends TaskDespatchManager.Task {

    private static final String TAG = "KwaiShareVideoDownload";
    static final String DIR_NAME = "kwai_share_video";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms; the L keeps the product in long.
     */
    private static final long MAX_AGE_MS = 24L * 60 * 60 * 1000;

    @Override
    public void onAppStartMainProcess() {
        Context context = GlobalData.getContext();
        if (context == null) {
            return;
        }
        File dir = new File(context.getCacheDir(), DIR_NAME);
        File[] files = dir.listFiles();
        // listFiles returns null when the folder does not exist or cannot be read, so a start that
        // finds no folder returns here.
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            // && short-circuits: delete runs only for files past the age limit, and the log line
            // only when delete returns false.
            if (file.isFile() && now - file.lastModified() > MAX_AGE_MS && !file.delete()) {
                Flog.e(TAG, "cannot delete " + file.getName());
            }
        }
    }
}
