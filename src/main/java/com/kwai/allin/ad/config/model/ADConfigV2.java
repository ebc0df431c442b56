/*
 * Holds the global ad settings parsed from a server reply: the no-network strategy, a local video
 * limit, the show strategy, per-ad-type switches for clearing expired cached ads, and per-channel
 * app ids. The JSON constructor changes fields only when result is 1; otherwise the defaults
 * declared on the fields stay. Channel entries are built by ChannelConfigV2.getChannelConfigs and
 * can be read either as a list or as a map keyed by ADConstant.parseChannel of each channel id.
 */
package com.kwai.allin.ad.config.model;

import android.text.TextUtils;

import com.kwai.allin.ad.ADConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ADConfigV2 {
    public static final int DEFAULT_LOCAL_VIDEO_LIMIT = 10;
    public static final int NO_INTERNET_STRATEGY_PLAY_LOCAL = 1;
    public static final int NO_INTERNET_STRATEGY_PLAY_PRE_LOAD_AD = 2;

    public static final int AD_SHOW_STRATEGY_ALWAYS_PLAY_FIRST = 1;
    public static final int AD_SHOW_STRATEGY_PLAY_ORDER = 2;

    /**
     * These defaults stay when no JSON is given, when result is not 1, or when the server sends 0
     * or leaves out the key.
     */
    private int noInternetStrategy = NO_INTERNET_STRATEGY_PLAY_LOCAL;
    private int localVideoLimit = DEFAULT_LOCAL_VIDEO_LIMIT;
    private int aDShowStrategy = AD_SHOW_STRATEGY_ALWAYS_PLAY_FIRST;
    // 是否关闭动态UI
    private boolean disableCustomUI = false;

    private List<ChannelConfigV2> channelConfigV2s = new ArrayList<>();
    /**
     * Keyed by ad type, taken from the keys of sdk_clear_exp_cache; a type with no entry reads as
     * false in isClearExpCacheAD.
     */
    private Map<Integer, Boolean> expCacheADSwitch = new HashMap<>();

    public ADConfigV2() {
    }

    public ADConfigV2(JSONObject jsonObject) {
        // 服务器下发了全局配置并且该配置生效
        if (jsonObject != null && jsonObject.optInt("result") == 1) {
            // optInt gives 0 for a missing or non-numeric value, so 0 counts as not sent and the
            // default is kept; e.g. local_video_limit 5 replaces 10, but 0 leaves 10.
            if (jsonObject.optInt("no_internet_strategy") != 0) {
                noInternetStrategy = jsonObject.optInt("no_internet_strategy");
            }

            if (jsonObject.optInt("local_video_limit") != 0) {
                localVideoLimit = jsonObject.optInt("local_video_limit");
            }

            if (jsonObject.optInt("show_strategy") != 0) {
                aDShowStrategy = jsonObject.optInt("show_strategy");
            }
            // 过期广告清除开关
            parseADCacheSwitch(jsonObject);

            // Can set the list to null when sdk_config is missing; getChannelConfigV2 and
            // hasSetAppID check for that.
            channelConfigV2s = ChannelConfigV2.getChannelConfigs(jsonObject);
        }
    }

    private void parseADCacheSwitch(JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.optJSONObject("sdk_clear_exp_cache");
            if (data != null) {
                Iterator keys = data.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        // A key that is not a number makes parseInt throw; the catch below ends
                        // the loop, so switches stored before it stay and later ones are lost.
                        String key = (String) keys.next();
                        boolean isExpCacheEnable = data.optBoolean(key, false);
                        expCacheADSwitch.put(Integer.parseInt(key), isExpCacheEnable);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getADShowStrategy() {
        return aDShowStrategy;
    }

    public Map<String, ChannelConfigV2> getChannelConfigV2() {
        if (channelConfigV2s != null && channelConfigV2s.size() > 0) {
            // Channels that parse to the same key overwrite each other, and the last one in list
            // order wins.
            Map<String, ChannelConfigV2> channelConfigV2Map = new HashMap<>(channelConfigV2s.size());
            for (ChannelConfigV2 channelConfigV2 : channelConfigV2s) {
                channelConfigV2Map.put(ADConstant.parseChannel(channelConfigV2.getChannelId()), channelConfigV2);
            }
            return channelConfigV2Map;
        }
        // Null rather than an empty map when there are no channels.
        return null;
    }

    public List<ChannelConfigV2> getChannelConfigV2s() {
        return channelConfigV2s;
    }

    public int getLocalVideoLimit() {
        return localVideoLimit;
    }

    public int getNoInternetStrategy() {
        return noInternetStrategy;
    }

    public boolean hasSetAppID() {
        boolean setAppId = false;
        if (channelConfigV2s != null && channelConfigV2s.size() > 0) {
            for (ChannelConfigV2 channelConfigV2 : channelConfigV2s) {
                // Does not stop at the first hit; the result is true if any channel has a
                // non-empty app id.
                if (!TextUtils.isEmpty(channelConfigV2.getAppId())) setAppId = true;
            }
        }
        return setAppId;
    }

    public boolean isClearExpCacheAD(int adType) {
        Boolean cacheSwitch = expCacheADSwitch.get(adType);
        if (cacheSwitch == null) return false;
        return cacheSwitch;
    }

    public void setADShowStrategy(int aDShowStrategy) {
        this.aDShowStrategy = aDShowStrategy;
    }

    public void setChannelConfigV2s(List<ChannelConfigV2> channelConfigV2s) {
        this.channelConfigV2s = channelConfigV2s;
    }

    public void setLocalVideoLimit(int localVideoLimit) {
        this.localVideoLimit = localVideoLimit;
    }

    public void setNoInternetStrategy(int noInternetStrategy) {
        this.noInternetStrategy = noInternetStrategy;
    }
}
