/*
 * Tracks the app's activities for the ad code. One shared instance registers itself once as the
 * Application's lifecycle callback. It remembers the most recently resumed activity and the
 * activity passed to init, and it forwards each lifecycle event to every LifeListener registered
 * under a position id. Each LifeListener keeps its own map of activity states and uses it to
 * decide when the app went to the background (every recorded activity invisible after a stop) and
 * when it came back. init must receive a context before any callbacks can arrive, and onAppCreate
 * is the entry point that calls it before starting other subsystems. When init gets an Activity,
 * it also saves the orientation and screen size through AppUtil.saveSP.
 */
package com.kwai.allin.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.kwai.allin.ad.auto.task.TaskManager;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LifeUtil implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "LifeUtil";
    // 最近一次 onResume 的 activity
    private WeakReference<Activity> weakTempActivity;
    private WeakReference<Activity> weakMainActivity; //主activity
    /**
     * Guards registerActivityLifecycleCallbacks so it runs at most once; it is set only when the
     * application context really is an Application.
     */
    private boolean isRegister;

    /**
     * Listeners are keyed by position id. A ConcurrentHashMap is used because its iterators
     * tolerate changes during dispatch: a listener may call unRegister from inside
     * onActivityResume while this class is still looping over the keys.
     */
    private ConcurrentHashMap<String, LifeListener> lifeMap = new ConcurrentHashMap<>();
    /**
     * Captured from the first non-null context given to init and never replaced afterwards.
     */
    private Context mAppContext;
    /**
     * Eagerly created singleton; every caller shares the same listener map and activity
     * references.
     */
    private static LifeUtil instance = new LifeUtil();

    public static LifeUtil getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        // Weak reference, so the tracked activity can still be collected; returns null before the
        // first resume or after collection.
        return (weakTempActivity == null || weakTempActivity.get() == null) ? null : weakTempActivity.get();
    }

    public Activity getMainActivity() {
        return (weakMainActivity == null || weakMainActivity.get() == null) ? null : weakMainActivity.get();
    }

    /**
     * Any non-null context is accepted. An Activity that differs from the stored main activity
     * replaces it and triggers a fresh orientation save, and this happens even on calls made after
     * registration.
     */
    public void init(Context context) {
        if (context instanceof Activity) {
            Activity mainActivity = getMainActivity();
            if (mainActivity == null || !context.equals(mainActivity)) {
                weakMainActivity = new WeakReference<>((Activity) context);
                saveOrientation(context);
            }
        }
        // Returns only after the main-activity update above, so a later init with a new Activity
        // still refreshes the main activity and orientation.
        if (isRegister) {
            return;
        }
        if (context != null) {
            if(mAppContext == null){
                mAppContext = context.getApplicationContext();
            }

            Context applicationContext = mAppContext;
            // If the application context is not an Application, nothing is registered and
            // isRegister stays false, so a later init call tries again.
            if (applicationContext instanceof Application) {
                isRegister = true;
                ((Application) applicationContext).registerActivityLifecycleCallbacks(this);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d("life", "" + activity);
        // Keys are read first and the listener is looked up afterwards; a listener removed between
        // those two steps comes back null, which is why the null check is needed.
        Iterator<String> iterator = lifeMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            LifeListener lifeListener = lifeMap.get(key);
            if (lifeListener != null) {
                lifeListener.onActivityCreate(activity);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Iterator<String> iterator = lifeMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            LifeListener lifeListener = lifeMap.get(key);
            if (lifeListener != null) {
                lifeListener.onActivityStart(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // save current activity
        weakTempActivity = new WeakReference<>(activity);

        // delegate to listener
        Iterator<String> iterator = lifeMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            LifeListener lifeListener = lifeMap.get(key);
            if (lifeListener != null) {
                lifeListener.onActivityResume(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Iterator<String> iterator = lifeMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            LifeListener lifeListener = lifeMap.get(key);
            if (lifeListener != null) {
                lifeListener.onActivityPause(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Iterator<String> iterator = lifeMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            LifeListener lifeListener = lifeMap.get(key);
            if (lifeListener != null) {
                lifeListener.onActivityStop(activity);
            }
        }
    }

    /**
     * Saved-state events are not forwarded to listeners.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Iterator<String> iterator = lifeMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            LifeListener lifeListener = lifeMap.get(key);
            if (lifeListener != null) {
                lifeListener.onActivityDestroy(activity);
            }
        }
    }

    /**
     * init runs first, so the app context and the callback registration are in place before
     * TaskManager and ADApi are initialised.
     */
    public void onAppCreate(Context context) {
        // 生命周期回调只注册一次
        init(context);
        TaskManager.getInstance().init();
        ADApi.getApi().onAppCreate(context);
    }

    /**
     * The posId is stored on the listener so it can later unregister itself. Registering the same
     * posId again replaces the earlier listener, which then stops getting events; a null posId
     * makes the ConcurrentHashMap throw.
     */
    public void register(String posId, LifeListener lifeListener) {
        lifeListener.setPosId(posId);
        lifeMap.put(posId, lifeListener);
    }

    public void unRegister(String posId) {
        lifeMap.remove(posId);
        Log.i(TAG, "unRegister:" + lifeMap.size());
    }

    /**
     * Keeps a per-listener map from activity.toString() to View.VISIBLE or View.INVISIBLE. Entries
     * are never removed, so destroyed activities keep their last state.
     */
    abstract public static class LifeListener {
        /**
         * Set once an activity this listener recorded is destroyed while the app is in the
         * background; it is never cleared.
         */
        private boolean hasCallDestroy;
        private String mPosId;
        Map<String, Integer> acts = new HashMap<>();
        private boolean isBackground = false;
        WeakReference<Activity> rootAct;

        /**
         * The constructing activity becomes the root and starts out recorded as visible.
         */
        public LifeListener(Activity activity) {
            rootAct = new WeakReference<>(activity);
            acts.put(activity.toString(), View.VISIBLE);
        }

        public void onBackFromDesktop() {

        }

        void onActivityCreate(Activity activity) {
            acts.put(activity.toString(), View.VISIBLE);
        }

        void onActivityStart(Activity activity) {
            acts.put(activity.toString(), View.VISIBLE);
        }

        void onActivityPause(Activity activity) {
            acts.put(activity.toString(), View.INVISIBLE);
        }

        void onActivityStop(Activity activity) {
            acts.put(activity.toString(), View.INVISIBLE);

            // Example: with acts {A: INVISIBLE, B: VISIBLE}, the flag turns false at B and stays
            // false, because continue only applies while it is still true. With {A: INVISIBLE, B:
            // INVISIBLE}, it stays true and onBackground fires.
            boolean isConfirm = true;

            Iterator<Map.Entry<String, Integer>> iterator = acts.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                // 该activity已不可见
                if (isConfirm && entry.getValue() == View.INVISIBLE) {
                    continue;
                }

                // 任何一个状态不是INVISIBLE都不算退到后台
                isConfirm = false;
            }
            // Recomputed on every stop, so a stop that leaves any activity visible clears an
            // earlier background state.
            isBackground = isConfirm;
            if (isConfirm) {
                Log.d(TAG, "background");
                onBackground();
            }
        }

        /**
         * 退到后台的回调
         */
        public void onBackground() {

        }

        void onActivityResume(Activity activity) {
            acts.put(activity.toString(), View.VISIBLE);
            // 从后台切换到前台
            if (isBackground) {
                isBackground = false;
                if (hasCallDestroy) {
                    Log.d(TAG, "call from background and ad is destroy");
                    onBackFromDesktop();
                    LifeUtil.getInstance().unRegister(mPosId);
                } else {
                    onForeground();
                }
                Log.d(TAG, "foreground");
            }
            // Activities are matched by toString, and this check does not depend on the background
            // state, so onRootActivityResume fires on every resume of the root while it is still
            // referenced.
            if (rootAct.get() != null && activity.toString().equals(rootAct.get().toString())) {
                Log.d(TAG, "rootAct resume");
                onRootActivityResume();
            }
        }

        /**
         * 回到前台的回调
         */
        public void onForeground() {

        }

        /**
         * 在本Activity未销毁的情况下,返回该Activity触发的回调
         */
        public void onRootActivityResume() {

        }

        /**
         * 在onActivityDestroyed中被调用
         * 用于在后台时自己记录的activity被销毁时,置位一个状态.
         */
        public void onActivityDestroy(Activity activity) {
            // Only activities this listener has recorded count, and only while it is in the
            // background.
            if (isBackground && acts.containsKey(activity.toString())) {
                hasCallDestroy = true;
            }
        }

        public void setPosId(String posId) {
            mPosId = posId;
        }
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * The value is stored as "orientation,width,height". An unspecified orientation is inferred
     * from the real screen size; for example, 1080 by 2340 becomes portrait and 2340 by 1080
     * becomes landscape. An explicitly requested orientation is saved unchanged.
     */
    private void saveOrientation(Context context) {
        Point point = ViewUtil.getRealScreenSize(context);
        int orientation = ((Activity) context).getRequestedOrientation();

        Log.d(TAG, String.format("%s,%s,%s", orientation, point.x, point.y));

        // With an unspecified orientation on a square screen, nothing can be inferred, so nothing
        // is saved.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && (point.x == point.y)) {
            return;
        }

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            // 宽度小于高度, 那么默认竖屏
            if (point.x < point.y) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        AppUtil.saveSP(context, "config_splash_orientation", String.format("%s,%s,%s", orientation, point.x, point.y));
    }

}
