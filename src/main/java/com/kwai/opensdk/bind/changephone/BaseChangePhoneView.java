/*
 * Base of each change-phone step. It keeps the hosting FrameView and reads the activity from it on
 * every call rather than storing the activity.
 */
package com.kwai.opensdk.bind.changephone;

import android.app.Activity;
import android.view.View;

import com.kwai.common.internal.view.FrameView;

/**
 * One step of the change-phone screen (auto-get phone, verify the bound phone, type the new
 * phone): the content it puts in the screen and the tag the presenter finds it by.
 */
public abstract class BaseChangePhoneView {
    private final FrameView mChangePhoneView;

    public BaseChangePhoneView(FrameView changePhoneView) {
        mChangePhoneView = changePhoneView;
    }

    protected Activity activity() {
        return mChangePhoneView.getActivity();
    }

    /**
     * Subclasses may build a new view on each call, so the result should not be assumed to be the
     * same instance.
     */
    public abstract View getContentView();

    public abstract String getTag();

    /** Called when the step leaves the screen for good. */
    public void release() {
    }
}
