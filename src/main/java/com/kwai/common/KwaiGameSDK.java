/*
 * Static registry for the process-wide Application, the main Activity and two listener lists that
 * other SDK code reads back. Registration avoids duplicates by checking contains before adding,
 * and the copy-on-write lists let callers iterate while listeners are added or removed. Channel
 * name and version come from whichever ISdk plugin PluginsManager supplies, falling back to empty
 * strings when none is present.
 */
package com.kwai.common;

import android.app.Activity;
import android.app.Application;

import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.ISdk;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KwaiGameSDK {

    /**
     * Stays null until setApplicationContext is called, so getApplicationContext returns null
     * before that point.
     */
    private static Application sApplicationContext;
    /**
     * A copy-on-write list, so iterating over the list returned by getActivityLifeCycleListener
     * sees a snapshot and is not broken by concurrent add or remove.
     */
    private static List<ActivityLifeCycleListener> sActivityLifeCycleListener = new CopyOnWriteArrayList<>();


    private static List<IApplicationListener> sApplicationListeners = new CopyOnWriteArrayList<>();
    /**
     * Held weakly so this static field does not keep the Activity alive after it is destroyed.
     */
    private static WeakReference<Activity> weakMainActivity;

    /**
     * The contains check is what stops one listener from being registered twice and so receiving
     * each callback twice.
     */
    public static void addActivityLifeCycleListener(ActivityLifeCycleListener activityListener) {
        if (!sActivityLifeCycleListener.contains(activityListener)) {
            sActivityLifeCycleListener.add(activityListener);
        }
    }


    public static void addApplication(IApplicationListener applicationListener) {
        if (!sApplicationListeners.contains(applicationListener)) {
            sApplicationListeners.add(applicationListener);
        }
    }


    /**
     * Clears only the application listeners; activity lifecycle listeners, the main activity and
     * the application context stay in place.
     */
    public static void clean() {
        sApplicationListeners.clear();
    }


    /**
     * Returns the live list rather than a copy, so changes made through it affect every later
     * reader.
     */
    public static List<ActivityLifeCycleListener> getActivityLifeCycleListener() {
        return sActivityLifeCycleListener;
    }

    public static Application getApplicationContext() {
        return sApplicationContext;
    }

    public static List<IApplicationListener> getApplications() {
        return sApplicationListeners;
    }

    /**
     * Starts from an empty string and replaces it only when an ISdk plugin is found, so callers
     * get an empty string, not null, when no channel plugin is loaded.
     */
    public static String getChannel() {
        ISdk iSdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        String channel = new StringBuilder().toString();
        if (iSdk != null) {
            channel = iSdk.getChannel();
        }
        return channel;
    }

    public static String getChannelVersion() {
        String version = "";
        ISdk iSdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        if (iSdk != null) {
            version = iSdk.getVersion();
        }

        return version;
    }


    /**
     * Returns null both before initMain has run and after the referenced Activity has been
     * collected, so callers must check for null.
     */
    public static Activity getMainActivity() {
        return weakMainActivity == null ? null : weakMainActivity.get();
    }

    /**
     * A null argument is ignored, so the previously stored Activity, if any, is kept.
     */
    public static void initMain(Activity activity) {
        if (activity != null) {
            weakMainActivity = new WeakReference<>(activity);
        }
    }

    public static void removeActivityLifeCycleListener(ActivityLifeCycleListener activityListener) {
        if (sActivityLifeCycleListener.contains(activityListener)) {
            sActivityLifeCycleListener.remove(activityListener);
        }
    }

    public static void removeApplication(IApplicationListener applicationListener) {
        if (sApplicationListeners.contains(applicationListener)) {
            sApplicationListeners.remove(applicationListener);
        }
    }


    public static void setApplicationContext(Application application) {
        sApplicationContext = application;
    }


}
