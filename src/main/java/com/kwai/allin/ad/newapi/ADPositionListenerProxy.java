/*
 * Wraps a caller's OnADSceneListener for a single ad request at one position and forwards every
 * SDK callback to it from a runnable posted to the main handler. The timeoutRun runnable, exposed
 * through getTimeoutRun, sets loadHasTimeOut. After that, show, click, close, completion and
 * reward results reach the caller only for the "guaranteed" channel. onAdLoad sends results with
 * codes 0 or 106 to tryShowAD, which reports timing, forwards the load, cancels the timeout and
 * shows the ad. Other codes start a one-time fallback: either a slot from the guaranteed config on
 * some channel, or a local ad for types 2 and 3. A loading view shared across these methods is
 * created by showLoadingView and removed on any load, show, close or completion.
 */
package com.kwai.allin.ad.newapi;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.DefaultADConfigManager;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.netspeed.NetSpeedManager;
import com.kwai.allin.ad.preload.ADPreloadManager;
import com.kwai.allin.ad.view.LoadingView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply onADClosed, which runs on every close, and onADHandlerReceiver, which gets the
 * handler for types 0 and 5 before it is shown.
 */
public abstract class ADPositionListenerProxy extends OnADSceneListener {
    /**
     * Non-null only between showLoadingView and dismissLoadingView.
     */
    private LoadingView mLoadingView;

    private OnADSceneListener mOnADSceneListener;
    private int mAdType;
    /**
     * Held weakly, so get() may return null; tryShowAD then falls back to the main activity.
     */
    private WeakReference<Activity> mWeakReference;
    private int mCallFrom;

    private static final String TAG = "ADPositionListenerProxy";

    /**
     * The inherited request fields are set here, and startTimestamp is the start point for every
     * duration this class reports.
     */
    public ADPositionListenerProxy(Activity activity, OnADSceneListener listener, int from, boolean needSwitchChannelRequest,
                                   String seq, int adType, String position) {
        this.mWeakReference = new WeakReference<>(activity);
        this.mOnADSceneListener = listener;
        this.mCallFrom = from;
        this.needSwitchChannelRequest = needSwitchChannelRequest;
        this.startTimestamp = System.currentTimeMillis();
        this.seq = seq;
        this.mAdType = adType;
        this.position = position;
    }

    /**
     * 通过iad加载广告
     */
    private void loadADByIAD(final IAD iad, String slotId) {
        // The cell is built with this proxy as its listener, so the fallback load's result comes
        // back into onAdLoad, by which time needSwitchChannelRequest has been cleared.
        ADApiV2.loadADByIAD(iad, ADControl.createCell(slotId, this.mAdType, 0, iad.getSDKChannel(), this));
    }

    /**
     * 播放本地广告
     */
    private void playLocalAD() {
        // This proxy is passed as the listener, so the local ad's callbacks also go through the
        // timeout gate.
        ADApiV2.getInstance().playLocalAD(this, mAdType, getPosition(), getSeq(), getStartTimestamp(), getScene());
    }

    /**
     * loadHasTimeOut is set first so that any later non-guaranteed onAdLoad is only forwarded,
     * never shown.
     */
    private Runnable timeoutRun = new Runnable() {
        @Override
        public void run() {
            //回调超时
            loadHasTimeOut = true;
            Log.v(TAG, "请求超时拉，回调超时处理");
            Map<String, String> ext = new HashMap<>();
            ext.put("error_code", "109");
            ext.put("error_msg", ADCode.code2msg(109));
            ext.put("ad_source", mCallFrom + "");
            ext.put("ad_type", mAdType + "");
            ext.put("seq", seq);
            NetSpeedManager.getInstance().tryStartNetSpeedTest();
            Statistics.reportTimeout("", "", mAdType, mCallFrom, seq, position, startTimestamp, getScene());
            // For type 3 with a local IAD, a reward video is loaded with this proxy as listener
            // instead of failing, and the loading view stays up until that load answers.
            if (mAdType == 3 && ADApiV2.getInstance().getLocalIAD() != null) {
                ADApiV2.getInstance().getLocalIAD().loadRewardVideo(mCallFrom, "", null, ADPositionListenerProxy.this);
            } else {
                // Otherwise the caller gets a load failure with code 109 and a null handler.
                if (mOnADSceneListener != null) {
                    mOnADSceneListener.onAdLoad(
                            "", "", 109, ADCode.code2msg(109), null);
                }
                dismissLoadingView();
            }
        }
    };

    public abstract void onADClosed(String position);

    public abstract void onADHandlerReceiver(ADHandler adHandler);

    /**
     * 尝试展示广告
     */
    private void tryShowAD(Activity activity, String aChannel, String aSlotId,
                           int adCode, String errorMsg, ADHandler adHandler) {
        // Elapsed time in milliseconds since the proxy was built.
        long ts = System.currentTimeMillis() - startTimestamp;
        Statistics.reportRecordClickToLoadResultDuration(aChannel, ts, seq, getPosition());
        if (mOnADSceneListener != null) {
            mOnADSceneListener.onAdLoad(aChannel, aSlotId, adCode, errorMsg, adHandler);
        }
        // Cancels the pending timeout so it cannot fire after a result has arrived, whether that
        // result is a success or a failure.
        ADApi.getMainHandler().removeCallbacks(timeoutRun);
        // With a null handler, only the timing report and the forwarded load result happen.
        if (adHandler != null) {
            try {
                // A main activity is required even when the request's own activity is still
                // usable.
                if (ADApi.getApi().getMainActivity() != null) {
                    ADPreloadManager.onADShow(mAdType);
                    if ("guaranteed".equals(aChannel)) {
                        //累计本地广告加载次数
                        ADConfigManagerV2.getInstance().increaseHasLoadLocalADTimes();
                    }
                    if (mAdType == 0 || mAdType == 5) {
                        onADHandlerReceiver(adHandler);
                    }
                    //播广告
                    boolean isShow = false;
                    // Uses the request's activity if it still exists and is not finishing, else
                    // the main activity.
                    if (activity != null && !activity.isFinishing()) {
                        isShow = adHandler.show(activity);
                    } else {
                        isShow = adHandler.show(ADApi.getApi().getMainActivity());
                    }
                    // A show that returns false is reported to the caller as onAdDidShow with
                    // status 3, the same value used when there is no main activity.
                    if (!isShow) {
                        Log.e(TAG, "播放失败,广告位id 为:" + aSlotId);
                        if (mOnADSceneListener != null) {
                            mOnADSceneListener.onAdDidShow(3, mCallFrom, aChannel, aSlotId);
                        }
                    }
                } else {
                    Log.e(TAG, " onAdLoad error mainActivity is null");
                    if (mOnADSceneListener != null) {
                        mOnADSceneListener.onAdDidShow(3, mCallFrom, aChannel, aSlotId);
                    }
                }
            } catch (Exception e) {
                // Exceptions from showing are printed and swallowed, so the caller gets no further
                // callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * Can be called more than once, because the field is cleared after removal.
     */
    public void dismissLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.removeSelf();
            mLoadingView = null;
        }
    }

    @Override
    public String getScene() {
        if (mOnADSceneListener != null) {
            return mOnADSceneListener.getScene();
        }
        return "";
    }

    public Runnable getTimeoutRun() {
        return timeoutRun;
    }

    @Override
    public void onAdClick(final String aChannel, final String aSlotId) {
        // Runs on the main thread, so it sees the loadHasTimeOut value written by timeoutRun.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // 回调超时后不回调，除非是保底接口
                if (!loadHasTimeOut || "guaranteed".equals(aChannel)) {
                    if (mOnADSceneListener != null) {
                        mOnADSceneListener.onAdClick(aChannel, aSlotId);
                    }
                }
            }
        });
    }

    @Override
    public void onAdClose(final String aChannel, final String aSlotId) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // onADClosed runs on every close, even after a timeout, and only forwarding to the
                // caller is gated.
                onADClosed(position);
                // 回调超时后不回调，除非是保底接口
                if (!loadHasTimeOut || "guaranteed".equals(aChannel)) {
                    if (mOnADSceneListener != null) {
                        mOnADSceneListener.onAdClose(aChannel, aSlotId);
                    }
                }
            }
        });
        // Called on the calling thread right away, before the posted runnable runs.
        dismissLoadingView();
    }

    @Override
    public void onAdCompletion(final String aChannel, final int error, final String errorMessage) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // 回调超时后不回调，除非是保底接口
                if (!loadHasTimeOut || "guaranteed".equals(aChannel)) {
                    if (mOnADSceneListener != null) {
                        mOnADSceneListener.onAdCompletion(aChannel, error, errorMessage);
                    }
                }
            }
        });
        dismissLoadingView();
    }

    @Override
    public void onAdLoad(final String aChannel, final String aSlotId, final int adCode, final String errorMsg, final ADHandler adHandler) {
        //切到主线程处理加载结果
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                //去掉转菊花
                dismissLoadingView();

                //未回调超时才进行二次校验
                if (!loadHasTimeOut) {
                    //加载广告成功
                    if (adCode == 0 ||
                            adCode == 106) {
                        tryShowAD(mWeakReference.get(), aChannel, aSlotId, adCode, errorMsg, adHandler);
                        return;
                    }
                    NetSpeedManager.getInstance().tryStartNetSpeedTest();
                    // One-shot: cleared before the fallback starts, so the fallback's own failure
                    // takes the else branch. Example: type 3, an error code, no guaranteed config
                    // leads to playLocalAD and a return.
                    if (needSwitchChannelRequest) {
                        needSwitchChannelRequest = false;
                        ADDriftV2 localConfig = ADConfigManagerV2.getInstance().getADDriftV2Guaranteed(position, 0);
                        if (localConfig == null) {
                            //没有保底配置,只有视频类型可以播放本地广告
                            if (mAdType == 3 || mAdType == 2) {
                                // Error code -200007 skips the local ad.
                                if (adCode != -200007) {
                                    Log.d(TAG, "--没有获取到保底配置，播放本地广告");
                                    playLocalAD();
                                }
                            } else {
                                Log.d(TAG, "--本地广告只能播放视频类型");
                            }
                            // Returns without calling tryShowAD, so this failed result is not
                            // forwarded to the caller here.
                            return;
                        } else {
                            if (localConfig.getConfigs() != null && localConfig.getConfigs().size() > 0) {
                                ADApiV2.getInstance().getOtherIAD(mAdType, aChannel);
                                // Loads the first channel in map iteration order whose slot id for
                                // this type is non-empty, and stops there.
                                for (Map.Entry<String, IAD> entry : ADApi.getApi().getAllChannelImpl().entrySet()) {
                                    String slotId = ADApiV2.getInstance().getSlotIdByAD(entry.getValue(), mAdType, localConfig);
                                    if (!TextUtils.isEmpty(slotId)) {
                                        //找到第一个有保底广告位的渠道
                                        Log.d(TAG, "--加载保底广告");
                                        loadADByIAD(entry.getValue(), slotId);
                                        break;
                                    }
                                }
                            } else {
                                // An empty config list is handled like a missing config, except
                                // that a non-video type gets no log.
                                if (mAdType == 3 || mAdType == 2) {
                                    if (adCode != -200007) {
                                        //播放本地广告
                                        Log.d(TAG, "--播放本地广告");
                                        playLocalAD();
                                    }
                                }
                            }
                        }
                    } else {
                        // Without a pending switch, video types play a local ad and other types
                        // look up a guaranteed slot on each channel.
                        if (mAdType == 3 || mAdType == 2) {
                            if (adCode != -200007) {
                                //播放本地广告
                                Log.d(TAG, "--播放本地广告");
                                playLocalAD();
                            }
                        } else {
                            for (Map.Entry<String, IAD> entry : ADApi.getApi().getAllChannelImpl().entrySet()) {
                                ADDriftV2 localConfig = ADConfigManagerV2.getInstance().getADDriftV2Guaranteed(position, 0);
                                String slotId = ADApiV2.getInstance().getSlotIdByAD(entry.getValue(), mAdType, localConfig);
                                if (!TextUtils.isEmpty(slotId)) {
                                    Log.d(TAG, "--加载保底广告");
                                    loadADByIAD(entry.getValue(), slotId);
                                    break;
                                }
                            }
                        }
                    }
                    // After any fallback has started, the original failure still goes to
                    // tryShowAD, which cancels the timeout and forwards the error to the caller.
                    tryShowAD(mWeakReference.get(), aChannel, aSlotId, adCode, errorMsg, adHandler);
                } else {
                    //已超时:保底渠道仍然处理,其他渠道只回调加载结果
                    if ("guaranteed".equals(aChannel) && adHandler != null) {
                        // After a timeout, a guaranteed-channel ad that came with a handler is
                        // still shown.
                        tryShowAD(mWeakReference.get(), aChannel, aSlotId, adCode, errorMsg, adHandler);
                    } else if ("guaranteed".equals(aChannel) && adHandler == null) {
                        // A guaranteed-channel failure after a timeout is still timed and reported
                        // to the preload manager as a load error.
                        long ts = System.currentTimeMillis() - startTimestamp;
                        Statistics.reportRecordClickToLoadResultDuration(aChannel, ts, seq, getPosition());

                        ADPreloadManager.onADLoadError(mAdType);
                        if (mOnADSceneListener != null) {
                            mOnADSceneListener.onAdLoad(aChannel, aSlotId, adCode, errorMsg, null);
                        }
                    } else {
                        // Other channels after a timeout are forwarded with a null handler, so
                        // nothing is shown even if the SDK supplied one.
                        if (mOnADSceneListener != null) {
                            mOnADSceneListener.onAdLoad(aChannel, aSlotId, adCode, errorMsg, null);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAdReward(final String aChannel, final String aSlotId, final int error, final String errorMessage) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // 回调超时后不回调，除非是保底接口
                if (!loadHasTimeOut || "guaranteed".equals(aChannel)) {
                    // Reward info is stored before the caller is notified.
                    Statistics.storeLastCacheRewardInfo(aChannel, mAdType, getScene(), position, aSlotId, seq, startTimestamp);
                    if (mOnADSceneListener != null) {
                        mOnADSceneListener.onAdReward(aChannel, aSlotId, error, errorMessage);
                    }
                }
            }
        });
    }

    @Override
    public void onAdShow(final String aChannel, final String aSlotId) {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // 回调超时后不回调，除非是保底接口
                if (!loadHasTimeOut || "guaranteed".equals(aChannel)) {
                    if (mOnADSceneListener != null) {
                        mOnADSceneListener.onAdShow(aChannel, aSlotId);
                    }
                    // The show duration is measured from the start of the request, not from the
                    // load.
                    long ts = System.currentTimeMillis() - startTimestamp;
                    Statistics.reportRecordClickToShowDuration(aChannel, ts, seq, getPosition());
                }
            }
        });
        dismissLoadingView();
    }

    public void showLoadingView() {
        // No loading view is shown when custom UI is disabled in config.
        if (DefaultADConfigManager.getInstance().disableCustomUI()) {
            return;
        }
        // Only types 2 and 3 get a spinner, and any existing one is removed first so two are never
        // shown at once.
        if (mAdType == 3 || mAdType == 2) {
            if (mLoadingView != null) {
                mLoadingView.removeSelf();
                mLoadingView = null;
            }
            // Without a current activity there is nowhere to attach the view, so none is shown.
            if (LifeUtil.getInstance().getCurrentActivity() == null) {
                return;
            }
            mLoadingView = LoadingView.show(LifeUtil.getInstance().getCurrentActivity(), false);
        }
    }

    /**
     * Lets a caller turn off the one-time channel switch in onAdLoad.
     */
    public void updateNotNeedSwitchChannel() {
        needSwitchChannelRequest = false;
    }
}
