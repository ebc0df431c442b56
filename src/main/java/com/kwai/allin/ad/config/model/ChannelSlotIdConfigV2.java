/*
 * Holds one channel id and slot id pair from an ad_drift array, and turns a JSON array into an
 * ordered list of such pairs.
 */
package com.kwai.allin.ad.config.model;

import com.kwai.allin.ad.base.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelSlotIdConfigV2 {
    private final static String TAG = "ChannelSlotIdConfigV2";
    /**
     * Returns null for a null or empty array. Otherwise returns a list in array order; elements
     * that are not JSON objects are logged and skipped, so the list can be shorter than the array.
     */
    public static List<ChannelSlotIdConfigV2> getSlotIds(JSONArray array) {
        if (array != null && array.length() > 0) {
            List<ChannelSlotIdConfigV2> channelSlotIdConfigV2s = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                try {
                    ChannelSlotIdConfigV2 channelSlotIdConfigV2 = new ChannelSlotIdConfigV2(array.getJSONObject(i));
                    channelSlotIdConfigV2s.add(channelSlotIdConfigV2);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage() + "");
                }
            }
            return channelSlotIdConfigV2s;
        }
        return null;
    }

    private int channelId;
    private String slotId;

    public ChannelSlotIdConfigV2() {
    }

    public ChannelSlotIdConfigV2(int channelId, String slotId) {
        this.channelId = channelId;
        this.slotId = slotId;
    }

    public ChannelSlotIdConfigV2(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optInt and optString give 0 and an empty string when ad_sdk or slot_id is absent.
            channelId = jsonObject.optInt("ad_sdk");
            slotId = jsonObject.optString("slot_id");
        }
    }

    public int getChannelId() {
        return channelId;
    }

    public String getSlotId() {
        return slotId;
    }
}
