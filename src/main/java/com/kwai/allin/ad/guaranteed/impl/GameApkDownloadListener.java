/*
 * Receives the callbacks of a game APK download: progress updates, then finish or error.
 */
package com.kwai.allin.ad.guaranteed.impl;

/**
 * Progress of the download of an advertised game's APK.
 */
public interface GameApkDownloadListener {

    void onFinish();

    void onError();

    /**
     * @param progress percent, 0 to 100
     */
    void onProgress(int progress);
}
