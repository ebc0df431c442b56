/*
 * Hosts anti-addiction frames in a full-screen overlay layer over an activity, with one container
 * per activity. A static concurrent map ties each container to its activity through a weak
 * reference. newInstance creates and registers a container, getCurrent(Activity) finds it by
 * scanning the map, and removeAll detaches and unregisters it. Frames form a stack held in a list:
 * addFrame pushes a frame or moves it to the top, and only the top frame's view is placed in the
 * root layout.
 */
package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.common.view.ViewManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 防沉迷View的容器
 */
public class AntiAddictionFrameViewContainer {

    /**
     * Stack of frames with the last element on top; addFrame keeps each frame in the list at most
     * once.
     */
    private List<AntiAddictionFrameView> frames = new ArrayList<>();
    /**
     * Keys are WeakReference objects, which compare by identity, so only the exact key instance
     * matches. That is why getCurrent(Activity) scans the entries and release removes using the
     * container's own mWeakAct.
     */
    private static Map<WeakReference<Activity>, AntiAddictionFrameViewContainer> mCurrent = new
            ConcurrentHashMap<>();
    private final FrameLayout mRootView;
    private WeakReference<Activity> mWeakAct;
    /**
     * A click listener that does nothing still makes the root clickable, so taps on the backdrop
     * are consumed and do not reach the activity's views beneath.
     */
    private View.OnClickListener emptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private static final String BACKGROUND_COLOR = "#88000000";

    public AntiAddictionFrameViewContainer(Activity activity) {
        mWeakAct = new WeakReference<>(activity);
        mRootView = new FrameLayout(activity);
        mRootView.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        mRootView.setOnClickListener(emptyListener);
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Kept hidden until showTopView has a frame to display, even though attachActivity puts
        // the root into the activity right away.
        mRootView.setVisibility(View.GONE);
        attachActivity();
    }

    private FrameLayout.LayoutParams getCenterLayoutParams() {
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    /**
     * 获取当前Activity下的容器
     */
    public static AntiAddictionFrameViewContainer getCurrent(Activity activity) {
        Iterator<Map.Entry<WeakReference<Activity>, AntiAddictionFrameViewContainer>> iterator =
                mCurrent.entrySet().iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                Map.Entry<WeakReference<Activity>, AntiAddictionFrameViewContainer> item =
                        iterator.next();
                // Entries whose activity has been collected are skipped but left in the map. The
                // method returns null when no live entry matches, as it does the first time an
                // activity is seen.
                if (item != null && item.getKey() != null && item.getKey().get() != null) {
                    if (activity.equals(item.getKey().get())) {
                        return item.getValue();
                    }
                }
            }
        }
        return null;
    }

    public static boolean hasAntiAddictionView() {
        // True while any container is registered for any activity, including entries whose
        // activity reference has since been cleared.
        return mCurrent.size() > 0;
    }

    /**
     * 获取所有Activity对应的容器
     */
    public static Map<WeakReference<Activity>, AntiAddictionFrameViewContainer> getCurrent() {
        return mCurrent;
    }

    /**
     * 为当前Activity创建一个容器
     *
     * @param activity
     * @return 返回新建的容器
     */
    public static AntiAddictionFrameViewContainer newInstance(Activity activity) {

        // The constructor has already attached the overlay before registration; calling this twice
        // for one activity registers two separate containers.
        AntiAddictionFrameViewContainer instance = new AntiAddictionFrameViewContainer(activity);
        mCurrent.put(instance.mWeakAct, instance);
        return instance;
    }

    /**
     * 释放
     */
    private void release() {
        detachedActivity();
        mCurrent.remove(mWeakAct);
    }

    public void addFrame(AntiAddictionFrameView view) {
        // Removing first moves a frame that is already present to the top instead of listing it
        // twice.
        frames.remove(view);
        frames.add(view);
        showTopView();
        // Attached after being shown, so the frame reports isFinishing as false from here on.
        view.attachActivity(mWeakAct.get());
    }

    public void attachActivity() {
        ViewManager.getInstance().attachActivity(mWeakAct.get(), mRootView);
    }

    public void detachedActivity() {
        ViewManager.getInstance().detachedActivity(mWeakAct.get(), mRootView);
    }

    public AntiAddictionFrameView getTopFrame() {
        AntiAddictionFrameView view = null;
        // Returns null for an empty stack, and AntiAddictionFrameView.finish checks for that
        // before delivering a result.
        if (frames.size() > 0) {
            view = frames.get(frames.size() - 1);
        }
        return view;
    }

    public void removeAll() {
        // Each frame is detached first, so it reports isFinishing as true before its view is
        // removed.
        for (AntiAddictionFrameView view : frames) {
            view.detachedActivity();
        }
        mRootView.removeAllViews();
        // release detaches the root from the activity and drops this container from the static
        // map; the frame list is cleared last.
        release();
        frames.clear();
    }

    public void showTopView() {
        if (frames.size() > 0) {
            // The overlay becomes visible on the first frame and stays visible; only removeAll
            // takes the root away.
            mRootView.setVisibility(View.VISIBLE);
            AntiAddictionFrameView frame = frames.get(frames.size() - 1);
            if (frame == null) {
                return;
            }
            View top = frame.getView();
            // Each call clears the root and adds only the current top view.
            mRootView.removeAllViews();
            mRootView.addView(top, getCenterLayoutParams());
        }
    }
}
