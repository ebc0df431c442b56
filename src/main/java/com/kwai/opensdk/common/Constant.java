/*
 * Holds fixed policy page addresses, the SDK version string, and builders for login, bind,
 * switch-account and user-center URLs. The host parts come from CommonConstant, and query
 * parameters are appended in a fixed order by plain string concatenation, without URL encoding, so
 * callers pass values that are already safe to put in a query string. getWebLoginUrl reuses
 * getLoginRedirectUrl, so the OAuth redirect always points back at the calling app's own package
 * scheme.
 */
package com.kwai.opensdk.common;

import android.content.Context;

import com.kwai.opensdk.allin.CommonConstant;

public class Constant {
    public static final String KWAI_ABOUT_GMPOLICY = "https://gamepolicy.example/game/gmpolicy";
    public static final String CMCC_ABOUT_GMPOLICY = "https://wap.cmpassport.com/resources/html/contract.html";
    public static final String CUCC_ABOUT_GMPOLICY = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
    public static final String CTCC_ABOUT_GMPOLICY = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";

    public static final String VERSION_CODE = "1.19.10";

    /**
     * Parameters appear in the order app_id, game_id, game_token, redirect_uri; gameTag is sent
     * under the name game_id.
     */
    public static String getGameRedirectUrl(String appId, String gameTag, String gameToken, String redirectUri) {
        return CommonConstant.getLoginHost() + "/game/redirect"
                + "?app_id=" + appId
                + "&game_id=" + gameTag
                + "&game_token=" + gameToken
                + "&redirect_uri=" + redirectUri;
    }

    public static String getLoginRedirectUrl(Context context) {
        return context.getPackageName() + "://login/result";
    }

    /**
     * hasChange is appended as a decimal integer, for example 1 gives hasChange=1.
     */
    public static String getUserCenterUrl(int hasChange) {
        return CommonConstant.getLoginHost() + "/web/app/user/center?hasChange=" + hasChange;
    }

    public static String getWebLoginUrl(String appId, String responseType, String state, String scope, Context context) {
        return CommonConstant.getOAuth2OnlineHost() + "/oauth2/authorize"
                + "?app_id=" + appId
                + "&response_type=" + responseType
                + "&state=" + state
                + "&scope=" + scope
                + "&redirect_uri=" + getLoginRedirectUrl(context);
    }

    /**
     * Bind and switch-account redirects share one fixed scheme and differ only in the host part.
     */
    public static String getBindRedirectUrl() {
        return "com.kwai.game.sdk://bind";
    }

    public static String getSwitchAccountRedirectUrl() {
        return "com.kwai.game.sdk://login";
    }
}
