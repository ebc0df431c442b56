/*
 * Base class for anti-addiction dialog frames. These frames are hosted by
 * AntiAddictionFrameViewContainer rather than by an activity of their own. The class keeps a weak
 * reference to the host activity and stores the request code and result that subclasses set. It
 * tracks attachment through attachActivity and detachedActivity, which the container calls. finish
 * hands the stored result to the top frame of every registered container and then tears all
 * containers down, so closing one frame closes every anti-addiction overlay in every activity.
 */
package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.kwai.common.internal.view.FrameView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

/**
 * Desc: 防沉迷弹窗视图基类，处理结果回传以及关闭所有防沉迷容器
 */
public abstract class AntiAddictionFrameView extends FrameView {
    /**
     * Bundle keys that subclasses read in processIntent, so callers must put their values under
     * these exact strings.
     */
    public static final String EXTRA_TIP_INFO = "extra_tip_info";
    public static final String EXTRA_CAN_CLOSE = "extra_can_close";
    public static final String EXTRA_STATUS = "extra_status";
    public static final String EXTRA_ANONYMOUS = "extra_anonymous";
    public static final String EXTRA_IS_REMIND = "extra_is_remind";
    public static final String EXTRA_GEME_TIME_LEFT = "extra_game_time_left";
    public static final String EXTRA_NEED_FORCE_LOGOUT = "extra_need_force_logout";
    protected final int RESULT_FIRST_USER = Activity.RESULT_FIRST_USER;
    protected final int RESULT_CANCELED = Activity.RESULT_CANCELED;
    protected final int RESULT_OK = Activity.RESULT_OK;

    protected boolean mIsAttach;
    private int mRequestCode;
    private Intent mResultData = null;
    private int mResultCode;
    /**
     * Weak so that a frame does not keep its activity alive; getActivity returns null once the
     * activity has been collected.
     */
    private WeakReference<Activity> mAct;

    public AntiAddictionFrameView(Activity activity, Bundle params) {
        super(activity, params);
        mAct = new WeakReference<>(activity);
    }

    @Override
    public void processIntent(Bundle bundle) {
    }

    @Override
    public void onNewIntent(Bundle bundle) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void setRequest(int requestCode) {
        mRequestCode = requestCode;
    }

    @Override
    public void setResult(int resultCode) {
        mResultCode = resultCode;
    }

    @Override
    public void setResult(int resultCode, Intent resultData) {
        mResultData = resultData;
        setResult(resultCode);
    }

    @Override
    public Activity getActivity() {
        return mAct.get();
    }

    @Override
    public boolean isFinishing() {
        // A frame counts as finishing whenever it is not attached, that is, before the container's
        // addFrame and after its removeAll.
        boolean isFinishing = !mIsAttach;
       return isFinishing;
    }

    @Override
    public void finish() {
        // The map is static and shared by all activities, so this loop closes every container, not
        // only the one holding this frame.
        Iterator<Map.Entry<WeakReference<Activity>, AntiAddictionFrameViewContainer>> iterator =
                AntiAddictionFrameViewContainer.getCurrent().entrySet().iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                Map.Entry<WeakReference<Activity>, AntiAddictionFrameViewContainer> item = iterator.next();

                FrameView topView = item.getValue().getTopFrame();
                if (topView != null) {
                    // The top frame receives this frame's request code and result; if setResult
                    // was never called the code is 0 and the data is null.
                    topView.onActivityResult(mRequestCode, mResultCode, mResultData);
                }
                if (item != null) {
                    // removeAll also removes this entry from the map being iterated, which
                    // ConcurrentHashMap iterators tolerate.
                    item.getValue().removeAll();
                }
            }
            // Cleared after the loop too, so no container stays registered once finish returns.
            AntiAddictionFrameViewContainer.getCurrent().clear();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mAct.get().startActivityForResult(intent, requestCode);
    }

    @Override
    public String getPackageName() {
        return getActivity().getPackageName();
    }

    @Override
    protected void runOnUiThread(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    @Override
    public void attachActivity(Activity activity) {
        mIsAttach = true;
    }

    @Override
    public void detachedActivity() {
        mIsAttach = false;
    }

    @Override
    public abstract View getView();
}
