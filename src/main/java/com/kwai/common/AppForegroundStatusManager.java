/*
 * Eager singleton with a private constructor, so getInstance is the only way to reach it. It
 * overrides nothing in the tracker, so its foreground state and listeners depend only on the
 * callbacks this instance itself receives.
 */
package com.kwai.common;

/**
 * The client's own foreground tracker (registered by SdkClient / MockSDKClient); the reports read
 * isAppForground from it and TaskDespatchManager hears its changes. It works like
 * AppForegroundStatusTracker, which the login side registers separately, and keeps its own count.
 */
public class AppForegroundStatusManager extends AppForegroundStatusTracker {

    private static final AppForegroundStatusManager sInstance = new AppForegroundStatusManager();

    public static AppForegroundStatusManager getInstance() {
        return sInstance;
    }

    private AppForegroundStatusManager() {
    }
}
