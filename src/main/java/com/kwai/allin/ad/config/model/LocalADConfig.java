/*
 * Parses the data array of a server reply into a list of local ads. Each ad has app and act ids, a
 * title, a resource type and URL, a download link, a package name, a description, an md5 and an
 * icon, and all of them are read through getters only.
 */
package com.kwai.allin.ad.config.model;

import com.kwai.allin.ad.base.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalADConfig {
    private final static String TAG = "LocalADConfig";
    // appid
    private String appId;
    private String actId;
    // 标题
    private String name;
    // 资源类型
    private int resType;
    // 资源地址
    private String resUrl;
    // 下载链接
    private String downloadLink;
    // 包名
    private String packageName;
    // 描述
    private String desc;
    // 资源md5
    private String md5;
    // ICON
    private String icon;

    /**
     * Returns null unless result is 1; when result is 1 but there is no data array, returns an
     * empty list.
     */
    public static List<LocalADConfig> getLocalADConfigs(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.optInt("result") == 1) {

            JSONArray data = jsonObject.optJSONArray("data");
            List<LocalADConfig> localADConfigs = new ArrayList<>();
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    try {
                        // An element that is not a JSON object throws and is logged, and only that
                        // element is skipped.
                        JSONObject item = data.getJSONObject(i);
                        LocalADConfig localADConfig = new LocalADConfig();
                        // As optString and optInt do, absent string fields become empty strings
                        // and an absent res_type becomes 0.
                        localADConfig.appId = item.optString("app_id");
                        localADConfig.actId = item.optString("act_id");
                        localADConfig.name = item.optString("name");
                        localADConfig.resType = item.optInt("res_type");
                        localADConfig.resUrl = item.optString("res_url");
                        localADConfig.downloadLink = item.optString("download_link");
                        localADConfig.packageName = item.optString("package_name");
                        localADConfig.desc = item.optString("desc");
                        localADConfig.md5 = item.optString("md5");
                        localADConfig.icon = item.optString("icon");
                        localADConfigs.add(localADConfig);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
            // Items keep the order of the data array.
            return localADConfigs;
        }
        return null;
    }

    /**
     * Fields are filled only by getLocalADConfigs, since there are no setters.
     */
    public LocalADConfig() {
    }

    public String getActId() {
        return actId;
    }

    public String getAppId() {
        return appId;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getIcon() {
        return icon;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getResType() {
        return resType;
    }

    public String getResUrl() {
        return resUrl;
    }

}
