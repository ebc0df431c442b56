/*
 * Wraps an OnADSceneListener with a load timeout. The runnable it exposes is posted by the caller;
 * when it runs, it sets loadHasTimeOut and reports failure code 109 straight to the wrapped
 * listener. Each override reposts its callback to the main handler and forwards it only if the
 * timeout has not fired by the time that post runs.
 */
package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADSceneListener;

public class ADTimeOutListener extends OnADSceneListener {
    private OnADSceneListener mOnADSceneListener;
    /**
     * Calls the wrapped listener directly, without the main-handler hop the overrides use, passing
     * empty channel and slot id and a null handler.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            loadHasTimeOut = true;
            if (null != mOnADSceneListener) {
                // 109: load time-out code
                mOnADSceneListener.onAdLoad("", "", 109, ADCode.code2msg(109), null);
            }
        }
    };

    /**
     * The wrapped listener may be null; every forward checks for it.
     */
    public ADTimeOutListener(OnADSceneListener listener) {
        mOnADSceneListener = listener;
    }

    public Runnable getTimeRunnable() {
        return timeRunnable;
    }

    /**
     * loadHasTimeOut is checked when the post runs, not when the callback arrives, so a callback
     * queued before the timeout but run after it is dropped.
     */
    @Override
    public void onAdClick(final String channel, final String slotId) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!loadHasTimeOut) {
                    if (null != mOnADSceneListener) {
                        mOnADSceneListener.onAdClick(channel, slotId);
                    }
                }
            }
        });
    }

    @Override
    public void onAdClose(final String channel, final String slotId) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!loadHasTimeOut) {
                    if (null != mOnADSceneListener) {
                        mOnADSceneListener.onAdClose(channel, slotId);
                    }
                }
            }
        });
    }

    @Override
    public void onAdCompletion(final String channel, final int errorCode, final String msg) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!loadHasTimeOut) {
                    if (null != mOnADSceneListener) {
                        mOnADSceneListener.onAdCompletion(channel, errorCode, msg);
                    }
                }
            }
        });
    }

    @Override
    public void onAdLoad(final String channel, final String slotId, final int status, final String msg, final ADHandler futureADHandler) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!loadHasTimeOut) {
                    if (null != mOnADSceneListener) {
                        mOnADSceneListener.onAdLoad(channel, slotId, status, msg, futureADHandler);
                    }
                }
            }
        });
    }

    @Override
    public void onAdReward(final String channel, final String slotId, final int status, final String msg) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!loadHasTimeOut) {
                    if (null != mOnADSceneListener) {
                        mOnADSceneListener.onAdReward(channel, slotId, status, msg);
                    }
                }
            }
        });
    }

    @Override
    public void onAdShow(final String channel, final String slotId) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!loadHasTimeOut) {
                    if (null != mOnADSceneListener) {
                        mOnADSceneListener.onAdShow(channel, slotId);
                    }
                }
            }
        });
    }
}
