/*
 * A LinearLayout made from an Activity, with no behavior beyond its base class.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * One icon-and-label item of the web view's share dialog.
 */
public class WebViewLinearLayout extends LinearLayout {

    public WebViewLinearLayout(Activity activity) {
        super(activity);
    }
}
