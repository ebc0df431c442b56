/*
 * Subclasses supply getView and override only the empty hooks they need. The container calls
 * attachActivity and detachedActivity, and finish reads the current container's frame stack to
 * decide which frame receives the result. Each frame keeps its own state: a request code, a result
 * code and data set before finish, a finished flag, and at most one loading view.
 */
package com.kwai.common.internal.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.kwai.common.login.GameLoginResponse;

/**
 * A screen shown inside a FrameViewContainer instead of an Activity of its own. It mirrors the
 * Activity calls its subclasses use (request/result codes, finish, onActivityResult), so a frame
 * that finishes hands its result to the frame below it, as an Activity hands it to its caller.
 */
public abstract class FrameView {
    /**
     * Instance copies of the Activity values, so subclasses can write RESULT_OK just as they would
     * inside an Activity.
     */
    protected final int RESULT_CANCELED = Activity.RESULT_CANCELED;
    protected final int RESULT_OK = Activity.RESULT_OK;

    protected int mRequestCode;
    protected boolean mIsAttach;

    private Activity mActivity;
    /**
     * Starts as canceled, so a frame that finishes without calling setResult reports
     * RESULT_CANCELED, e.g. when the back key finishes it.
     */
    private int mResultCode = Activity.RESULT_CANCELED;
    private Intent mResultData;
    private boolean mFinished;
    private LoadingView mLoadingView;

    /**
     * params is not kept here; a subclass that needs it must read it in its own constructor.
     */
    public FrameView(Activity activity, Bundle params) {
        mActivity = activity;
    }

    public abstract View getView();

    public Activity getActivity() {
        return mActivity;
    }

    public void attachActivity(Activity activity) {
        // A null activity keeps the previous one, yet the frame still counts as attached.
        if (activity != null) {
            mActivity = activity;
        }
        mIsAttach = true;
    }

    public void detachedActivity() {
        // From here on isFinishing reports true, even if finish was never called.
        mIsAttach = false;
    }

    /** Hook for the opening Bundle; subclasses call it when their view is ready. */
    public void processParams(Bundle bundle) {
    }

    /** The same hook under the name the anti-addiction views use. */
    public void processIntent(Bundle bundle) {
    }

    public void onNewIntent(Bundle bundle) {
    }

    public void onBackPressed() {
        // By default the back key finishes the frame with whatever result was set, which stays
        // canceled unless setResult was called.
        finish();
    }

    public void setRequest(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void setResult(int resultCode) {
        mResultCode = resultCode;
    }

    public void setResult(int resultCode, Intent resultData) {
        // The data is stored before the code is set; passing null clears any earlier data.
        mResultData = resultData;
        setResult(resultCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onLoginResponse(GameLoginResponse response) {
    }

    /** Whether the container wraps this frame's view and adds it to the activity's content. */
    public boolean neeAddToLayout() {
        return true;
    }

    public boolean isFinishing() {
        // For example, a frame that was detached but never finished still reports true.
        return mFinished || !mIsAttach;
    }

    /**
     * Removes this frame from the current container and hands the stored request code, result
     * code and data to the frame that is then on top. Runs once; later calls do nothing.
     */
    public void finish() {
        if (mFinished) {
            return;
        }
        // Set before anything else, so a second call, even one made during this one, returns at
        // once.
        mFinished = true;
        // The loading view is removed even when no container is found.
        dismissLoading();
        FrameViewContainer container = FrameViewContainer.getCurrent();
        // With no current container, or an empty one, the frame is marked finished but no frame
        // receives its result.
        if (container == null || container.getTopFrame() == null) {
            return;
        }
        FrameView below = null;
        // Only a frame removed from the top passes its result on. With frame A under B, B.finish
        // delivers B's codes to A.onActivityResult, while finishing A in that stack removes A and
        // delivers nothing.
        boolean wasTop = container.getTopFrame() == this;
        container.remove(this);
        if (wasTop) {
            below = container.getTopFrame();
        }
        // Guards against this frame still being on top after remove, so a frame never receives its
        // own result.
        if (below != null && below != this) {
            below.onActivityResult(mRequestCode, mResultCode, mResultData);
        }
    }

    public String getPackageName() {
        return getActivity().getPackageName();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // Started from the host activity, which is the one that receives the result under
        // requestCode.
        getActivity().startActivityForResult(intent, requestCode);
    }

    protected void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        // With no activity set, the runnable is silently dropped.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    public void showLoading() {
        Activity activity = getActivity();
        // At most one loading view per frame; a second call while one is shown does nothing.
        if (activity == null || mLoadingView != null) {
            return;
        }
        mLoadingView = LoadingView.show(activity, false);
    }

    public void dismissLoading() {
        if (mLoadingView != null) {
            mLoadingView.removeSelf();
            mLoadingView = null;
        }
    }

    public void show() {
        View view = getView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        View view = getView();
        if (view != null) {
            // Uses INVISIBLE rather than GONE, so the view keeps its layout space while hidden.
            view.setVisibility(View.INVISIBLE);
        }
    }
}
