/*
 * Holds one upload's outcome: the success flag, plus the server's answer on success. The getters
 * give fallbacks when there is no answer.
 */
package com.kuaishou.android.vader.uploader;

import android.support.annotation.Nullable;

import com.kuaishou.android.vader.config.LogPolicy;
import com.kuaishou.android.vader.config.LogResponse;

/**
 * The outcome of one upload, with the server's answer when it accepted the batch.
 */
public final class UploadResult {
    private final boolean success;
    @Nullable
    private final LogResponse response;

    private UploadResult(boolean success, @Nullable LogResponse response) {
        this.success = success;
        this.response = response;
    }

    public static UploadResult success(LogResponse response) {
        return new UploadResult(true, response);
    }

    public static UploadResult failure() {
        // Failure carries no answer, so the getters below return their fallbacks.
        return new UploadResult(false, null);
    }

    public boolean success() {
        return success;
    }

    /** The wait the server asked for before the next upload, or null. */
    @Nullable
    public Long nextRequestPeriodInMs() {
        // On failure this is always null.
        return response == null ? null : response.nextRequestPeriodInMs;
    }

    public LogPolicy logPolicy() {
        // A failed upload reads as the NORMAL policy.
        return response == null ? LogPolicy.NORMAL : response.getLogPolicy();
    }
}
