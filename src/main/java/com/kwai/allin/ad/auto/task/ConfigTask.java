/*
 * Reads the ad configuration asset ks_ad_config.json into ADApi.params_local. It then passes each
 * resulting Param to the registered adapter of the same channel and records a splash channel in
 * shared preferences. run delegates to loadConfigFromAssets, which lets updateLocal merge the JSON
 * into the map before the map is read. checkSplash writes the three config_splash_* keys that
 * SplashTask reads back to pick and load its ad.
 */
package com.kwai.allin.ad.auto.task;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ResUtil;
import com.kwai.allin.ad.base.ThreadUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTask implements Runnable {

    private SharedPreferences mSp;

    @Override
    public void run() {
        loadConfigFromAssets();
    }

    public void loadConfigFromAssets() {
        Log.d("config", "loadConfigFromAssets");
        try {
            final boolean run = updateLocal("ks_ad_config.json", ADApi.params_local);
            // Set whether or not parsing succeeded, so it marks that the attempt finished, not
            // that params_local holds data.
            ADApi.ismFinshLocalAssetsAd = true;
            if (run) {
                for (Map.Entry<String, Param> entry : ADApi.params_local.entrySet()) {
                    final IAD ad = ADApi.CHANNEL.get(entry.getKey());
                    if (ad != null) {
                        // initParam is posted to the UI thread and may run after checkSplash
                        // below. It looks the Param up by the adapter's own channel, not by the
                        // entry key.
                        ThreadUtil.executeUI(new Runnable() {
                            @Override
                            public void run() {
                                ad.initParam(ADApi.params_local.get(ad.getSDKChannel()));
                            }
                        });
                        // With isUpdate false the keys are written only while no splash channel is
                        // stored. apply updates the in-memory preferences at once, so the first
                        // entry in the map's iteration order that has a splash id wins.
                        checkSplash(ADApi.params_local.get(ad.getSDKChannel()), false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes nothing for a null param or an empty splash id. Otherwise it writes the three keys
     * only when isUpdate is true or no channel is stored yet, using three separate apply calls
     * rather than one edit.
     */
    public static void checkSplash(Param param,boolean isUpdate){
        if (param != null){
            String ss = AppUtil.getSP(LifeUtil.getInstance().getAppContext(),"config_splash_channel");
            if (TextUtils.isEmpty(ss) || isUpdate){
                String params = param.getSplashId();
                if (!TextUtils.isEmpty(params)){
                    Log.d("splash","save splash config " + param.channel);
                    AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(),"config_splash_channel",param.channel);
                    AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(),"config_splash_app_id",param.appId);
                    AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(),"config_splash_params",params);
                }
            }
        }
    }

    /**
     * Merges the asset's top-level objects into params by key, and returns false only when the
     * asset is empty or the JSON fails to parse. For example, {"foo":{"app_id":"1","banner":"b"}}
     * on an empty map adds a Param with channel foo, appId 1, banner id b and an empty extra.
     */
    public boolean updateLocal(String assetsName, Map<String, Param> params) {
        boolean result = false;
        String all = ResUtil.getAssetConfigs(LifeUtil.getInstance().getAppContext(), assetsName);
        if (TextUtils.isEmpty(all)) {
            return result;
        }
        try {
            JSONObject object = new JSONObject(all);
            Iterator<String> iterator = object.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // An empty key stops the loop, yet the result is still true for the keys
                    // merged so far.
                    if (TextUtils.isEmpty(key)) {
                        break;
                    }
                    Param param = null;
                    // After desc and name are saved, the app entry goes on like any other key, so
                    // it also gets a Param under app. SplashTask reads the saved name back as a
                    // default extra.
                    if ("app".equals(key)) {
                        JSONObject appObj = object.getJSONObject(key);
                        if (appObj == null){
                            return true;
                        }
                        String desc = appObj.optString("desc");
                        if (!TextUtils.isEmpty(desc)){
                            AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(),"config_base_params_desc",desc);
                        }
                        String name = appObj.optString("name");
                        if (!TextUtils.isEmpty(name)){
                            AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(),"config_base_params_name",name);
                        }
                    } else {
                        // An existing Param is reused, keeping its appId and any id that this JSON
                        // leaves empty.
                        if (params.containsKey(key)) {
                            param = params.get(key);
                        }
                    }
                    JSONObject obj = object.getJSONObject(key);
                    if (obj == null) {
                        break;
                    } else {
                        if (param == null) {
                            param = new Param();
                            param.channel = key;
                            param.appId = obj.optString("app_id");
                            params.put(key, param);
                        }
                    }
                    String banner = obj.optString("banner", "");
                    if (!TextUtils.isEmpty(banner)) {
                        param.setBannerId(banner);
                    }
                    String video = obj.optString("video", "");
                    if (!TextUtils.isEmpty(video)) {
                        param.setVideoId(video);
                    }
                    String reward = obj.optString("reward", "");
                    if (!TextUtils.isEmpty(reward)) {
                        param.setRewardVideoId(reward);
                    }
                    String interact = obj.optString("interact", "");
                    if (!TextUtils.isEmpty(interact)) {
                        param.setInteractId(interact);
                    }

                    String splash = obj.optString("splash", "");
                    if (!TextUtils.isEmpty(splash)) {
                        param.setSplashId(splash);
                    }

                    String feed = obj.optString("feed", "");
                    if (!TextUtils.isEmpty(feed)) {
                        param.setFeedId(feed);
                    }
                    String draw = obj.optString("draw", "");
                    if (!TextUtils.isEmpty(draw)) {
                        param.setDrawId(draw);
                    }
                    // Unlike the ids above, which change only when non-empty, extra is always set,
                    // to an empty string when absent.
                    String extra = obj.optString("extra", "");
                    param.setExtra(extra);
                }
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
