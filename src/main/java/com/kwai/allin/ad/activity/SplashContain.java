/*
 * Hosts a splash ad in a FrameLayout laid over the decor view of the first activity created after
 * construction, instead of using its own activity. The constructor registers for application
 * lifecycle callbacks and starts a 5 s timeout, which a successful onAdLoad cancels.
 * onActivityCreated starts a second 10 s timeout. Either timeout runs closeTask, which removes the
 * container, clears pending tasks, unregisters the callbacks and calls the holder's onFinish.
 * showSplash attaches the holder at once if a container exists; otherwise it sets a flag that
 * onActivityCreated acts on.
 */
package com.kwai.allin.ad.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.auto.face.ISplash;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.holder.BaseHolderSplash;

import java.lang.ref.WeakReference;

public class SplashContain implements Application.ActivityLifecycleCallbacks, ISplash {
    private static final String TAG = "SplashContain";
    private WeakReference<Activity> mWeakAct;
    private ViewGroup mContainView;
    private boolean mIsClose;
    /**
     * Set by showSplash when no activity or container exists yet; onActivityCreated clears it
     * after attaching the holder.
     */
    private boolean mNeedCallShow;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "close run");
            mIsClose = true;
            release();
            BaseHolderSplash baseAdHolder = BaseHolderSplash.getInstance();
            if (baseAdHolder != null) {
                baseAdHolder.onFinish();
            }
        }
    };
    /**
     * A separate runnable, so onAdLoad(true) can cancel this 5 s timeout without affecting
     * closeTask.
     */
    private Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "time task run");
            closeTask.run();
        }
    };

    public SplashContain() {
        ((Application) LifeUtil.getInstance().getAppContext()).registerActivityLifecycleCallbacks(this);
        // If no successful load arrives within 5000 ms, the splash closes through closeTask.
        mHandler.postDelayed(timeTask, 5000);
    }

    private void release() {
        if (mContainView == null) {
            return;
        }
        // The container is removed from whatever parent holds it, normally the decor view it was
        // added to.
        ViewParent p = mContainView.getParent();
        Log.d(TAG, p + "");
        if (p != null) {
            ((ViewGroup) p).removeView(mContainView);
        } else {
            Log.d(TAG, "release with p is null");
        }
        // A null token removes every pending runnable on this handler, including both timeouts.
        mHandler.removeCallbacksAndMessages(null);
        ((Application) LifeUtil.getInstance().getAppContext()).unregisterActivityLifecycleCallbacks(this);
    }


    @Override
    public void finish() {
        // Only releases views and callbacks; unlike closeTask, it does not set mIsClose or call
        // the holder's onFinish.
        release();
    }

    @Override
    public Activity getActivity() {
        if (mWeakAct != null && mWeakAct.get() != null) {
            return mWeakAct.get();
        }
        return null;
    }

    @Override
    public ViewGroup getContentView() {
        Log.d(TAG, mContainView + "");
        return mContainView;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, this + "onActivityCreated:" + activity);
        // Only the first activity created after construction is tracked; later activities are
        // ignored.
        if (mWeakAct != null) {
            return;
        }
        // onAdLoad never removes this 10 s timeout, so the splash closes at most 10 s after the
        // activity is created unless release clears it first.
        mHandler.postDelayed(closeTask, 10000);
        mWeakAct = new WeakReference<>(activity);
        mContainView = new FrameLayout(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mContainView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Completes a showSplash that was deferred because no activity existed. If the holder is
        // missing, the flag stays set.
        if (mNeedCallShow) {
            if (BaseHolderSplash.getInstance() != null) {
                BaseHolderSplash.getInstance().attachActivity(activity);
                mNeedCallShow = false;
            } else {
                com.kwai.allin.ad.base.Log.d("SPLASH", "call onCreate fail");
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, String.format("activity onActivityResumed & :%s", mIsClose));
        // Only the tracked activity's resume and pause reach the holder.
        if (mWeakAct != null && activity.equals(mWeakAct.get()) && BaseHolderSplash.getInstance() != null) {
            BaseHolderSplash.getInstance().onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mWeakAct != null && activity.equals(mWeakAct.get()) && BaseHolderSplash.getInstance() != null) {
            BaseHolderSplash.getInstance().onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    @Override
    public void onAdLoad(boolean load) {
        com.kwai.allin.ad.base.Log.d("SPLASH", "onAdLoad:" + load);
        // Only a successful load cancels the 5 s timeout; a failed load lets it close the splash.
        if (load) {
            mHandler.removeCallbacks(timeTask);
        }
    }

    @Override
    public void refreshView(View view) {
        // Views are added without removing earlier children. mContainView is null until
        // onActivityCreated has run.
        mContainView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    @Override
    public void showSplash() {
        if (this.getActivity() == null || this.getContentView() == null) {
            // Defer until an activity has been created and the container attached
            mNeedCallShow = true;
            Log.d("SPLASH", "activity is null");
            return;
        }
        // The container and activity already exist, so the holder is attached straight away.
        if (BaseHolderSplash.getInstance() != null) {
            BaseHolderSplash.getInstance().attachActivity(this.getActivity());
        }
    }
}
