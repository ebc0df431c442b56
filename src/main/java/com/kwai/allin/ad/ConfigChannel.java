/*
 * Holds an ad channel configuration: per-format strings, a default channel, a channel priority
 * list and the per-SDK drift tables. AdImpl fills it field by field, while the String constructor
 * fills it from a server JSON response. AdConfigManager reads the drifts and default channel from
 * it.
 */
package com.kwai.allin.ad;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告广告渠道配置，或者客户端配置，
 */
public class ConfigChannel {
    /**
     * Only reachable through the setters; the JSON constructor never fills these fields.
     */
    public String video, draw, feed, interaction, banner, rewardVideo;
    public String defChannel;
    public List<String> defaultList;
    public List<ConfigADDrift> adDrifts;

    public String getVideo() {
        return video;
    }

    public String getDraw() {
        return draw;
    }

    public String getFeed() {
        return feed;
    }

    public String getInteraction() {
        return interaction;
    }

    public String getBanner() {
        return banner;
    }

    public String getRewardVideo() {
        return rewardVideo;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setDraw(String draw) {
        this.draw = draw;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public void setInteraction(String interaction) {
        this.interaction = interaction;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setRewardVideo(String rewardVideo) {
        this.rewardVideo = rewardVideo;
    }

    public String getDefChannel() {
        return defChannel;
    }

    public void setDefChannel(String defChannel) {
        this.defChannel = defChannel;
    }

    public List<String> getDefaultList() {
        return defaultList;
    }

    public void setDefaultList(List<String> defaultList) {
        this.defaultList = defaultList;
    }

    public ConfigChannel() {

    }

    /**
     * Outer keys are SDK ids and each value is an object of type to slot. Entries whose key is not
     * an integer or whose value is not an object are dropped. Example: {"2":{"4":"s"},"k":{}}
     * gives one drift. A malformed outer string gives null.
     */
    private List<ConfigADDrift> parseConfigADDrift(String adDrift) {
        if (TextUtils.isEmpty(adDrift)) {
            return null;
        }
        try {
            List<ConfigADDrift> adDriftList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(adDrift);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String rs = jsonObject.optString(key);
                try {
                    JSONObject json = new JSONObject(rs);
                    ConfigADDrift drift = new ConfigADDrift(Integer.parseInt(key), json);
                    adDriftList.add(drift);
                } catch (Exception e) {
                }
            }
            return adDriftList;
        } catch (Exception e) {

        }
        return null;
    }

    public List<ConfigADDrift> getAdDrifts() {
        return adDrifts;
    }

    public void setAdDrifts(List<ConfigADDrift> adDrifts) {
        this.adDrifts = adDrifts;
    }

    /**
     * If parsing fails, the fields already set are kept; invalid JSON leaves every field null. A
     * missing ad_product makes optInt return 0, which is still mapped to a channel. ad_priority
     * [2,1] keeps that order.
     */
    public ConfigChannel(String json) {
        try {
            JSONObject object=new JSONObject(json);
            int type = object.optInt("ad_product");
            defChannel = ADConstant.parseChannel(type);
            JSONArray array = object.optJSONArray("ad_priority");
            if (array != null && array.length() > 0) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    int p = array.optInt(i);
                    String key = ADConstant.parseChannel(p);
                    list.add(key);
                }
                defaultList = list;
            }
            // optString returns a nested object as JSON text, which parseConfigADDrift parses
            // again; an absent key leaves adDrifts null.
            String adDriftStr = object.optString("ad_drift");
            if (!TextUtils.isEmpty(adDriftStr)) {
                adDrifts = parseConfigADDrift(adDriftStr);
            }
        } catch (Exception e) {
        }
    }
}
