/*
 * Parses the ad_drift section of a server reply into an ordered list of channel and slot id pairs
 * for each ad type. While parsing, the first entry of the list for type 4 is also written to
 * shared preferences as the splash channel, app id and slot id. The app id is looked up in the
 * channel config held by ADConfigManagerV2, so that config must already be loaded when this
 * constructor runs. Parsing does not set isServerSuccess; callers set it.
 */
package com.kwai.allin.ad.config.model;

import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADConfigManagerV2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADDriftV2 {

    private static final String TAG = "ADDriftV2";
    // slot 广告位参数
    private Map<Integer, List<ChannelSlotIdConfigV2>> configs = new HashMap<>();

    //标记一个请求是否完整成功
    private boolean isServerSuccess;

    public ADDriftV2() {

    }

    public ADDriftV2(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.optInt("result") == 1) {
            try {
                // getJSONObject throws when ad_drift is missing, and the outer catch then leaves
                // configs empty. A value that is not an array also throws here and stops the loop
                // for every remaining key.
                JSONObject adDriftJson = jsonObject.getJSONObject("ad_drift");
                Iterator keyIterator = adDriftJson.keys();
                if (keyIterator != null) {
                    while (keyIterator.hasNext()) {
                        String key = (String) keyIterator.next();
                        JSONArray value = adDriftJson.getJSONArray(key);
                        if (value != null) {
                            // Null for an empty array, so such types are left out of configs.
                            List<ChannelSlotIdConfigV2> channelConfigV2s = ChannelSlotIdConfigV2.getSlotIds(value);
                            if (channelConfigV2s != null) {
                                try {
                                    // A non-numeric key throws inside this inner try, and only
                                    // that key is skipped.
                                    configs.put(Integer.parseInt(key), channelConfigV2s);
                                    if (4 == Integer.parseInt(key)) {
                                        // 如果是闪屏广告，保存渠道信息
                                        saveSplashConfig(channelConfigV2s);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, e.getMessage() + "");
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() + "");
            }
        }
    }

    private void saveSplashConfig(List<ChannelSlotIdConfigV2> channelConfigV2s) {
        // For an empty list nothing is written, and the values saved earlier stay.
        if (channelConfigV2s != null && channelConfigV2s.size() > 0) {
            //只取第一个配置作为缓存
            ChannelSlotIdConfigV2 channelSlotIdConfigV2 = channelConfigV2s.get(0);
            Map<String, ChannelConfigV2> channelConfigV2Map = ADConfigManagerV2.getInstance().getChannelConfig().getChannelConfigV2();
            ChannelConfigV2 configV2 = null;
            if (channelConfigV2Map != null && channelConfigV2Map.size() > 0) {
                configV2 = channelConfigV2Map.get(ADConstant.parseChannel(channelSlotIdConfigV2.getChannelId()));
            }
            // When no app id is known for that channel, the three saved splash values are reset to
            // empty strings instead of keeping what was saved before.
            if (configV2 == null) {
                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_channel", "");
                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_app_id", "");
                AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_params", "");

                return;
            }
            String appId = configV2.getAppId();

            // Stores the channel name from ADConstant.parseChannel, the app id from the channel
            // config, and the slot id of the first entry.
            AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(),
                    "config_splash_channel", ADConstant.parseChannel(channelSlotIdConfigV2.getChannelId()));
            AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(),
                    "config_splash_app_id", appId);
            AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(),
                    "config_splash_params", channelSlotIdConfigV2.getSlotId());
        }
    }

    public Map<Integer, List<ChannelSlotIdConfigV2>> getConfigs() {
        return configs;
    }

    public boolean isServerSuccess() {
        return isServerSuccess;
    }

    public void setConfigs(Map<Integer, List<ChannelSlotIdConfigV2>> configs) {
        this.configs = configs;
    }

    public void setServerSuccess(boolean serverSuccess) {
        isServerSuccess = serverSuccess;
    }
}
