/*
 * Reads the sdk_config object of a server reply into one entry per channel id together with its
 * SDK app id, and also serves as a plain holder for that pair.
 */
package com.kwai.allin.ad.config.model;

import android.text.TextUtils;

import com.kwai.allin.ad.base.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelConfigV2 {

    private final static String TAG = "ChannelConfigV2";

    private int channelId;
    private String appId;

    /**
     * Returns null when the object is null or sdk_config is missing, since getJSONObject throws
     * and the exception is caught; otherwise returns a list, which may be empty.
     */
    public static List<ChannelConfigV2> getChannelConfigs(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                JSONObject channelConfigs = jsonObject.getJSONObject("sdk_config");
                if (channelConfigs != null) {
                    Iterator keyIterator = channelConfigs.keys();
                    List<ChannelConfigV2> channelConfigV2List = new ArrayList<>();
                    while (keyIterator.hasNext()) {
                        String key = (String) keyIterator.next();
                        try {
                            ChannelConfigV2 channelConfigV2 = new ChannelConfigV2();
                            // A non-numeric key throws here, and only that channel is skipped.
                            channelConfigV2.setChannelId(Integer.parseInt(key));
                            JSONArray value = channelConfigs.getJSONArray(key);
                            if (value != null) {
                                for (int i = 0; i < value.length(); i++) {
                                    // Every element is scanned and the last non-empty sdk_app_id
                                    // wins; e.g. [{sdk_app_id:a},{sdk_app_id:b}] under key 3 gives
                                    // channel 3 with app id b.
                                    String appId = value.getJSONObject(i).optString("sdk_app_id");
                                    if (!TextUtils.isEmpty(appId)) channelConfigV2.setAppId(appId);
                                }
                            }
                            // Channels without an app id are dropped, so every listed entry has
                            // one.
                            if (!TextUtils.isEmpty(channelConfigV2.getAppId())) channelConfigV2List.add(channelConfigV2);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage() + "");
                        }
                    }
                    return channelConfigV2List;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() + "");
            }
        }
        return null;
    }

    public String getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
