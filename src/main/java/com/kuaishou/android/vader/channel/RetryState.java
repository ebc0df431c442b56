/*
 * Tracks the wait before the next retry, doubling it per failure up to a cap.
 */
package com.kuaishou.android.vader.channel;

import java.util.concurrent.TimeUnit;

class RetryState {

    private final long initialDelayMs;

    private long retryDelayMs;

    RetryState(long initialDelayMs) {
        this.initialDelayMs = initialDelayMs;
        retryDelayMs = initialDelayMs;
    }

    long getDelay() {
        return retryDelayMs;
    }

    void increaseDelay() {
        // Caps at ten seconds: starting at 4000 gives 8000, then 10000.
        retryDelayMs = Math.min(retryDelayMs *= 2, TimeUnit.SECONDS.toMillis(10));
    }

    void reset() {
        retryDelayMs = initialDelayMs;
    }
}
