/*
 * Keeps a global record of the app's activities by acting as the Application activity lifecycle
 * callback. It holds two pieces of state: the list of created or started activities that are not
 * yet stopped, and the last resumed activity. It forwards every callback to the listeners from
 * KwaiGameSDK, and KwaiRouter also receives resume, pause and destroy. Background and foreground
 * events are posted when the list becomes empty or refills. For example, on launch, create adds A,
 * so the later start sees a non-empty list and posts nothing. Pressing Home stops A, which empties
 * the list and posts background. Returning starts A on an empty list, which posts foreground.
 */
package com.kwai.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kwai.common.cloudgame.CloudRunMode;
import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.App2HomeEvent;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.router.KwaiRouter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 全局的ActivityLifeCycle监听管理类
 */
public class ActivityLifeCycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static ActivityLifeCycleManager sInstance = new ActivityLifeCycleManager();
    /**
     * The copy-on-write list lets the lifecycle callbacks modify the list while other methods read
     * or iterate it.
     */
    private List<Activity> activityList = new CopyOnWriteArrayList<>();
    /**
     * Set on resume and cleared only when that same activity stops.
     */
    private Activity mCurrentShowActivity;


    public static ActivityLifeCycleManager getInstance() {
        return sInstance;
    }

    private ActivityLifeCycleManager() {
    }

    /**
     * Finishes the listed activities from newest to oldest and skips any already finishing.
     * Stopped activities have been removed from the list, so they are not reached here.
     */
    public void exitApp() {
        if (activityList != null && activityList.size() > 0) {
            for (int index = activityList.size() - 1; index >= 0; index--) {
                Activity activity = activityList.get(index);
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 获取当前显示的Activity
     * 注意：可能拿不到
     */
    public Activity getCurrentShowActivity() {
        // Null when no activity is resumed, or the resumed one has stopped. In that case the
        // newest live listed activity is used instead.
        if (mCurrentShowActivity == null) {
            return getLastActivity();
        }
        return mCurrentShowActivity;
    }

    /**
     * 获取当前被压栈的Activity， 该Activity可能会处于非正常显示的状态
     */
    public Activity getLastActivity() {
        try {
            if (activityList != null && activityList.size() > 0) {
                // Scans from the end so the most recently added activity that is not finishing
                // wins.
                for (int index = activityList.size() - 1; index >= 0; index--) {
                    Activity activity = activityList.get(index);
                    if (activity != null && !activity.isFinishing()) {
                        return activity;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the list is empty, every entry is finishing, or the scan threw. The SDK's
        // main activity is returned, which may itself be null.
        return KwaiGameSDK.getMainActivity();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        CloudRunMode.onActivityCreated(activity);
        // Both create and start add to the list, so the contains check prevents the same activity
        // from being listed twice.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
        // The listener list is fetched from KwaiGameSDK again on every callback, so listeners
        // registered later still receive events.
        List<ActivityLifeCycleListener> lifeCycleListenerList = KwaiGameSDK
                .getActivityLifeCycleListener();
        for (ActivityLifeCycleListener listener : lifeCycleListenerList) {
            listener.onCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // This check must run before the add below; otherwise the list is never empty here and the
        // foreground event is never posted.
        if (activityList.isEmpty()) {
            // 从后台到前台
            Flog.d("ActivityLifeCycleManager", "foreground");
            KwaiEventCenter.getInstance().post(App2HomeEvent.class).foreground();
        }
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
        List<ActivityLifeCycleListener> lifeCycleListenerList = KwaiGameSDK
                .getActivityLifeCycleListener();
        for (ActivityLifeCycleListener listener : lifeCycleListenerList) {
            listener.onStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentShowActivity = activity;
        List<ActivityLifeCycleListener> lifeCycleListenerList = KwaiGameSDK
                .getActivityLifeCycleListener();
        for (ActivityLifeCycleListener listener : lifeCycleListenerList) {
            listener.onResume(activity);
        }
        KwaiRouter.getInstance().onActivityResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        List<ActivityLifeCycleListener> lifeCycleListenerList = KwaiGameSDK
                .getActivityLifeCycleListener();
        for (ActivityLifeCycleListener listener : lifeCycleListenerList) {
            listener.onPause(activity);
        }
        KwaiRouter.getInstance().onActivityPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // On Android the next activity resumes before the previous one stops. Checking identity
        // keeps that newer resume from being cleared.
        if (activity == mCurrentShowActivity) {
            mCurrentShowActivity = null;
        }
        activityList.remove(activity);
        List<ActivityLifeCycleListener> lifeCycleListenerList = KwaiGameSDK
                .getActivityLifeCycleListener();
        for (ActivityLifeCycleListener listener : lifeCycleListenerList) {
            listener.onStop(activity);
        }

        // Checked after removal and after notifying the listeners, so background is posted once
        // the last visible activity has stopped.
        if (activityList.isEmpty()) {
            // 从前台到后台
            Flog.d("ActivityLifeCycleManager", "background");
            KwaiEventCenter.getInstance().post(App2HomeEvent.class).background();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The activity is removed again for one that is destroyed without being stopped, for
        // example one destroyed after create. Removal is a no-op if the activity is absent.
        activityList.remove(activity);
        KwaiRouter.getInstance().release(activity);
        List<ActivityLifeCycleListener> lifeCycleListenerList = KwaiGameSDK
                .getActivityLifeCycleListener();
        for (ActivityLifeCycleListener listener : lifeCycleListenerList) {
            listener.onDestroy(activity);
        }
    }
}
