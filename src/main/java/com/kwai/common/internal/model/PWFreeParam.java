/*
 * Holds one carrier's app id, key and passport app id, and reports whether the first two are
 * present.
 */
package com.kwai.common.internal.model;

import android.text.TextUtils;

/**
 * A carrier's credentials for the password-free phone login, as served in the config.
 */
public class PWFreeParam {
    private final String appId;
    private final String appKey;
    private final String passportAppId;

    public PWFreeParam(String appId, String appKey, String passportAppId) {
        this.appId = appId;
        this.appKey = appKey;
        this.passportAppId = passportAppId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPassportAPPID() {
        return passportAppId;
    }

    /**
     * The carrier SDK cannot start without both its app id and key.
     */
    public boolean isInvalid() {
        // The passport app id isn't checked, so a param with an empty one still counts as valid.
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey);
    }
}
