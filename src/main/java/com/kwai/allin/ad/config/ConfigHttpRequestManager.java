/*
 * Fetches three kinds of ad configuration over HTTP: a per-position drift config, a promotion ad
 * list, and a channel config. Each successful JSON response, meaning result equals SERVER_SUCCESS,
 * is saved as text in shared preferences. When the response is empty, fails to parse, or reports
 * another result, the saved copy is rebuilt instead, and this can be null. A successful drift
 * response also pushes its daily cap, interval, reload and logo settings into
 * ADExposeLimitManager. The host depends on ADConfigManagerV2's test-environment flag, and every
 * request sends the headers from getHeader.
 */
package com.kwai.allin.ad.config;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.HttpUtil;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.LocalADConfig;
import com.kwai.common.internal.log.Flog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConfigHttpRequestManager {

    /**
     * The value of the response's result field that marks success; every fetch and save method
     * compares against it.
     */
    public static final int SERVER_SUCCESS = 1;

    private static final String TAG = "ConfigHttpRequestManage";

    private static String TEST_ENV_HOST = "http://config-test.example";

    private static String ONLINE_ENV_HOST = "https://config-api.example";

    /**
     * Once filled through setDefaultHeader, this map is sent instead of the headers getHeader
     * would build.
     */
    private static Map<String, String> sDefaultHeader = new HashMap<>();

    public static ADDriftV2 getADDriftFromServer(String positionName) {

        String encodeName;

        try {
            // Encoding keeps position names with spaces or non-ASCII characters valid in the query
            // string; if encoding fails, the raw name is sent.
            encodeName = URLEncoder.encode(positionName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Flog.e("ConfigHttpRequestManager", Log.getStackTraceString(e));
            encodeName = positionName;
        }

        // active_time is the first-request timestamp kept by getActiveTimeIfNeed, so it stays the
        // same on every call.
        String url = getHost() + "/app/ad/drift/v2?app_id=" + ADConfigManagerV2.getInstance().getAppId() +
                "&position_name=" + encodeName +
                "&active_time=" + getActiveTimeIfNeed();

        String result = HttpUtil.getInstance().onRequest(url, getHeader());

        // An empty body falls back to the copy saved under this position's key, or null if none
        // was ever saved.
        if (TextUtils.isEmpty(result)) {
            return getADDriftFromLocalStorage(positionName);
        }

        try {
            JSONObject object = new JSONObject(result);

            if (object != null && object.optInt("result") == SERVER_SUCCESS) {

                // 储存结果数据
                saveADDrift(object, positionName);
                //日限
                int dayLimit = object.optInt("day_max_limit", 0);
                //间隔限制
                long interval = object.optLong("interval", 0);
                //是否重拉
                boolean isRetry = object.optBoolean("hot_reload", false);
                //是否展示logo
                boolean isShowLogo = object.optBoolean("logo_show", false);

                //云控数据
                int type = ADConfigManagerV2.getInstance().getADType(positionName);

                ADExposeLimitManager.getInstance().setAdConfigExposeLimit(type, dayLimit);
                ADExposeLimitManager.getInstance().setAdConfigInterval(type, interval);
                ADExposeLimitManager.getInstance().saveHodReloadSwitch(type, isRetry);
                ADExposeLimitManager.getInstance().saveIsSplashShowLogo(type, isShowLogo);

                ADDriftV2 ADDrift = new ADDriftV2(object);
                // Marks a live server result; drift objects rebuilt from local storage do not have
                // this flag set here.
                ADDrift.setServerSuccess(true);
                return ADDrift;
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.kwai.allin.ad.base.Log.e(TAG, e.getMessage() + "");
        }

        return getADDriftFromLocalStorage(positionName);
    }

    public static List<LocalADConfig> getLocalADConfigsFromServer() {

        // The list request always asks for 50 entries of type 2.
        String url = getHost() + "/app/ad/promotion/flow?app_id=" + ADConfigManagerV2.getInstance().getAppId() + "&num=50" + "&type=2";

        String result = HttpUtil.getInstance().onRequest(url, getHeader());

        if (TextUtils.isEmpty(result)) {
            // An empty response is reported with code -1 and a fixed message before the saved list
            // is tried.
            Statistics.reportGuaranteedVideoGetInfoFailed(-1, "\u7f51\u7edc\u4e0d\u53ef\u7528\u6216\u8d85\u65f6");
            return getLocalADConfigsFromLocalStorage();
        }

        try {
            JSONObject object = new JSONObject(result);

            if (object != null && object.optInt("result") == SERVER_SUCCESS) {
                saveLocalAD(object);
                Statistics.reportGuaranteedVideoGetInfo();
                return LocalADConfig.getLocalADConfigs(object);
            } else {
                // A result other than success reports the server's own code and error_msg, then
                // falls through to the saved list.
                Statistics.reportGuaranteedVideoGetInfoFailed(object.optInt("result"), object.optString("error_msg"));
            }
        } catch (Exception e) {
            com.kwai.allin.ad.base.Log.e(TAG, e.getMessage() + "");
        }

        return getLocalADConfigsFromLocalStorage();
    }

    public static ADConfigV2 getChannelConfigFromServer() {

        String url = getHost() + "/app/ad/drift/config?app_id=" + ADConfigManagerV2.getInstance().getAppId();

        String result = HttpUtil.getInstance().onRequest(url, getHeader());

        if (TextUtils.isEmpty(result)) {
            return getChannelConfigFromLocalStorage();
        }

        try {
            JSONObject object = new JSONObject(result);

            if (object != null && object.optInt("result") == SERVER_SUCCESS) {
                saveChannelConfig(object);
                return new ADConfigV2(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.kwai.allin.ad.base.Log.e(TAG, e.getMessage() + "");
        }

        return getChannelConfigFromLocalStorage();
    }

    private static Map<String, String> getHeader() {

        // When a default header has been set, it is returned as is and none of the device fields
        // below are added; otherwise a new map is built on every call.
        if (sDefaultHeader != null && sDefaultHeader.size() > 0) {
            return sDefaultHeader;
        }

        Map<String, String> header = new HashMap<>();

        header.put("channel", ADConfigManagerV2.getInstance().getChannel());
        header.put("distribution-channels", ADConfigManagerV2.getInstance().getDistributionChannels());
        header.put("os", "android");
        header.put("os-version", Build.VERSION.RELEASE);
        header.put("package", AppUtil.getPackageName(ADApi.getApi().getContext()));
        // The package version array gives the version name at index 0 and the version code at
        // index 1.
        header.put("app-version", AppUtil.getPackageVersion(ADApi.getApi().getContext())[0]);
        header.put("app-version-code", AppUtil.getPackageVersion(ADApi.getApi().getContext())[1]);
        header.put("device-id", ADConfigManagerV2.getInstance().getDeviceId());

        return header;
    }

    private static String getHost() {

        if (ADConfigManagerV2.getInstance().isTestEnv()) {
            return TEST_ENV_HOST;
        } else {
            return ONLINE_ENV_HOST;
        }
    }

    private static void saveADDrift(JSONObject object, String name) {
        // One entry per position; for example, position "reward" is stored under
        // "KEY_AD_DRIFT_reward".
        String key = String.format("KEY_AD_DRIFT_%s", name);

        if (object != null && object.optInt("result") == SERVER_SUCCESS) {
            AppUtil.saveSP(ADApi.getApi().getContext(), key, object.toString());
        }
    }

    private static ADDriftV2 getADDriftFromLocalStorage(String name) {
        String key = String.format("KEY_AD_DRIFT_%s", name);
        String value = AppUtil.getSP(ADApi.getApi().getContext(), key);

        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            JSONObject object = new JSONObject(value);
            return new ADDriftV2(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static void saveLocalAD(JSONObject object) {
        // The key includes the test-environment flag ("KEY_LOCAL_AD_true" or
        // "KEY_LOCAL_AD_false"), so test and online lists are saved separately; the drift and
        // channel keys do not include it.
        String key = String.format("KEY_LOCAL_AD_%s", ADConfigManagerV2.getInstance().isTestEnv() + "");

        if (object != null && object.optInt("result") == SERVER_SUCCESS) {
            AppUtil.saveSP(ADApi.getApi().getContext(), key, object.toString());
        }
    }

    private static List<LocalADConfig> getLocalADConfigsFromLocalStorage() {

        String key = String.format("KEY_LOCAL_AD_%s", ADConfigManagerV2.getInstance().isTestEnv() + "");
        String value = AppUtil.getSP(ADApi.getApi().getContext(), key);

        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            JSONObject object = new JSONObject(value);
            return LocalADConfig.getLocalADConfigs(object);
        } catch (Exception e) {
            com.kwai.allin.ad.base.Log.e(TAG, e.getMessage() + "");
        }

        return null;
    }

    /**
     * 渠道配置直接保存到本地
     *
     * @param object
     */
    private static void saveChannelConfig(JSONObject object) {

        if (object != null && object.optInt("result") == SERVER_SUCCESS) {
            AppUtil.saveSP(ADApi.getApi().getContext(), "KEY_CHANNEL_CONFIG", object.toString());
        }
    }

    /**
     * Returns null when nothing is saved or when the saved text no longer parses.
     */
    public static ADConfigV2 getChannelConfigFromLocalStorage() {
        String value = AppUtil.getSP(ADApi.getApi().getContext(), "KEY_CHANNEL_CONFIG");

        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            JSONObject object = new JSONObject(value);
            return new ADConfigV2(object);
        } catch (Exception e) {

        }

        return null;
    }

    private static long getActiveTimeIfNeed() {
        // A value of 0 or less counts as unset; the first call saves the current time, and every
        // later call returns that saved time.
        long time = AppUtil.getSPValueAsLong(ADApi.getApi().getContext(), "KEY_ACTIVE_TIME");

        if (time <= 0) {
            time = System.currentTimeMillis();
            AppUtil.saveSPApply(ADApi.getApi().getContext(), "KEY_ACTIVE_TIME", time);
        }

        return time;
    }

    /**
     * A null or empty argument is ignored, keeping the earlier default; otherwise the whole
     * contents are replaced.
     */
    public static void setDefaultHeader(Map<String, String> header) {
        if (header != null && header.size() > 0) {
            sDefaultHeader.clear();
            sDefaultHeader.putAll(header);
        }
    }
}
