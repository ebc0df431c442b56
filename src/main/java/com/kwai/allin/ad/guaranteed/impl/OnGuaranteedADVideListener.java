/*
 * Adapts an OnADVideoListener to the OnADRewardListener type by forwarding each callback and
 * property accessor to the wrapped listener. Each forward is skipped when the wrapped listener is
 * null, and the three getters then return an empty string. onAdReward has no forward and does
 * nothing.
 */
package com.kwai.allin.ad.guaranteed.impl;

import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADVideoListener;

public class OnGuaranteedADVideListener extends OnADRewardListener {
    /**
     * May be null, so every method checks it before forwarding.
     */
    private OnADVideoListener mOnADVideoListener;

    public OnGuaranteedADVideListener(OnADVideoListener onADVideoListener) {
        this.mOnADVideoListener = onADVideoListener;
    }

    @Override
    public void onAdCompletion(String seq, int position, String scene) {
        if (mOnADVideoListener != null) {
            mOnADVideoListener.onAdCompletion(seq, position, scene);
        }
    }

    @Override
    public void onAdClick(String seq, String scene) {
        if (mOnADVideoListener != null) {
            mOnADVideoListener.onAdClick(seq, scene);
        }
    }

    @Override
    public void onAdClose(String seq, String scene) {
        if (mOnADVideoListener != null) {
            mOnADVideoListener.onAdClose(seq, scene);
        }
    }

    @Override
    public void onAdLoad(String position, String scene, int errcode, String errmsg, ADHandler adHandler) {
        if (mOnADVideoListener != null) {
            mOnADVideoListener.onAdLoad(position, scene, errcode, errmsg, adHandler);
        }
    }

    @Override
    public void onAdShow(String seq, String scene) {
        if (mOnADVideoListener != null) {
            mOnADVideoListener.onAdShow(seq, scene);
        }
    }

    @Override
    public void setScene(String scene) {
        if (mOnADVideoListener != null) {
            mOnADVideoListener.setScene(scene);
        }
    }

    /**
     * Returns an empty string rather than null when nothing is wrapped, as do getSeq and
     * getPosition, so callers get a non-null value.
     */
    @Override
    public String getScene() {
        if (mOnADVideoListener != null) {
            return mOnADVideoListener.getScene();
        }
        return "";
    }

    @Override
    public void setSeq(String seq) {
        if (mOnADVideoListener != null) {
            mOnADVideoListener.setSeq(seq);
        }
    }

    @Override
    public String getSeq() {
        if (mOnADVideoListener != null) {
            return mOnADVideoListener.getSeq();
        }
        return "";
    }

    @Override
    public void setPosition(String position) {
        if (mOnADVideoListener != null) {
            mOnADVideoListener.setPosition(position);
        }
    }

    @Override
    public String getPosition() {
        if (mOnADVideoListener != null) {
            return mOnADVideoListener.getPosition();
        }
        return "";
    }

    /**
     * Reward events are dropped here; the wrapped listener receives only the other callbacks.
     */
    @Override
    public void onAdReward(String scene, String command, int arg1, String arg2) {

    }
}
