/*
 * Holds the app, device and user values for payment. Some getters return stored fields; app
 * version, manufacturer and release are read live from SystemUtil. getAppVersion and getUserAgent
 * use the context set by updateContext, so that call should come first. Fields start as "" except
 * country, which is "cn".
 */
package com.kwai.opensdk.kwaigame.client.pay;

import android.content.Context;

import com.kwai.common.utils.SystemUtil;

public class PayConfig {
    public String appId = "";
    protected String latitude = "";
    protected String longitude = "";
    private Context mContext;
    private String tokenKey = "";
    private String userToken = "";
    private String signature = "";
    private String userId = "";
    private String country = "cn";
    private String deviceId = "";
    private String channel = "";

    public final String getAppVersion() {
        return SystemUtil.getAppVersion(mContext);
    }

    public String getChannel() {
        return channel;
    }

    public final Context getContext() {
        return mContext;
    }

    public final String getCountryIso() {
        return country;
    }

    public String getDeviceID() {
        return deviceId;
    }

    /**
     * The kpn value returned here is the same appId field.
     */
    public String getKpn() {
        return appId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public final String getManufacturer() {
        return SystemUtil.getManufacturer();
    }

    public final String getRelease() {
        return SystemUtil.getSysVersion();
    }

    public final String getSDKVersion() {
        return "2.2.6";
    }

    public final String getSignature() {
        return signature;
    }

    public final String getTokenKey() {
        return tokenKey;
    }

    /**
     * Example: appId "abc" with app version "1.0" gives " abc/1.0", leading space included.
     */
    public final String getUserAgent() {
        return " " + getKpn() + "/" + getAppVersion();
    }

    public final String getUserID() {
        return userId;
    }

    public final String getUserToken() {
        return userToken;
    }

    public final void updateContext(Context context) {
        mContext = context;
    }

    /**
     * Replaces all four values together with no null or empty checks.
     */
    public final void updateUserInfo(String tokenKey, String userId, String userToken, String signature) {
        this.signature = signature;
        this.userToken = userToken;
        this.userId = userId;
        this.tokenKey = tokenKey;
    }
}
