/*
 * Static telemetry helpers. Each report method builds a fresh map of string values from its
 * arguments, adds cache counts read from ADPreloadManager for the ad type, passes the map to
 * Log.report under a fixed event name, and in most cases logs a verbose line. Durations are
 * milliseconds since a start time the caller supplies. The one piece of shared state is
 * sLastCacheRewardInfo: storeLastCacheRewardInfo fills it, and reportAdRewardComplete sends and
 * then clears it, so a store must come before the completion report. Values built with + "" turn
 * null into the text "null", while values put in directly stay null.
 */
package com.kwai.allin.ad;

import com.kwai.allin.ad.base.JavaUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.preload.ADPreloadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Statistics {

    private static final String TAG = "Statistics";
    /**
     * Carries the last cached reward ad's fields from storeLastCacheRewardInfo to
     * reportAdRewardComplete. It is a single static map, so a second store before completion
     * replaces the first store's values key by key.
     */
    private static Map<String, String> sLastCacheRewardInfo = new HashMap<>();

    /**
     * Empties the shared map in place. If a completion report follows a clear with no store in
     * between, it sends an empty map.
     */
    public static void cleanLastCacheRewardInfo() {
        sLastCacheRewardInfo.clear();
    }

    /**
     * Returns the elapsed milliseconds since startTime as text. A start of 0 or below is treated
     * as unknown and yields "0"; a start taken 1500 ms ago gives "1500".
     */
    private static String getDuration(long startTime) {
        if (startTime <= 0) {
            return "0";
        }
        long duration = System.currentTimeMillis() - startTime;
        return duration + "";
    }

    /**
     * Counts the channels in the preload order for this ad type. It gives 0 when ADPreloadManager
     * returns null and the list size otherwise, so three channels give 3.
     */
    private static int getTotalVideoCache(int adType) {
        List<String> orders = ADPreloadManager.getPreChannelOrder(adType);
        int count = 0;
        if (orders == null) {
            return count;
        }
        return orders.size();
    }

    /**
     * Reports that an ad button was shown. ad_source is fixed to "3" whatever the caller's
     * context, and a null scene or position is sent as the text "null".
     */
    public static void reportADButtonShow(int adType, String gameScene, String position) {
        Map<String, String> reportADShow = new HashMap<>();
        reportADShow.put("ad_type", adType + "");
        reportADShow.put("ad_game_scene", gameScene + "");
        reportADShow.put("position", position + "");
        reportADShow.put("ad_source", "3");
        Log.report("allin_sdk_ad_button_show", reportADShow);

        Log.v(TAG, "reportADButtonShow");
    }

    /**
     * Sends the stored map and then clears it, so the next reward starts from empty. The duration
     * inside was measured when storeLastCacheRewardInfo ran, not now.
     */
    public static void reportAdRewardComplete() {
        if (sLastCacheRewardInfo != null) {
            Log.report("allin_sdk_ad_reward_complete", sLastCacheRewardInfo);
            Log.v(TAG, "reportAdRewardComplete");
            cleanLastCacheRewardInfo();
        }
    }

    /**
     * Reports the request to show an ad, with the three cache figures for adType read at call
     * time. position is put in as given, so a null stays null instead of becoming "null". No
     * verbose log line follows.
     */
    public static void reportClickToShowAd(int adType, int adSource, String seq, String position, String gameScene) {
        Map<String, String> reportClickToShowData = new HashMap<>();
        reportClickToShowData.put("ad_type", adType + "");
        reportClickToShowData.put("ad_source", adSource + "");
        reportClickToShowData.put("ad_pre_load_video_cache", ADPreloadManager.getCacheVideoSize(adType) + "");
        reportClickToShowData.put("ad_cache_success_size", ADPreloadManager.getCacheSuccessVideoSize(adType) + "");
        reportClickToShowData.put("seq", seq + "");
        reportClickToShowData.put("ad_game_scene", gameScene + "");
        reportClickToShowData.put("position", position);
        reportClickToShowData.put("ad_total_video_cache", getTotalVideoCache(adType) + "");
        Log.report("allin_sdk_click_to_show_ad", reportClickToShowData);
    }

    /**
     * Reports a failed load from a channel. product and adSlot go in as given, while the other
     * strings are converted with + "".
     */
    public static void reportFailureFromChannelToAllin(String product, String adSlot, int adType, int adSource, String seq, String position, long startTime, String gameScene) {
        Map<String, String> reportLoadResultFromChannelToAllin = new HashMap<>();
        reportLoadResultFromChannelToAllin.put("ad_product", product);
        reportLoadResultFromChannelToAllin.put("ad_slot", adSlot);
        reportLoadResultFromChannelToAllin.put("ad_source", adSource + "");
        reportLoadResultFromChannelToAllin.put("ad_type", adType + "");
        reportLoadResultFromChannelToAllin.put("seq", seq + "");
        reportLoadResultFromChannelToAllin.put("ad_pre_load_video_cache", ADPreloadManager.getCacheVideoSize(adType) + "");
        reportLoadResultFromChannelToAllin.put("ad_cache_success_size", ADPreloadManager.getCacheSuccessVideoSize(adType) + "");
        reportLoadResultFromChannelToAllin.put("position", position + "");
        reportLoadResultFromChannelToAllin.put("ad_game_scene", gameScene + "");
        // getDuration runs while the map is being built, so the duration measures up to this
        // report, not up to the moment the failure happened.
        reportLoadResultFromChannelToAllin.put("duration", getDuration(startTime));
        reportLoadResultFromChannelToAllin.put("ad_total_video_cache", getTotalVideoCache(adType) + "");
        Log.report("allin_sdk_ad_load_failure_from_channel_to_allin", reportLoadResultFromChannelToAllin);

        Log.v(TAG, " reportResultFromChannelToAllin ");
    }

    /**
     * Uses the same field set as the load reports under the frequent-play event. Because
     * everything is read at call time, the cache figures reflect the preload state when this
     * method runs.
     */
    public static void reportGuaranteedADPlayFrequently(
            String product, String adSlot, int adType, int adSource, String seq, String position, long startTime, String gameScene) {
        Map<String, String> reportAdPlayFrequently = new HashMap<>();
        reportAdPlayFrequently.put("ad_product", product);
        reportAdPlayFrequently.put("ad_slot", adSlot);
        reportAdPlayFrequently.put("ad_source", adSource + "");
        reportAdPlayFrequently.put("ad_type", adType + "");
        reportAdPlayFrequently.put("ad_pre_load_video_cache", ADPreloadManager.getCacheVideoSize(adType) + "");
        reportAdPlayFrequently.put("ad_cache_success_size", ADPreloadManager.getCacheSuccessVideoSize(adType) + "");
        reportAdPlayFrequently.put("seq", seq + "");
        reportAdPlayFrequently.put("position", position + "");
        reportAdPlayFrequently.put("duration", getDuration(startTime));
        reportAdPlayFrequently.put("ad_game_scene", gameScene + "");
        reportAdPlayFrequently.put("ad_total_video_cache", getTotalVideoCache(adType) + "");
        Log.report("allin_sdk_guaranteed_ad_play_frequently", reportAdPlayFrequently);

        Log.v(TAG, "reportGuaranteedADPlayFrequently");
    }
    
    /**
     * Sends app_id and ad_id as given, with no conversion, so nulls stay in the map.
     */
    public static void reportGuaranteedAdApkDownloadClick(String appId, String adId) {
        Map<String, String> adApkDownloadClick = new HashMap<>();
        adApkDownloadClick.put("app_id", appId);
        adApkDownloadClick.put("ad_id", adId);

        Log.report("allin_sdk_guaranteed_ad_apk_download_click", adApkDownloadClick);
        Log.v(TAG, "reportGuaranteedAdApkDownloadClick");
    }
    
    /**
     * errorCode is converted to text; errorMsg is put in as given, so a null message stays null.
     */
    public static void reportGuaranteedAdApkDownloadFailed(String appId, String adId, int errorCode, String errorMsg) {
        Map<String, String> adApkDownloadFailed = new HashMap<>();
        adApkDownloadFailed.put("app_id", appId);
        adApkDownloadFailed.put("ad_id", adId);
        adApkDownloadFailed.put("error_code", errorCode + "");
        adApkDownloadFailed.put("error_msg", errorMsg);

        Log.report("allin_sdk_guaranteed_ad_apk_download_failed", adApkDownloadFailed);
        Log.v(TAG, "reportGuaranteedAdApkDownloadFailed");
    }
    
    /**
     * Computes duration directly instead of through getDuration, so there is no fallback for a
     * start of 0 or below. A start of 0 reports the whole current epoch time in milliseconds.
     */
    public static void reportGuaranteedAdApkDownloadSuccess(String appId, String adId, long startTime) {
        Map<String, String> adApkDownloadSuccess = new HashMap<>();
        adApkDownloadSuccess.put("app_id", appId);
        adApkDownloadSuccess.put("ad_id", adId);
        long duration = System.currentTimeMillis() - startTime;
        adApkDownloadSuccess.put("duration", duration + "");

        Log.report("allin_sdk_guaranteed_ad_apk_download_success", adApkDownloadSuccess);
        Log.v(TAG, "reportGuaranteedAdApkDownloadSuccess");
    }
    
    public static void reportGuaranteedAdAppLaunch(String appId, String adId) {
        Map<String, String> adAppLaunch = new HashMap<>();
        adAppLaunch.put("app_id", appId);
        adAppLaunch.put("ad_id", adId);

        Log.report("allin_sdk_guaranteed_ad_app_launch", adAppLaunch);
        Log.v(TAG, "reportGuaranteedAdAppLaunch");
    }
    
    public static void reportGuaranteedAdVideoDownloadFail(String appId, String adId, int errorCode, String errorMsg) {
        Map<String, String> adVideoDownloadFail = new HashMap<>();
        adVideoDownloadFail.put("app_id", appId);
        adVideoDownloadFail.put("ad_id", adId);
        adVideoDownloadFail.put("error_code", errorCode + "");
        adVideoDownloadFail.put("error_msg", errorMsg);

        Log.report("allin_sdk_guaranteed_ad_video_download_failed", adVideoDownloadFail);
        Log.v(TAG, "reportGuaranteedAdVideoDownloadFail");
    }
    
    /**
     * Same duration rule as the APK success report: the current time minus startTime, with no
     * guard.
     */
    public static void reportGuaranteedAdVideoDownloadSuccess(String appId, String adId, long startTime) {
        Map<String, String> adVideoDownloadSuccess = new HashMap<>();
        adVideoDownloadSuccess.put("app_id", appId);
        adVideoDownloadSuccess.put("ad_id", adId);
        long duration = System.currentTimeMillis() - startTime;
        adVideoDownloadSuccess.put("duration", duration + "");

        Log.report("allin_sdk_guaranteed_ad_video_download_success", adVideoDownloadSuccess);
        Log.v(TAG, "reportGuaranteedAdVideoDownloadSuccess");
    }
    
    /**
     * Sends only app_id and ad_id, both as given.
     */
    public static void reportGuaranteedVideoDownload(String appId, String adId) {
        Map<String, String> videoDownloadInfo = new HashMap<>();
        videoDownloadInfo.put("app_id", appId);
        videoDownloadInfo.put("ad_id", adId);
        
        Log.report("allin_sdk_guaranteed_ad_video_download", videoDownloadInfo);
        Log.v(TAG, "reportGuaranteedVideoDownload");
    }
    
    /**
     * Sends an empty map, so only the event name carries information.
     */
    public static void reportGuaranteedVideoGetInfo() {
        Log.report("allin_sdk_guaranteed_ad_video_get_info", new HashMap<>());
        Log.v(TAG, "reportGuaranteedVideoGetInfo");
    }
    
    /**
     * Reports only the error pair; errorMsg is put in as given.
     */
    public static void reportGuaranteedVideoGetInfoFailed(int errorCode, String errorMsg) {
        Map<String, String> videoGetInfoFailed = new HashMap<>();
        videoGetInfoFailed.put("error_code", errorCode + "");
        videoGetInfoFailed.put("error_msg", errorMsg);

        Log.report("allin_sdk_guaranteed_ad_video_get_info_failed", videoGetInfoFailed);
        Log.v(TAG, "reportGuaranteedVideoGetInfoFailed");
    }
    
    /**
     * type is sent as its decimal text, so 2 becomes "2".
     */
    public static void reportGuaranteedVideoShow(String appId, String adId, int type) {
        Map<String, String> videoShowInfo = new HashMap<>();
        videoShowInfo.put("app_id", appId);
        videoShowInfo.put("ad_id", adId);
        videoShowInfo.put("type", type + "");
        
        Log.report("allin_sdk_guaranteed_ad_video_show", videoShowInfo);
        Log.v(TAG, "reportGuaranteedVideoShow");
    }

    /**
     * Reports the SDK starting a load on a channel. It sends the same eleven fields as the
     * game-to-SDK start report below and differs only in the event name and log text.
     */
    public static void reportLoadStartFromAllinToChannel(
            String product, String adSlot, int adType, int adSource, String seq, String position, long startTime, String gameScene) {
        Map<String, String> reportStartLoadFromAllinToChannel = new HashMap<>();
        reportStartLoadFromAllinToChannel.put("ad_product", product);
        reportStartLoadFromAllinToChannel.put("ad_slot", adSlot);
        reportStartLoadFromAllinToChannel.put("ad_type", adType + "");
        reportStartLoadFromAllinToChannel.put("ad_source", adSource + "");
        reportStartLoadFromAllinToChannel.put("ad_pre_load_video_cache", ADPreloadManager.getCacheVideoSize(adType) + "");
        reportStartLoadFromAllinToChannel.put("ad_cache_success_size", ADPreloadManager.getCacheSuccessVideoSize(adType) + "");
        reportStartLoadFromAllinToChannel.put("seq", seq + "");
        reportStartLoadFromAllinToChannel.put("ad_game_scene", gameScene + "");
        reportStartLoadFromAllinToChannel.put("position", position + "");
        reportStartLoadFromAllinToChannel.put("duration", getDuration(startTime));
        reportStartLoadFromAllinToChannel.put("ad_total_video_cache", getTotalVideoCache(adType) + "");
        Log.report("allin_sdk_ad_load_start_from_allin_to_channel", reportStartLoadFromAllinToChannel);

        Log.v(TAG, " reportLoadStartFromAllinToChannel ");
    }

    /**
     * Reports a load request reaching the SDK from the game. duration is the time since startTime,
     * or "0" when startTime is not positive.
     */
    public static void reportLoadStartFromGameToAllin(
            String product, String adSlot, int adType, int adSource, String seq, String position, long startTime, String gameScene) {
        Map<String, String> reportStartLoadFromGameToAllin = new HashMap<>();
        reportStartLoadFromGameToAllin.put("ad_product", product);
        reportStartLoadFromGameToAllin.put("ad_slot", adSlot);
        reportStartLoadFromGameToAllin.put("ad_type", adType + "");
        reportStartLoadFromGameToAllin.put("ad_source", adSource + "");
        reportStartLoadFromGameToAllin.put("ad_pre_load_video_cache", ADPreloadManager.getCacheVideoSize(adType) + "");
        reportStartLoadFromGameToAllin.put("ad_cache_success_size", ADPreloadManager.getCacheSuccessVideoSize(adType) + "");
        reportStartLoadFromGameToAllin.put("seq", seq + "");
        reportStartLoadFromGameToAllin.put("ad_game_scene", gameScene + "");
        reportStartLoadFromGameToAllin.put("position", position + "");
        reportStartLoadFromGameToAllin.put("duration", getDuration(startTime));
        reportStartLoadFromGameToAllin.put("ad_total_video_cache", getTotalVideoCache(adType) + "");

        Log.report("allin_sdk_ad_load_start_from_game_to_allin", reportStartLoadFromGameToAllin);

        Log.v(TAG, " reportLoadStartFromGameToAllin ");
    }
    
    /**
     * score goes through String.valueOf, which gives the same text as + ""; metrics is put in as
     * given.
     */
    public static void reportNetSpeedInfo(int score, String metrics) {
        Map<String, String> speedInfo = new HashMap<>();
        speedInfo.put("score", String.valueOf(score));
        speedInfo.put("metrics", metrics);

        Log.report("allin_sdk_net_speed", speedInfo);
        Log.v(TAG, "reportNetSpeedInfo");
    }

    /**
     * The caller has already computed duration, so the getDuration guard does not apply here. seq
     * and gameScene are converted with + "".
     */
    public static void reportRecordClickToLoadResultDuration(String product, long duration, String seq, String gameScene) {
        Map<String, String> recordClickToLoadResult = new HashMap<>();
        recordClickToLoadResult.put("duration", duration + "");
        recordClickToLoadResult.put("ad_product", product);
        recordClickToLoadResult.put("seq", seq + "");
        recordClickToLoadResult.put("ad_game_scene", gameScene + "");
        Log.report("allin_sdk_record_game_to_load_result_duration", recordClickToLoadResult);
        Log.v(TAG, " reportRecordClickToLoadResultDuration duration: " + duration);
    }

    /**
     * Unlike the load-result variant above, seq and gameScene are put in as given, so nulls stay
     * null instead of becoming "null".
     */
    public static void reportRecordClickToShowDuration(String product, long duration, String seq, String gameScene) {
        Map<String, String> recordClickToShow = new HashMap<>();
        recordClickToShow.put("duration", duration + "");
        recordClickToShow.put("ad_product", product);
        recordClickToShow.put("seq", seq);
        recordClickToShow.put("ad_game_scene", gameScene);
        Log.report("allin_sdk_record_game_to_show_duration", recordClickToShow);
        Log.v(TAG, " reportRecordClickToShowDuration duration: " + duration);
    }

    /**
     * ad_link is "1" when the ad came from cache and "0" otherwise. isCache also appears in the
     * verbose log line.
     */
    public static void reportResultFromAllinToGame(
            String product, String adSlot, int adType, int adSource, boolean isCache, String seq, String position, long startTime, String gameScene) {
        Map<String, String> reportLoadResultFromAllinToGame = new HashMap<>();
        reportLoadResultFromAllinToGame.put("ad_product", product);
        reportLoadResultFromAllinToGame.put("ad_slot", adSlot);
        reportLoadResultFromAllinToGame.put("ad_source", adSource + "");
        reportLoadResultFromAllinToGame.put("ad_type", adType + "");
        reportLoadResultFromAllinToGame.put("ad_link", isCache ? "1" : "0");
        reportLoadResultFromAllinToGame.put("ad_pre_load_video_cache", ADPreloadManager.getCacheVideoSize(adType) + "");
        reportLoadResultFromAllinToGame.put("ad_cache_success_size", ADPreloadManager.getCacheSuccessVideoSize(adType) + "");
        reportLoadResultFromAllinToGame.put("seq", seq + "");
        reportLoadResultFromAllinToGame.put("ad_game_scene", gameScene + "");
        reportLoadResultFromAllinToGame.put("position", position + "");
        reportLoadResultFromAllinToGame.put("duration", getDuration(startTime));
        reportLoadResultFromAllinToGame.put("ad_total_video_cache", getTotalVideoCache(adType) + "");
        Log.report("allin_sdk_ad_result_from_allin_to_game", reportLoadResultFromAllinToGame);
        Log.v(TAG, " reportResultFromAllinToGame isCache:" + isCache);
    }

    /**
     * Sends the same fields as reportFailureFromChannelToAllin under a different event name. Both
     * methods write the same verbose line, so only the reported event name tells them apart.
     */
    public static void reportResultFromChannelToAllin(
            String product, String adSlot, int adType, int adSource, String seq, String position, long startTime, String gameScene) {
        Map<String, String> reportLoadResultFromChannelToAllin = new HashMap<>();
        reportLoadResultFromChannelToAllin.put("ad_product", product);
        reportLoadResultFromChannelToAllin.put("ad_slot", adSlot);
        reportLoadResultFromChannelToAllin.put("ad_source", adSource + "");
        reportLoadResultFromChannelToAllin.put("ad_type", adType + "");
        reportLoadResultFromChannelToAllin.put("seq", seq + "");
        reportLoadResultFromChannelToAllin.put("ad_pre_load_video_cache", ADPreloadManager.getCacheVideoSize(adType) + "");
        reportLoadResultFromChannelToAllin.put("ad_cache_success_size", ADPreloadManager.getCacheSuccessVideoSize(adType) + "");
        reportLoadResultFromChannelToAllin.put("ad_game_scene", gameScene + "");
        reportLoadResultFromChannelToAllin.put("position", position + "");
        reportLoadResultFromChannelToAllin.put("duration", getDuration(startTime));
        reportLoadResultFromChannelToAllin.put("ad_total_video_cache", getTotalVideoCache(adType) + "");
        Log.report("allin_sdk_ad_result_from_channel_to_allin", reportLoadResultFromChannelToAllin);

        Log.v(TAG, " reportResultFromChannelToAllin ");
    }

    /**
     * Adds error_code and error_msg to the usual fields. errorMsg goes through + "" here, so a
     * null becomes "null", unlike the download failure reports.
     */
    public static void reportShowError(
            String product, String adSlot, int adType, int adSource, int errorCode, String errorMsg, String seq, String position, long startTime, String gameScene) {
        Map<String, String> reportShowError = new HashMap<>();
        reportShowError.put("ad_product", product);
        reportShowError.put("ad_slot", adSlot);
        reportShowError.put("ad_type", adType + "");
        reportShowError.put("ad_source", adSource + "");
        reportShowError.put("error_code", errorCode + "");
        reportShowError.put("error_msg", errorMsg + "");
        reportShowError.put("seq", seq + "");
        reportShowError.put("ad_pre_load_video_cache", ADPreloadManager.getCacheVideoSize(adType) + "");
        reportShowError.put("ad_cache_success_size", ADPreloadManager.getCacheSuccessVideoSize(adType) + "");
        reportShowError.put("position", position + "");
        reportShowError.put("duration", getDuration(startTime));
        reportShowError.put("ad_total_video_cache", getTotalVideoCache(adType) + "");
        reportShowError.put("ad_game_scene", gameScene + "");
        Log.report("allin_sdk_ad_show_failure_v2", reportShowError);
        Log.v(TAG, " reportShowError");
    }

    /**
     * Reports the start of a preload with the usual fields and writes no verbose log line.
     */
    public static void reportStartPreload(String product, String adSlot, int adType, int adSource, String seq, String position, long startTime, String gameScene) {
        HashMap<String, String> reportStartPreload = new HashMap<>();
        reportStartPreload.put("ad_product", product);
        reportStartPreload.put("ad_slot", adSlot);
        reportStartPreload.put("ad_type", adType + "");
        reportStartPreload.put("ad_source", adSource + "");
        reportStartPreload.put("ad_product", product);
        reportStartPreload.put("seq", seq + "");
        reportStartPreload.put("ad_pre_load_video_cache", ADPreloadManager.getCacheVideoSize(adType) + "");
        reportStartPreload.put("ad_cache_success_size", ADPreloadManager.getCacheSuccessVideoSize(adType) + "");
        reportStartPreload.put("position", position + "");
        reportStartPreload.put("duration", getDuration(startTime));
        reportStartPreload.put("ad_game_scene", gameScene + "");
        reportStartPreload.put("ad_total_video_cache", getTotalVideoCache(adType) + "");
        Log.report("allin_sdk_ad_start_preload", reportStartPreload);
    }

    /**
     * ad_product takes productionOfChannel and pre_ad_product takes preAdProduction. ad_source and
     * ad_slot come from errorAdSource and errAdSlot, so those two fields describe the slot and
     * source passed as the erroring ones.
     */
    public static void reportSwitchChannelWhenError(
            String preAdProduction, String productionOfChannel, int adType, String errAdSlot, int errorAdSource, String seq, String position, long startTime, String gameScene) {
        Map<String, String> reportSwitchChannelWhenError = new HashMap<>();
        reportSwitchChannelWhenError.put("ad_product", productionOfChannel);
        reportSwitchChannelWhenError.put("pre_ad_product", preAdProduction);
        reportSwitchChannelWhenError.put("ad_source", errorAdSource + "");
        reportSwitchChannelWhenError.put("ad_type", adType + "");
        reportSwitchChannelWhenError.put("seq", seq + "");
        reportSwitchChannelWhenError.put("ad_slot", errAdSlot);
        reportSwitchChannelWhenError.put("ad_pre_load_video_cache", ADPreloadManager.getCacheVideoSize(adType) + "");
        reportSwitchChannelWhenError.put("ad_cache_success_size", ADPreloadManager.getCacheSuccessVideoSize(adType) + "");
        reportSwitchChannelWhenError.put("position", position + "");
        reportSwitchChannelWhenError.put("duration", getDuration(startTime));
        reportSwitchChannelWhenError.put("ad_total_video_cache", getTotalVideoCache(adType) + "");
        reportSwitchChannelWhenError.put("ad_game_scene", gameScene + "");
        Log.report("allin_sdk_switch_ad_channel_when_error", reportSwitchChannelWhenError);
        Log.v(TAG, " reportSwitchChannelWhenError ");
    }

    /**
     * Reports a timeout with the usual fields; errAdSlot and errorAdSource are the values sent
     * under ad_slot and ad_source.
     */
    public static void reportTimeout(String product, String errAdSlot, int adType, int errorAdSource, String seq, String position, long startTime, String gameScene) {
        Map<String, String> reportTimeout = new HashMap<>();
        reportTimeout.put("ad_product", product);
        reportTimeout.put("ad_slot", errAdSlot);
        reportTimeout.put("ad_type", adType + "");
        reportTimeout.put("ad_source", errorAdSource + "");
        reportTimeout.put("seq", seq + "");
        reportTimeout.put("ad_pre_load_video_cache", ADPreloadManager.getCacheVideoSize(adType) + "");
        reportTimeout.put("ad_cache_success_size", ADPreloadManager.getCacheSuccessVideoSize(adType) + "");
        reportTimeout.put("position", position + "");
        reportTimeout.put("duration", getDuration(startTime));
        reportTimeout.put("ad_total_video_cache", getTotalVideoCache(adType) + "");
        reportTimeout.put("ad_game_scene", gameScene + "");
        Log.report("allin_sdk_time_out_record", reportTimeout);
        Log.v(TAG, " reportTimeout");
    }

    /**
     * Sends only ad_source.
     */
    public static void reportUseGameDefaultConfig(int adSource) {
        Map<String, String> info = new HashMap<>();
        info.put("ad_source", adSource + "");
        Log.report("allin_sdk_use_game_default_config", info);
        Log.v(TAG, "reportUseGameDefaultConfig");
    }

    /**
     * Writes eleven fields into the shared map instead of sending them. Every key is written on
     * each call, so nothing from an earlier store survives. ad_source is fixed to "3", and the
     * duration and cache counts are fixed now, not at completion.
     */
    public static void storeLastCacheRewardInfo(String product, int adType, String gameScene, String position, String adslot, String seq, long startTime) {
        sLastCacheRewardInfo.put("ad_product", product);
        sLastCacheRewardInfo.put("ad_type", adType + "");
        sLastCacheRewardInfo.put("ad_game_scene", gameScene + "");
        sLastCacheRewardInfo.put("position", position + "");
        sLastCacheRewardInfo.put("ad_slot", adslot);
        sLastCacheRewardInfo.put("ad_source", "3");
        sLastCacheRewardInfo.put("seq", seq + "");
        sLastCacheRewardInfo.put("ad_pre_load_video_cache", ADPreloadManager.getCacheVideoSize(adType) + "");
        sLastCacheRewardInfo.put("ad_cache_success_size", ADPreloadManager.getCacheSuccessVideoSize(adType) + "");
        sLastCacheRewardInfo.put("duration", getDuration(startTime));
        sLastCacheRewardInfo.put("ad_total_video_cache", getTotalVideoCache(adType) + "");
    }

    /**
     * Reports the stack trace text under one key and then logs it at error level.
     * JavaUtil.getStackTrace runs twice, once for each use.
     */
    public static void uploadException(Throwable exception) {
        Map<String, String> exceptionData = new HashMap<>();
        exceptionData.put("exception", JavaUtil.getStackTrace(exception));
        Log.report("allin_sdk_crash_exception", exceptionData);
        Log.e(TAG, JavaUtil.getStackTrace(exception));
    }
}
