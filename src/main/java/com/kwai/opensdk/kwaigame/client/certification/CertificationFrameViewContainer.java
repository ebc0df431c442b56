/*
 * Manages the full-screen, dimmed overlay that hosts a stack of UserCertificationView frames for
 * one Activity. Each instance attaches its root FrameLayout through ViewManager as soon as it is
 * built, and it registers itself in a static map keyed by a weak reference to that Activity.
 * Callers look up an existing container with getCurrent(Activity) or create one with newInstance.
 * They then push frames with addFrame, and removeAll detaches everything and unregisters the
 * container.
 */
package com.kwai.opensdk.kwaigame.client.certification;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.kwai.common.view.ViewManager;
import com.kwai.opensdk.allin.internal.log.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 控制对应的实名认证页面容器(几个Frame切换等)
 */
public class CertificationFrameViewContainer {

    private WeakReference<Activity> mWeakAct;

    private static final String TAG = "CertificationFrameViewC";

    private List<UserCertificationView> frames = new ArrayList<>();

    /**
     * WeakReference does not override equals, so keys match only by identity. Lookups therefore
     * scan the entries and compare referents, and removal relies on reusing the exact mWeakAct
     * instance that was put in.
     */
    private static Map<WeakReference<Activity>, CertificationFrameViewContainer> mCurrent = new ConcurrentHashMap<>();

    private final FrameLayout mRootView;

    private static final String BACKGROUND_COLOR = "#88000000";

    private View.OnClickListener emptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public CertificationFrameViewContainer(Activity activity) {
        super();
        mWeakAct = new WeakReference<>(activity);
        mRootView = new FrameLayout(activity);
        mRootView.setBackgroundColor(Color.parseColor(
                BACKGROUND_COLOR));
        // A click listener makes the root clickable, so taps on the dimmed background are consumed
        // here instead of reaching the Activity's views underneath.
        mRootView.setOnClickListener(emptyListener);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mRootView.setLayoutParams(layoutParams);
        // Stays hidden until showTopView finds at least one frame.
        mRootView.setVisibility(View.GONE);
        attachActivity();
    }


    private FrameLayout.LayoutParams getCenterLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout
                .LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    public static CertificationFrameViewContainer getCurrent(Activity activity) {
        for (Map.Entry<WeakReference<Activity>, CertificationFrameViewContainer> entry : mCurrent
                .entrySet()) {
            if (entry != null && entry.getKey() != null && entry.getKey().get() != null) {
                // Entries whose Activity has been garbage-collected are skipped, not removed.
                if (activity.equals(entry.getKey().get())) {
                    return entry.getValue();
                }
            }
        }

        return null;
    }

    public static Map<WeakReference<Activity>, CertificationFrameViewContainer> getCurrent() {
        return mCurrent;
    }

    /**
     * True while any container is registered for any Activity, not only the current one.
     */
    public static boolean hasCerificationView() {
        return mCurrent.size() > 0;
    }

    public static CertificationFrameViewContainer newInstance(Activity activity) {
        CertificationFrameViewContainer mFrameContainer = new CertificationFrameViewContainer(
                activity);
        mCurrent.put(mFrameContainer.mWeakAct, mFrameContainer);
        return mFrameContainer;
    }

    private void release() {
        detachedActivity();

        try {
            mCurrent.remove(mWeakAct);
        } catch (Exception e) {
            Log.e(TAG, "release exception");
        }
    }

    /**
     * Removing before adding moves an already-present frame to the top instead of listing it
     * twice. The frame is attached only after its view has been added to the root.
     */
    public void addFrame(UserCertificationView frameView) {
        frames.remove(frameView);
        frames.add(frameView);
        showTopView();

        frameView.attachActivity(mWeakAct.get());
    }

    public void attachActivity() {
        ViewManager.getInstance().attachActivity(mWeakAct.get(), mRootView);
    }


    public void detachedActivity() {
        ViewManager.getInstance().detachedActivity(mWeakAct.get(), mRootView);
    }


    public FrameLayout getRootView() {
        return mRootView;
    }

    public UserCertificationView getTopFrame() {
        // The top frame is the last one added. Returns null for an empty stack.
        return frames.size() > 0 ? frames.get(frames.size() - 1) : null;
    }


    /**
     * Frames are detached before the root is cleared and the container is unregistered. The list
     * is cleared last, so later calls to getTopFrame return null.
     */
    public void removeAll() {
        for (UserCertificationView frame : frames) {
            frame.detachedActivity();
        }
        mRootView.removeAllViews();
        release();
        frames.clear();
    }

    /**
     * Only the top frame's view is added. Views of earlier frames remain in the root beneath it.
     */
    public void showTopView() {
        if (frames.size() > 0) {
            mRootView.setVisibility(View.VISIBLE);
            UserCertificationView topView = frames.get(frames.size() - 1);

            if (topView != null) {
                View view = topView.getView();

                mRootView.addView(view, getCenterLayoutParams());

            }
        }
    }


}
