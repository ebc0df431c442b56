/*
 * Lets a splash holder drive its screen: it gets the activity and container, swaps in the ad view,
 * reports the load result, and shows or finishes.
 */
package com.kwai.allin.ad.auto.face;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The screen a splash ad is shown in (SplashContainActivity or the SplashContain overlay), as a
 * splash holder sees it.
 */
public interface ISplash {

    void finish();

    Activity getActivity();

    ViewGroup getContentView();

    void onAdLoad(boolean success);

    void refreshView(View view);

    void showSplash();
}
