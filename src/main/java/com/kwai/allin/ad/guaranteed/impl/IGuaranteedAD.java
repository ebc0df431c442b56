/*
 * Plays an already loaded local video ad on the given activity.
 */
package com.kwai.allin.ad.guaranteed.impl;

import android.app.Activity;

/**
 * A loaded local video ad, ready to be shown once.
 */
public interface IGuaranteedAD {

    void showRewardVideoAD(Activity activity);
}
