/*
 * Base class for ad callbacks. Channel adapters call the final onAdDid* methods, which normalise
 * error codes and report analytics events with shared fields (channel, slot, source, type, seq,
 * scene). They also update the selection, preload and exposure-limit managers, and then post the
 * abstract onAd* callbacks to ADApi's main handler. position, seq and scene are set by the caller
 * and copied into every report. mIsCallClose lets a close be processed only once per show, and
 * mPlayVideoTime, set on show, lets close tell whether the ad was ever shown.
 */
package com.kwai.allin.ad;

import android.util.Pair;

import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADExposeLimitManager;
import com.kwai.allin.ad.loadstrategy.IADSelectStrategy;
import com.kwai.allin.ad.loadstrategy.RewardVideoCloseWithoutShowExceptionManager;
import com.kwai.allin.ad.netspeed.NetSpeedManager;
import com.kwai.allin.ad.preload.ADPreloadManager;

import java.util.HashMap;

abstract public class OnADListener {
    /**
     * Passed through to Statistics.reportShowError with the failure reports.
     */
    protected long startTimestamp;
    private boolean mIsCallClose; //是否调用过❌广告事件
    protected String position;//广告位
    protected String seq = "";

    protected String scene = ""; //游戏场景 在广告加载，展示，点击，关闭时传递
    /**
     * These two flags are read only in onAdDidLoad, where they decide whether a reward-video load
     * failure is reported.
     */
    protected boolean loadHasTimeOut;
    protected boolean needSwitchChannelRequest;


    public String getPosition() {
        return position;
    }

    public String getScene() {
        return scene;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public String getSeq() {
        // The concatenation turns a null seq into the text "null" instead of returning null.
        return seq + "";
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }


    public abstract void onAdLoad(String channel, String slotId, int code, String message, ADHandler adHandler);

    public abstract void onAdShow(String channel, String slotId);

    public abstract void onAdClick(String channel, String slotId);

    public abstract void onAdClose(String channel, String slotId);

    /**
     * Runs synchronously: code conversion, then reporting. Only the listener's onAdLoad is posted
     * to the main handler, and it is posted for both success and failure.
     */
    public final void onAdDidLoad(int adType, int sourceType, final String channel, final String slotId, int code, String message, final ADHandler adHandler) {
        Log.d("ad", "call load finish => channel:" + channel + "/id:" + slotId + "/code:" + code + "/msg:" + message + "/handler:" + adHandler);
        //下面做SDK错误码统一
        boolean needReport = true;
        String msg = message;
        // 3: 激励视频
        if (adType == 3) {
            Pair<Integer, String> errorCodeMap = null;
            if (ADApi.getApi().getAllChannelImpl() != null && ADApi.getApi().getAllChannelImpl().get(channel) != null) {
                IAD adUtil = ADApi.getApi().getAllChannelImpl().get(channel);
                errorCodeMap = adUtil.convertSDKErrorCode(code, message);
                if (errorCodeMap != null) {
                    code = errorCodeMap.first;
                    msg = errorCodeMap.second;
                }
            }

            // 将切换渠道重新请求时的失败不上报
            if (sourceType != 3 && !loadHasTimeOut && needSwitchChannelRequest && code != 0) {
                needReport = false;
            }
        }


        Log.d("ad", "call load finish by convert => channel:" + channel + "/id:" + slotId + "/code:" + code + "/msg:" + msg + "/handler:" + adHandler);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ad_product", channel);
        hashMap.put("ad_slot", slotId);
        hashMap.put("error_code", "" + code);
        hashMap.put("error_msg", "" + msg);
        hashMap.put("ad_source", "" + sourceType);
        hashMap.put("ad_type", "" + adType);
        hashMap.put("seq", "" + seq);
        hashMap.put("ad_game_scene", "" + getScene());
        //0 表示广告加载成功的错误码, 102 的失败不上报
        if (code == 0) {
            Log.report("allin_sdk_ad_load_result", hashMap);
        } else if (code != 102 && needReport) {

            Log.report("allin_sdk_ad_load_failure", hashMap);
            Statistics.reportShowError(channel, slotId, adType, sourceType, code, "" + msg, seq, position, startTimestamp, getScene());
        }


        // Final copies are needed because code and msg were reassigned above and the anonymous
        // Runnable can only capture final values.
        final int finalCode = code;
        final String finalMsg = msg;
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onAdLoad(channel, slotId, finalCode, finalMsg, adHandler);
            }
        });
    }

    /**
     * Stays 0 until the first onAdDidShow on this listener; onAdDidClose treats 0 as "never
     * shown".
     */
    private long mPlayVideoTime;

    public final void onAdDidShow(int adType, int sourceType, final String channel, final String slotId) {
        Log.d("ad", "call show => channel:" + channel + "/id:" + slotId);
        ADControl.clear(slotId);
        // Re-arms close handling, so the close that follows this show is processed.
        mIsCallClose = false;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ad_product", channel);
        hashMap.put("ad_slot", slotId);
        hashMap.put("ad_source", "" + sourceType);
        hashMap.put("ad_type", "" + adType);
        hashMap.put("seq", "" + seq);
        hashMap.put("ad_game_scene", "" + getScene());
        Log.report("allin_sdk_ad_show", hashMap);

        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onAdShow(channel, slotId);
            }
        });
        ADPreloadManager.onADShow(adType);

        mPlayVideoTime = System.currentTimeMillis();
        // 广告展示
        IADSelectStrategy.getInstance().onADExposureSuccess(channel, adType, slotId);
        RewardVideoCloseWithoutShowExceptionManager.onShow(channel, adType);
        // 累计广告曝光次数
        ADExposeLimitManager adExposeLimiter = ADExposeLimitManager.getInstance();
        adExposeLimiter.addAdExposedNum(adType);
    }

    public final void onAdDidClick(final int adType, int sourceType, final String channel, final String slotId) {
        Log.d("ad", "call click => channel:" + channel + "/id:" + slotId);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ad_product", channel);
        hashMap.put("ad_slot", slotId);
        hashMap.put("ad_source", "" + sourceType);
        hashMap.put("ad_type", "" + adType);
        hashMap.put("seq", seq + "");
        hashMap.put("ad_game_scene", "" + getScene());

        Log.report("allin_sdk_ad_click", hashMap);

        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onAdClick(channel, slotId);
            }
        });
    }

    public final void onAdDidClose(final int adType, int sourceType, final String channel, final String slotId) {
        Log.d("ad", "call close => channel" + channel + "/" + slotId + "/" + mIsCallClose);
        // A repeated close sends no reports and no onAdClose until another show resets the flag.
        if (mIsCallClose) {
            return;
        }
        mIsCallClose = true;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ad_product", channel);
        hashMap.put("ad_slot", slotId);
        hashMap.put("ad_source", "" + sourceType);
        hashMap.put("ad_type", "" + adType);
        hashMap.put("seq", seq + "");
        hashMap.put("ad_game_scene", "" + getScene());

        // A close without any show is reported as show error 108, counted as an exposure
        // exception, and starts a network speed test.
        if (mPlayVideoTime == 0) {
            hashMap.put("ad_play_duration", "UNKNOWN");

            Statistics.reportShowError(channel, slotId, adType, sourceType, 108, ADCode.code2msg(108), seq, position, startTimestamp, getScene());
            IADSelectStrategy.getInstance().onADExposureException(channel, adType, slotId);
            NetSpeedManager.getInstance().tryStartNetSpeedTest();
            // 广告无法展示
            RewardVideoCloseWithoutShowExceptionManager.onException(channel, adType);
        } else {
            // Carries the epoch-millisecond time recorded at show.
            hashMap.put("ad_play_duration", String.valueOf(mPlayVideoTime));
            IADSelectStrategy.getInstance().onADExposureSuccess(channel, adType, slotId);
            RewardVideoCloseWithoutShowExceptionManager.onShow(channel, adType);
        }

        Log.report("allin_sdk_ad_close", hashMap);

        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Removes the LifeUtil listener whose key equals the slot id, on the handler
                // thread, before the app's onAdClose runs.
                LifeUtil.getInstance().unRegister(slotId);
                onAdClose(channel, slotId);
            }
        });
        ADPreloadManager.onADShowComplete(adType);
    }
}
