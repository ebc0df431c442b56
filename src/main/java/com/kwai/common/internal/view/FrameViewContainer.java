/*
 * Keeps an ordered list of FrameView overlays, with the last one as the top, and a static
 * reference to the most recent container. addFrame drops existing frames of the new frame's class,
 * appends the new one and shows the top frame on the activity that ActivityLifeCycleManager
 * reports as showing. That frame is wrapped in a dimmed full-screen FrameLayout when it asks to be
 * added to the layout. remove detaches frames through ViewManager, and an empty list triggers
 * release, which clears the static reference and unregisters the constructor's foreground
 * listener.
 */
package com.kwai.common.internal.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.view.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class FrameViewContainer {
    private static FrameViewContainer mCurrent;
    private List<FrameView> frames = new ArrayList<>();

    private static final String BACKGROUND_COLOR = "#88000000";

    private final AppForegroundStatusTracker.AppForegroundChangeListener mListener = new AppForegroundStatusTracker.AppForegroundChangeListener() {
        @Override
        public void onForegroundChanged(boolean isForeground,
                                        int activitiesCount,
                                        long foregroundActivityId,
                                        Activity foregroundActivity) {
        }
    };

    public FrameViewContainer(Activity activity, boolean needAnime) {
        attachActivity();
        AppForegroundStatusTracker.getInstance().registerForegroundChangeListener(mListener);
    }

    public void attachActivity() {

    }

    public void detachedActivity() {

    }

    private FrameLayout.LayoutParams getCenterLayoutParams() {
        FrameLayout.LayoutParams flp= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        flp.gravity= Gravity.CENTER;
        return flp;
    }

    public static FrameViewContainer getCurrent() {
        return mCurrent;
    }

    public static FrameViewContainer newInstance(Activity activity) {
        return newInstance(activity, false);
    }

    /**
     * Each call replaces mCurrent with a new container; the previous one is not released here and
     * keeps its own frames.
     */
    public static FrameViewContainer newInstance(Activity activity, boolean needAnime) {
        mCurrent = new FrameViewContainer(activity, needAnime);
        return mCurrent;
    }

    private void release() {
        detachedActivity();
        mCurrent = null;
        AppForegroundStatusTracker.getInstance().unregisterForegroundChangeListener(mListener);
    }

    /**
     * The wrapper, not the frame's own view, is what gets attached, which is why remove detaches
     * the view's parent; its translucent black background dims what lies below.
     */
    private View wrapFrameView(FrameView frameView, Activity activity) {
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.addView(frameView.getView());
        // swallow clicks so they don't reach views underneath
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return frameLayout;

    }

    public void addFrame(FrameView frameView) {

        if (frames.size() > 0) {
            // Matches go into a separate list because remove changes frames, and removing inside
            // the for-each loop over frames would throw ConcurrentModificationException.
            ArrayList<FrameView> removeList = new ArrayList<>();
            for (FrameView frame : frames) {
                // isInstance matches the new frame's class and its subclasses: adding a second A
                // to [A1, B1] removes A1 and leaves [B1, A2].
                if (frameView.getClass().isInstance(frame)) {
                    removeList.add(frame);
                }
            }
            if (removeList.size() > 0) {
                for (FrameView frame : removeList) {
                    remove(frame);
                }
            }

        }
        frames.add(frameView);
        // Removing the last old frame runs release, which clears mCurrent, so it is set again
        // here.
        mCurrent = this;
        showTopView();

    }

    public FrameView getTopFrame() {
        FrameView destView = null;
        if(frames.size() > 0) {
            destView = frames.get(frames.size()-1);
        }
        return destView;
    }

    /**
     * A wrapped frame has the wrapper as its parent, and that wrapper is detached through
     * ViewManager; a frame without a parent skips that step. release runs whenever the list is
     * empty afterwards.
     */
    public void remove(FrameView frameView) {
        View frameParent = frameView.getView();
        ViewParent vp = frameParent.getParent();
        if (vp != null) {
            ViewManager.getInstance().detachedActivity(null, (View)vp);
        }
        frameView.detachedActivity();
        frames.remove(frameView);
        if (frames.size() == 0) {
            release();
        }
    }

    /**
     * Only removes the top frame; the frame below is not shown again by this call.
     */
    public void removeTopView() {
        if (frames.size() > 0) {
            FrameView top = frames.get((frames.size()-1));
            if (top != null) {
                remove(top);
            }
        }
    }

    /**
     * Attaches only the top frame, to whichever activity is showing now rather than the one passed
     * to the constructor.
     */
    public void showTopView() {
        if (frames.size() > 0) {
            FrameView top = frames.get((frames.size()-1));
            if (top != null) {
                Activity parent = ActivityLifeCycleManager.getInstance().getCurrentShowActivity();
                top.attachActivity(parent);
                if (top.neeAddToLayout()) {
                    View childView = wrapFrameView(top, parent);
                    ViewManager.getInstance().attachActivity(parent, childView);
                }
            }
        }
    }

}
