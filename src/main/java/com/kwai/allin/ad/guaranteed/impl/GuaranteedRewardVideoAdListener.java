/*
 * Each load ends in either onLoadError or onLoaded; after a show, onAdClose is the last callback.
 */
package com.kwai.allin.ad.guaranteed.impl;

/**
 * Results of one local (guaranteed) reward video: its load, then its show.
 */
public interface GuaranteedRewardVideoAdListener {

    void onAdClose();

    void onAdComplete();

    void onAdReward();

    void onAdShow();

    void onLoadError(int code, String msg);

    void onLoaded(IGuaranteedAD guaranteedAD);
}
