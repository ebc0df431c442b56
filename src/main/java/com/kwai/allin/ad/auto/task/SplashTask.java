/*
 * Decides whether to show a splash ad and starts SplashContainActivity when one is ready. run
 * passes a fixed series of gates and ends at the first that fails: the config_splash_show flag,
 * then the exposure count and interval limits for type 4, then a cached video that opens the
 * activity at once. Otherwise it reads the channel and slot string saved by ConfigTask.checkSplash
 * and selects that channel as default. It then initializes the adapter if needed and starts a load
 * whose listener opens the activity on success.
 */
package com.kwai.allin.ad.auto.task;

import android.content.Intent;
import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.activity.SplashContain;
import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADExposeLimitManager;
import com.kwai.allin.ad.preload.ADPreloadManager;

public class SplashTask implements Runnable {

    private SplashContain splashContain;

    @Override
    public void run() {
        String show = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_show");
        Log.d("splash","splash task start: canShow: " + show);
        // A missing flag counts as off; any value other than false, ignoring case, lets the task
        // go on.
        if (TextUtils.isEmpty(show) || "false".equalsIgnoreCase(show)){
            Log.d("splash","can not show with game");
            return;
        }
        if (ADExposeLimitManager.getInstance().isReachExposureLimit(4)){
            Log.d("splash", "开屏广告超过曝光限制....");
            return;
        }

        if (ADExposeLimitManager.getInstance().isInIntervalRange(4)){
            Log.d("splash", "开屏广告曝光太频繁....");
            return;
        }

        // A cached splash video opens the activity once the checks above pass, and the load below
        // is skipped so the activity is opened only once.
        if (ADPreloadManager.getCacheSuccessVideoSize(4) > 0){
            Log.d("splash","splash 有缓存直接展示");
            Intent intent = new Intent(LifeUtil.getInstance().getAppContext(),SplashContainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LifeUtil.getInstance().getAppContext().startActivity(intent);
            return;
        }
        String channel = AppUtil.getSP(LifeUtil.getInstance().getAppContext(),"config_splash_channel");
        if (TextUtils.isEmpty(channel)){
            Log.d("splash","get local channel fail");
            return;
        }

        String param = AppUtil.getSP(LifeUtil.getInstance().getAppContext(),"config_splash_params");
        ADApi.getApi().setDefault(channel);
        IAD ad = ADApi.getApi().currentAdImpl(4);
        if (ad == null) {
            Log.d("splash", "task fail channel is null");
            return;
        }
        String slotId = ADApi.fixId(param, ad, 4);
        if (TextUtils.isEmpty(slotId)) {
            Log.d("splash","get params load fail");
            return;
        }
        // An adapter not yet initialized gets the params loaded from assets. When none exist for
        // its channel, it gets a Param built from the stored splash app id, and an empty extra
        // falls back to the stored app name.
        if (!ad.isInit()) {
            Param mparam = ADApi.getApi().getChannelParams(ad.getSDKChannel());
            if (mparam == null){
                String appId = AppUtil.getSP(LifeUtil.getInstance().getAppContext(),"config_splash_app_id");
                Log.d("splash","appid:" + appId);
                mparam = new Param(appId,ad.getSDKChannel());
            }
            String name = AppUtil.getSP(LifeUtil.getInstance().getAppContext(),"config_base_params_name");
            if (TextUtils.isEmpty(mparam.getExtra())){
                mparam.setExtra(name);
            }
            ad.initParam(mparam);
        } else {
            Log.d("splash", "init:" + ad.isInit());
        }
        // The cell carries the listener below, so the activity is opened by a successful load
        // callback, not by this call returning.
        ad.loadAd(slotId, 4, ADControl.createCell(slotId, 4, 0, channel, listener));
        Log.d("splash", String.format("task run with channel:%s slotId:%s", channel, slotId));
    }

    /**
     * Only onAdLoad acts: result 0 starts the container activity. FLAG_ACTIVITY_NEW_TASK is needed
     * because the start comes from the application context rather than an Activity. Other results
     * and callbacks at most log.
     */
    private OnADSceneListener listener = new OnADSceneListener() {
        @Override
        public void onAdClick(String display_type, String slotId) {
            Log.d("splash","task:onAdClick");
        }

        @Override
        public void onAdShow(String display_type, String slotId) {
            Log.d("splash","task:onAdShow");
        }

        @Override
        public void onAdReward(String display_type, String slotId, int type, String message) {

        }

        @Override
        public void onAdLoad(String display_type, String slotId, int result, String message, ADHandler handler) {
            Log.d("splash","task:onAdLoad:");
            if (result == 0){
                Intent intent = new Intent(LifeUtil.getInstance().getAppContext(),SplashContainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LifeUtil.getInstance().getAppContext().startActivity(intent);
            }
        }

        @Override
        public void onAdCompletion(String display_type, int result, String slotId) {
            Log.d("splash","task:onAdCompletion");
        }

        @Override
        public void onAdClose(String display_type, String slotId) {
            Log.d("splash","task:onAdClose");
        }
    };

}
