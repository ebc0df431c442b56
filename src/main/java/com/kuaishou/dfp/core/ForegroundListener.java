/*
 * Counts started activities through lifecycle callbacks. When the count rises from zero after it
 * has already been zero once, the listener queues CloudIdManager.retryRequest on the executor. The
 * caller registers it with the application, and unregister removes it. The counters are plain
 * fields, relying on lifecycle callbacks arriving on the main thread.
 */
package com.kuaishou.dfp.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import com.kuaishou.dfp.cloudid.CloudIdManager;
import com.kuaishou.dfp.core.executor.PrioritizedRunnable;
import com.kuaishou.dfp.core.executor.TaskExecutor;

/**
 * Retries the did request each time the app comes back to the foreground (its first activity
 * started after none was), passing its retry source as the retry count.
 */
public class ForegroundListener implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    private final int retrySource;
    private int started = 0;
    /**
     * Only activities recorded here are uncounted on stop, so stopping one that started before
     * registration cannot push the count below zero.
     */
    private final Set<Activity> startedActivities = new HashSet<Activity>();
    /**
     * The activity already running when the listener was registered counts as the current
     * foreground, so only a real return triggers a retry.
     */
    private boolean seenBackground = false;

    public ForegroundListener(Application application, int retrySource) {
        this.application = application;
        this.retrySource = retrySource;
    }

    public void unregister() {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities.add(activity);
        started++;
        // Example: A starts (count 1, no retry yet), A stops (count 0, background seen), then A
        // starts again (count 1) and a retry is queued.
        if (started == 1 && seenBackground) {
            TaskExecutor.getInstance().execute(new PrioritizedRunnable() {
                @Override
                public void execute() {
                    CloudIdManager.getInstance(application).retryRequest(retrySource);
                }
            });
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities.remove(activity)) {
            started--;
        }
        if (started == 0) {
            seenBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
