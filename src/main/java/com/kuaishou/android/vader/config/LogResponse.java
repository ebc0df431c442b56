/*
 * Carries the next request period and an optional log policy. getLogPolicy falls back to
 * LogPolicy.NORMAL when no policy was set, so callers never receive null from it.
 */
package com.kuaishou.android.vader.config;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

@Keep
public class LogResponse {
    /**
     * This is a nullable boxed value, though the constructor here always sets it from a primitive
     * long.
     */
    @Nullable
    public Long nextRequestPeriodInMs;

    @Nullable
    private LogPolicy logPolicy;

    @VisibleForTesting
    public LogResponse(long nextRequestPeriodInMs, @Nullable LogPolicy logPolicy) {
        this.nextRequestPeriodInMs = nextRequestPeriodInMs;
        this.logPolicy = logPolicy;
    }

    @NonNull
    public LogPolicy getLogPolicy() {
        return logPolicy == null ? LogPolicy.NORMAL : logPolicy;
    }
}
