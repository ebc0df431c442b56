/*
 * Counts started activities to decide foreground state and keeps a weak reference to the most
 * recently resumed activity. The start and stop callbacks update mStartedCount under the instance
 * lock and notify foreground listeners only on the 0→1 and 1→0 transitions. All lifecycle
 * callbacks fan out to the registered lifecycle listeners. Both listener lists are copy-on-write,
 * so registering or removing a listener during a callback does not disturb the iteration in
 * progress.
 */
package com.kwai.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether the app is in the foreground from the activity callbacks it is registered for
 * (Application.registerActivityLifecycleCallbacks): the first started activity brings the app to
 * the foreground, the last stopped one sends it to the background. Foreground listeners hear each
 * change; activity-lifecycle listeners registered here get create to destroy of every activity.
 */
public class AppForegroundStatusTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * The constructor is protected, so a subclass such as AppForegroundStatusManager gets its own
     * separate instance and state.
     */
    private static final AppForegroundStatusTracker sInstance = new AppForegroundStatusTracker();

    private final List<AppForegroundChangeListener> mForegroundListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityLifeCycleListener> mLifeCycleListeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by this; isAppForground is synchronized so it reads the count consistently.
     */
    private int mStartedCount;
    /**
     * Weak, so the tracker never keeps a closed activity alive.
     */
    private WeakReference<Activity> mForegroundActivity;

    public static AppForegroundStatusTracker getInstance() {
        return sInstance;
    }

    protected AppForegroundStatusTracker() {
    }

    public void registerForegroundChangeListener(AppForegroundChangeListener listener) {
        // Null and duplicate listeners, judged by equals, are ignored.
        if (listener != null && !mForegroundListeners.contains(listener)) {
            mForegroundListeners.add(listener);
        }
    }

    public void unregisterForegroundChangeListener(AppForegroundChangeListener listener) {
        mForegroundListeners.remove(listener);
    }

    /**
     * Shares its name with the method above; the argument type picks the list. An object
     * implementing both interfaces must be cast to choose one.
     */
    public void registerForegroundChangeListener(ActivityLifeCycleListener listener) {
        if (listener != null && !mLifeCycleListeners.contains(listener)) {
            mLifeCycleListeners.add(listener);
        }
    }

    public void unregisterForegroundChangeListener(ActivityLifeCycleListener listener) {
        mLifeCycleListeners.remove(listener);
    }

    public synchronized boolean isAppForground() {
        return mStartedCount > 0;
    }

    /**
     * The last resumed activity while it is still started and not finishing; null otherwise.
     */
    public Activity getCurrentForegroundActivity() {
        Activity activity = mForegroundActivity == null ? null : mForegroundActivity.get();
        // Returns null when the reference was never set, was cleared on stop or destroy, was
        // collected, or points to a finishing activity.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    private void notifyForeground(boolean foreground, int count, Activity activity) {
        // Every listener sees the same timestamp for one change.
        long now = SystemClock.elapsedRealtime();
        for (AppForegroundChangeListener listener : mForegroundListeners) {
            listener.onForegroundChanged(foreground, count, now, activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityLifeCycleListener listener : mLifeCycleListeners) {
            listener.onCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        int count;
        synchronized (this) {
            // The count is captured inside the lock, so the 0→1 check below uses this call's own
            // value.
            count = ++mStartedCount;
        }
        // On start the reference is filled only when empty; onActivityResumed replaces it
        // unconditionally.
        if (mForegroundActivity == null || mForegroundActivity.get() == null) {
            mForegroundActivity = new WeakReference<>(activity);
        }
        for (ActivityLifeCycleListener listener : mLifeCycleListeners) {
            listener.onStart(activity);
        }
        // Lifecycle listeners hear onStart before the foreground notice. For example, A starts
        // (count 1, notify) and then B starts (count 2, no notice).
        if (count == 1) {
            notifyForeground(true, count, activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every resume overwrites the reference, so the last resumed activity wins.
        mForegroundActivity = new WeakReference<>(activity);
        for (ActivityLifeCycleListener listener : mLifeCycleListeners) {
            listener.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifeCycleListener listener : mLifeCycleListeners) {
            listener.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        int count;
        synchronized (this) {
            // Floored at zero, so a stop with no matching start, such as one for an activity
            // started before registration, cannot make the count negative.
            if (mStartedCount > 0) {
                mStartedCount--;
            }
            count = mStartedCount;
        }
        // Cleared only when the count reaches zero and the reference points to the stopping
        // activity. With A and B started, B stopping leaves count 1 and keeps the reference.
        if (count == 0 && mForegroundActivity != null && mForegroundActivity.get() == activity) {
            mForegroundActivity = null;
        }
        for (ActivityLifeCycleListener listener : mLifeCycleListeners) {
            listener.onStop(activity);
        }
        // Fires once per drop to zero. For example, B stops (count 1) and then A stops (count 0),
        // giving notify(false, 0, A) after A's onStop listeners.
        if (count == 0) {
            notifyForeground(false, count, activity);
        }
    }

    /**
     * Not forwarded; ActivityLifeCycleListener has no matching method.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroy clears the reference whenever it points to this activity, whatever the count.
        if (mForegroundActivity != null && mForegroundActivity.get() == activity) {
            mForegroundActivity = null;
        }
        for (ActivityLifeCycleListener listener : mLifeCycleListeners) {
            listener.onDestroy(activity);
        }
    }

    public interface AppForegroundChangeListener {
        /**
         * @param foreground      true when the app came to the foreground
         * @param count           activities started at that moment
         * @param elapsedRealtime SystemClock.elapsedRealtime() of the change
         * @param activity        the activity whose start or stop made the change
         */
        void onForegroundChanged(boolean foreground, int count, long elapsedRealtime, Activity activity);
    }
}
