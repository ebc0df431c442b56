/*
 * Holds one ad SDK's table of ad type to slot id, parsed from a JSON object whose keys are numeric
 * type strings. AdConfigManager reads it to look up slot ids and splash ids.
 */
package com.kwai.allin.ad;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ConfigADDrift {
    //广告 SDK 渠道 id
    private int adSDK;
    //广告类型 -> 广告位 id
    private List<Pair<Integer, String>> adDetails = new ArrayList<>();

    /**
     * A null object leaves adSDK at 0 and the list empty. Keys that are not integers are dropped,
     * so {"4":"s1","x":"s2"} gives [(4,"s1")]. Pairs follow the object's key iteration order.
     */
    public ConfigADDrift(int type, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        adSDK = type;
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // optString also turns non-string values into their text form.
                String rs = jsonObject.optString(key);
                int adType;
                try {
                    adType = Integer.parseInt(key);
                    adDetails.add(Pair.create(adType, rs));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {

        }
    }

    public List<Pair<Integer, String>> getAdDetails() {
        return adDetails;
    }

    public int getAdSDK() {
        return adSDK;
    }
}
