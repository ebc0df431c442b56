/*
 * Adapts a local ad source under the channel name "guaranteed" to the IAD interface, and it serves
 * only reward videos (type 3) and plain videos (type 2). Each load goes through
 * GuaranteedAD.loadRewardVideo, and the loaded ad is wrapped in a HolderRewardVideo and cached in
 * one of two maps. The ADHandler given to the listener later calls showRewardVideoAd or
 * showVideoAd, which take the holder out of its map and show it once. A load that finds a cached
 * holder replies success at once and gives that holder the new listener. onAppCreate or
 * initWithActivity must set mContext before loads pass it on.
 */
package com.kwai.allin.ad.guaranteed.api;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.guaranteed.impl.GameApkDownloadManager;
import com.kwai.allin.ad.guaranteed.impl.GuaranteedAD;
import com.kwai.allin.ad.guaranteed.impl.GuaranteedRewardVideoAdListener;
import com.kwai.allin.ad.guaranteed.impl.GuaranteedVideoManager;
import com.kwai.allin.ad.guaranteed.impl.HolderRewardVideo;
import com.kwai.allin.ad.guaranteed.impl.IGuaranteedAD;
import com.kwai.allin.ad.guaranteed.impl.OnGuaranteedADVideListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.HashMap;
import java.util.Map;

/**
 * 担保跑量 API
 */
public class GuaranteedApi implements IAD {

    /**
     * Set by onAppCreate, or filled from LifeUtil's app context in initWithActivity when still
     * null, and passed to every GuaranteedAD load.
     */
    private Context mContext;

    /**
     * Reward holders; loadRewardVideo only ever reads and writes the key "local", whatever slot id
     * the caller gives.
     */
    private HashMap<String, HolderRewardVideo> mRewardMap;

    /**
     * Plain-video holders keyed by the caller's slot id, so each slot caches at most one ad.
     */
    private HashMap<String, HolderRewardVideo> mVideoMap;

    /**
     * Both maps are created here, so the load and show methods never meet a null map.
     */
    public GuaranteedApi() {

        mRewardMap = new HashMap<>();
        mVideoMap = new HashMap<>();
    }

    @Override
    public void initParam(Param param) {

    }

    /**
     * The activity argument is unused; a context from onAppCreate is kept, and only a missing one
     * is replaced by the app context before the video manager is initialised with it.
     */
    @Override
    public void initWithActivity(Activity activity) {

        if (null == mContext) {
            mContext = LifeUtil.getInstance().getAppContext();
        }

        GuaranteedVideoManager.getInstance().init(mContext);

    }

    /**
     * Reports true whether or not initWithActivity has run.
     */
    @Override
    public boolean isInit() {

        return true;
    }

    @Override
    public String getSDKVersion() {
        return "0.0.1";
    }

    @Override
    public String getSDKChannel() {
        return "guaranteed";
    }

    /**
     * Banners fail at once with code 103, ad type 0 and a null handler.
     */
    @Override
    public void loadBanner(int callFrom, String slotId, Map<String, Object> extParams, OnADListener listener) {

        if (null != listener) {
            listener.onAdDidLoad(0, 0, "", "", 103
                    , " loaderBanner interface not support ad type:0 " + " only support 3", null);
        }
    }

    /**
     * Interstitials fail the same way, with ad type 1.
     */
    @Override
    public void loadInterstitial(int callFrom, String slotId, Map<String, Object> extParams, OnADListener listener) {

        if (listener!=null){
            listener.onAdDidLoad(1,0,"","",103," loadInterstitial interface not support ad type:1 " + " only support 3",null);
        }

    }

    /**
     * Ad type 3; the slotId and extParams arguments are ignored, and the ad is stored under
     * "local".
     */
    @Override
    public void loadRewardVideo(int callFrom, String slotId, Map<String, Object> extParams, OnADRewardListener listener) {

        // A null listener is reported with empty strings and a zero timestamp in place of its
        // tracking fields.
        Statistics.reportLoadStartFromGameToAllin(getSDKChannel(), "local", 3, callFrom, listener != null ? listener.getSeq() : "", listener != null ? listener.getPosition() : "", listener != null ? listener.getStartTimestamp() : 0l, listener != null ? listener.getScene() : "");

        // The handler is built with "local" as its first argument, the same key the cache uses,
        // and its show step goes through showRewardVideoAd.
        ADHandler adHandler = new ADHandler("local", getSDKChannel(), callFrom, 3, listener != null ? listener.getSeq() : "") {
            @Override
            public void showImpl(Activity activity, Map<String, String> extParams) {
                showRewardVideoAd(mSlotId, activity);
            }
        };
        // A cached ad is reused without a new load, so a second load before any show costs
        // nothing.
        HolderRewardVideo holderRewardVideo = mRewardMap.get("local");
        if (holderRewardVideo != null) {

            if (listener != null) {
                listener.onAdDidLoad(3, callFrom, getSDKChannel(), holderRewardVideo.slotId, 0, "success", adHandler);
            }
            // The cached holder now carries the newest caller's listener, so the earlier caller's
            // listener is no longer held by the holder.
            holderRewardVideo.onADRewardListener = listener;

            Statistics.reportResultFromAllinToGame(getSDKChannel(), "local", 3, callFrom, true, listener != null ? listener.getSeq() : "", listener != null ? listener.getPosition() : "", listener != null ? listener.getStartTimestamp() : 0l, listener != null ? listener.getScene() : "");

        } else {

            // On a cache miss each ad event becomes a listener call with type 3, channel
            // "guaranteed" and slot "local", skipped when the listener is null.
            GuaranteedAD.loadRewardVideo(mContext, new GuaranteedRewardVideoAdListener() {
                @Override
                public void onAdClose() {
                    if (null != listener) {
                        listener.onAdDidClose(3, callFrom, getSDKChannel(), "local");
                    }
                }

                @Override
                public void onAdComplete() {

                    if (null != listener) {
                        listener.onAdDidCompletion("local", 3, callFrom, getSDKChannel(), 0, "success");
                    }
                }

                @Override
                public void onAdReward() {

                    if (null != listener) {
                        listener.onAdDidReward(callFrom, getSDKChannel(), "local", 0, "success");
                    }
                }

                @Override
                public void onAdShow() {
                    if (null != listener) {
                        listener.onAdDidShow(3, callFrom, getSDKChannel(), "local");
                    }
                }

                // The error is sent as code 101 with the source code and message turned into JSON
                // by AppUtil, plus a null handler, and then it is reported as a channel failure.
                @Override
                public void onLoadError(int code, String msg) {
                    if (null != listener) {
                        listener.onAdDidLoad(3, callFrom, getSDKChannel(), "local", 101, AppUtil.getErrorMsgAsJSON(code, msg), null);
                    }

                    Statistics.reportFailureFromChannelToAllin(getSDKChannel(), "local", 3, callFrom, listener != null ? listener.getSeq() : "", listener != null ? listener.getPosition() : "", listener != null ? listener.getStartTimestamp() : 0l, listener != null ? listener.getScene() : "");

                }

                // The holder is cached before onAdDidLoad is called, so a listener that shows the
                // ad at once through the handler finds it in the map.
                @Override
                public void onLoaded(IGuaranteedAD guaranteedAD) {
                    HolderRewardVideo holderRewardVideo = new HolderRewardVideo(guaranteedAD, "local", listener);
                    mRewardMap.put("local", holderRewardVideo);
                    if (null != listener) {
                        listener.onAdDidLoad(3, callFrom, getSDKChannel(), "local", 0, "success", adHandler);
                    }
                }
            });
        }

    }

    /**
     * Ad type 2, keyed by the caller's slotId, so different slots load and show on their own.
     */
    @Override
    public void loadVideo(int callFrom, String slotId, Map<String, Object> extParams, OnADVideoListener listener) {

        Statistics.reportLoadStartFromGameToAllin(getSDKChannel(), slotId, 2, callFrom, listener != null ? listener.getSeq() : "", listener != null ? listener.getPosition() : "", listener != null ? listener.getStartTimestamp() : 0l, listener != null ? listener.getScene() : "");

        ADHandler adHandler = new ADHandler(slotId, getSDKChannel(), callFrom, 2, listener != null ? listener.getSeq() : "") {
            @Override
            public void showImpl(Activity activity, Map<String, String> extParams) {
                showVideoAd(mSlotId, activity);
            }
        };

        HolderRewardVideo holderRewardVideo = mVideoMap.get(slotId);
        if (holderRewardVideo != null) {

            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, getSDKChannel(), holderRewardVideo.slotId, 0, "success", adHandler);
            }
            // The video listener is wrapped in OnGuaranteedADVideListener so it fits the holder's
            // reward-listener field, which is the same wrapping onLoaded uses.
            holderRewardVideo.onADRewardListener = new OnGuaranteedADVideListener(listener);

            Statistics.reportResultFromAllinToGame(getSDKChannel(), slotId, 2, callFrom, true, listener != null ? listener.getSeq() : "", listener != null ? listener.getPosition() : "", listener != null ? listener.getStartTimestamp() : 0l, listener != null ? listener.getScene() : "");

        } else {

            // The same GuaranteedAD reward loader serves plain videos; only the reported type and
            // the slot key differ.
            GuaranteedAD.loadRewardVideo(mContext, new GuaranteedRewardVideoAdListener() {
                @Override
                public void onAdClose() {
                    if (null != listener) {
                        listener.onAdDidClose(2, callFrom, getSDKChannel(), slotId);
                    }
                }

                @Override
                public void onAdComplete() {
                    if (null != listener) {
                        listener.onAdDidCompletion(slotId, 2, callFrom, getSDKChannel(), 0, "success");
                    }
                }

                // Plain videos forward no reward event.
                @Override
                public void onAdReward() {
                }

                @Override
                public void onAdShow() {
                    if (null != listener) {
                        listener.onAdDidShow(2, callFrom, getSDKChannel(), slotId);
                    }
                }

                @Override
                public void onLoadError(int code, String msg) {
                    if (null != listener) {
                        listener.onAdDidLoad(2, callFrom, getSDKChannel(), slotId, 101, AppUtil.getErrorMsgAsJSON(code, msg), null);
                    }
                    Statistics.reportFailureFromChannelToAllin(getSDKChannel(), slotId, 2, callFrom, listener != null ? listener.getSeq() : "", listener != null ? listener.getPosition() : "", listener != null ? listener.getStartTimestamp() : 0l, listener != null ? listener.getScene() : "");
                }

                @Override
                public void onLoaded(IGuaranteedAD guaranteedAD) {
                    // The holder stores a wrapped listener, while the unwrapped listener gets the
                    // success callback below.
                    HolderRewardVideo holderRewardVideo = new HolderRewardVideo(guaranteedAD, slotId, new OnGuaranteedADVideListener(listener));
                    mVideoMap.put(slotId, holderRewardVideo);

                    if (null != listener) {
                        listener.onAdDidLoad(2, callFrom, getSDKChannel(), slotId, 0, "success", adHandler);
                    }

                }
            });

        }

    }

    @Override
    public boolean showBannerAd(String slotId, Activity activity) {
        return false;
    }

    @Override
    public boolean showInterstitialAd(String slotId, Activity activity) {
        return false;
    }

    /**
     * remove makes each cached ad single use. For example, load then show returns true, and a
     * second show returns false until another load fills "local" again.
     */
    @Override
    public boolean showRewardVideoAd(String slotId, Activity activity) {

        HolderRewardVideo holderRewardVideo = mRewardMap.remove(slotId);
        if (holderRewardVideo != null) {
            holderRewardVideo.guaranteedAD.showRewardVideoAD(activity);
            return true;
        }

        return false;
    }

    /**
     * Same one-shot rule per slot id: the holder leaves mVideoMap before it is shown, so repeated
     * calls for the slot return false.
     */
    @Override
    public boolean showVideoAd(String slotId, Activity activity) {

        HolderRewardVideo holderRewardVideo = mVideoMap.remove(slotId);
        if (holderRewardVideo != null) {
            holderRewardVideo.guaranteedAD.showRewardVideoAD(activity);
            return true;
        }
        return false;

    }

    /**
     * Returns false even when a holder is cached; the load methods check the maps themselves.
     */
    @Override
    public boolean hasCacheSuccess(String slotId, int adType) {
        return false;
    }

    @Override
    public boolean loadAd(String slotId, int adType, ADCell adCell) {
        return false;
    }

    @Override
    public boolean checkSlotIdIllegal(String slotId, int adType) {
        return false;
    }

    /**
     * Sets up the FileDownloader library with this context, and the context kept here takes
     * precedence over the one initWithActivity would fetch.
     */
    @Override
    public void onAppCreate(Context context) {
        mContext = context;
        FileDownloader.setup(context);
    }

    /**
     * A network reconnect is passed to the APK download manager.
     */
    @Override
    public void onNetworkConnect() {
        GameApkDownloadManager.getInstance().onNetWorkConnect();
    }

    /**
     * Error codes and messages pass through unchanged.
     */
    @Override
    public Pair<Integer, String> convertSDKErrorCode(int code, String msg) {
        return Pair.create(code, msg);
    }
}
