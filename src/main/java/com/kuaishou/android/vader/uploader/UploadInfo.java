/*
 * Carries one immutable flag per upload: whether the batch is sent with degrade set.
 */
package com.kuaishou.android.vader.uploader;

/**
 * About one upload: whether it drains stored logs after the server asked to degrade.
 */
public final class UploadInfo {
    private final boolean degrade;

    private UploadInfo(boolean degrade) {
        this.degrade = degrade;
    }

    /**
     * The flag is copied into the batch's degrade field by LogUploader.
     */
    public static UploadInfo create(boolean degrade) {
        return new UploadInfo(degrade);
    }

    public boolean degrade() {
        return degrade;
    }
}
