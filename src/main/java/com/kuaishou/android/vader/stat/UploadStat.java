/*
 * Holds an immutable pair of counters: upload attempts and failures. The only way to create one is
 * the static factory.
 */
package com.kuaishou.android.vader.stat;

/**
 * Upload attempts of all channels so far and how many of them failed.
 */
public final class UploadStat {
    private final int uploadCount;
    private final int failedCount;

    private UploadStat(int uploadCount, int failedCount) {
        this.uploadCount = uploadCount;
        this.failedCount = failedCount;
    }

    /**
     * The counts are not checked, so a failedCount above uploadCount is kept as given.
     */
    public static UploadStat create(int uploadCount, int failedCount) {
        return new UploadStat(uploadCount, failedCount);
    }

    public int uploadCount() {
        return uploadCount;
    }

    public int failedCount() {
        return failedCount;
    }

    @Override
    public String toString() {
        return "UploadStat{uploadCount=" + uploadCount + ", failedCount=" + failedCount + "}";
    }
}
