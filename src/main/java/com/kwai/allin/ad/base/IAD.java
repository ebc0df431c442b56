/*
 * Defines the contract an ad-network adapter implements: initialization, loading and showing
 * banner, interstitial, video and reward-video ads, slot-id checks, and mapping the network's
 * error codes. ConfigTask passes each adapter its Param through initParam. SplashTask checks
 * isInit before initializing and then calls loadAd with an ADCell. DEFAULT is a no-op
 * implementation whose load methods report failure at once.
 */
package com.kwai.allin.ad.base;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;

import java.util.Map;

/**
 * 接入方需要实现的接口
 */
public interface IAD {
    /**
     * 应用创建时调用
     *
     * @param context applicationContext
     */
    @Deprecated
    void onAppCreate(Context context);

    /**
     * 使用activity初始化
     */
    void initWithActivity(Activity activity);

    /**
     * 网络重连回调
     */
    void onNetworkConnect();

    /**
     * 加载广告
     *
     * @param adType type
     * @param slotId id
     * @param cell   cell
     */
    boolean loadAd(String slotId, int adType, ADCell cell);


    boolean hasCacheSuccess(String slotId, int adType);

    /**
     * 加载banner广告
     *
     * @param adType   当前广告类型
     * @param slotId   广告位ID
     * @param paramMap 额外参数
     * @param listener 回调
     */
    void loadBanner(int adType, String slotId, Map<String, Object> paramMap, OnADListener listener);

    /**
     * banner广告广告展示
     *
     * @param slotId 广告位ID
     */
    boolean showBannerAd(String slotId, Activity activity);

    /**
     * 加载插屏广告
     *
     * @param adType   当前广告类型
     * @param slotId   广告索引
     * @param paramMap 额外参数
     * @param listener 回调
     */
    void loadInterstitial(int adType, String slotId, Map<String, Object> paramMap, OnADListener listener);

    /**
     * 展示插屏广告
     *
     * @param slotId 广告位ID
     */
    boolean showInterstitialAd(String slotId, Activity activity);


    /**
     * 加载视频广告，
     *
     * @param adType   当前广告类型
     * @param slotId   广告索引
     * @param paramMap 额外参数
     * @param listener 回调
     */
    void loadVideo(int adType, String slotId, Map<String, Object> paramMap, OnADVideoListener listener);

    /**
     * 展示视频广告
     *
     * @param slotId 广告位ID
     */
    boolean showVideoAd(String slotId, Activity activity);


    /**
     * 加载奖励视频广告，
     *
     * @param adType   当前广告类型
     * @param slotId   广告索引
     * @param paramMap 额外参数
     * @param listener 回调
     */
    void loadRewardVideo(int adType, String slotId, Map<String, Object> paramMap, OnADRewardListener listener);

    /**
     * 展示奖励视频广告
     *
     * @param slotId 广告位ID
     */
    boolean showRewardVideoAd(String slotId, Activity activity);

    /**
     * 广告商检测广告位ID是否合法
     *
     * @param slotId 广告位ID
     * @param type   广告类型
     */
    boolean checkSlotIdIllegal(String slotId, int type);

    /**
     * AD错误码转换聚合错误码
     *
     * @param intErrorCode 广告商错误码
     * @return 转换之后的错误码
     */
    Pair<Integer, String> convertSDKErrorCode(int intErrorCode, String errorMsg);

    /**
     * 初始化参数
     */
    void initParam(Param param);

    /**
     * ConfigTask looks up the Param for initParam by this value, so a value that differs from the
     * adapter's key in ADApi.CHANNEL gives initParam null. SplashTask also builds its fallback
     * Param with it.
     */
    String getSDKChannel();

    String getSDKVersion();

    /**
     * SplashTask calls initParam only while this returns false, so an adapter that keeps returning
     * false is initialized again on each splash run.
     */
    boolean isInit();

    /**
     * No-op adapter: loadAd, the show methods and the checks return false, getSDKVersion gives 0,
     * getSDKChannel gives an empty string, and error codes pass through unchanged.
     */
    final class DEFAULT implements IAD {

        @Override
        public void onAppCreate(Context context) {

        }

        @Override
        @Deprecated
        public void initWithActivity(Activity activity) {

        }

        @Override
        public void onNetworkConnect() {

        }

        @Override
        public boolean loadAd(String slotId, int adType, ADCell cell) {
            return false;
        }

        @Override
        public boolean hasCacheSuccess(String slotId, int adType) {
            return false;
        }

        @Override
        public void loadBanner(int adType, String slotId, Map<String, Object> paramMap, OnADListener listener) {
            // Each load method fails at once through a non-null listener with code 102 and the
            // message Plugins do not exist. The leading value differs per kind: 0 here, 1 for
            // interstitial, 2 for video and 3 for reward video.
            if (listener != null) {
                listener.onAdDidLoad(0, adType, "", "", 102, "Plugins do not exist", null);
            }
        }

        @Override
        public boolean showBannerAd(String slotId, Activity activity) {
            return false;
        }

        @Override
        public void loadInterstitial(int adType, String slotId, Map<String, Object> paramMap, OnADListener listener) {
            if (listener != null) {
                listener.onAdDidLoad(1, adType, "", "", 102, "Plugins do not exist", null);
            }
        }

        @Override
        public boolean showInterstitialAd(String slotId, Activity activity) {
            return false;
        }

        @Override
        public void loadVideo(int adType, String slotId, Map<String, Object> paramMap, OnADVideoListener listener) {
            if (listener != null) {
                listener.onAdDidLoad(2, adType, "", "", 102, "Plugins do not exist", null);
            }
        }


        @Override
        public boolean showVideoAd(String slotId, Activity activity) {
            return false;
        }

        @Override
        public void loadRewardVideo(int adType, String slotId, Map<String, Object> paramMap, OnADRewardListener listener) {
            if (listener != null) {
                listener.onAdDidLoad(3, adType, "", "", 102, "Plugins do not exist", null);
            }
        }

        @Override
        public boolean showRewardVideoAd(String slotId, Activity activity) {
            return false;
        }

        @Override
        public boolean checkSlotIdIllegal(String slotId, int type) {
            return false;
        }

        @Override
        public Pair<Integer, String> convertSDKErrorCode(int intErrorCode, String errorMsg) {
            // Returns the network's code and message unchanged, so callers see the raw values.
            return Pair.create(intErrorCode, errorMsg);
        }

        @Override
        public void initParam(Param param) {

        }

        @Override
        public String getSDKChannel() {
            return "";
        }

        @Override
        public String getSDKVersion() {
            return "0";
        }

        @Override
        public boolean isInit() {
            return false;
        }
    }


}
