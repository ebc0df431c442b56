/*
 * Central table of SDK keys, package names and endpoint builders, plus the static switches that
 * choose between test and online hosts. Each URL method reads its switch on every call, so
 * flipping a flag changes every URL built afterwards but not strings already built. User and app
 * endpoints follow isUserTest, payment endpoints follow isPayTest, push follows isPushTest, and
 * login and QR-code hosts ask CommonConfigManager.isTestEnv(). A shared atomic counter hands out
 * request codes.
 */
package com.kwai.common;

import android.content.Context;

import com.kwai.common.internal.config.CommonConfigManager;

import java.util.concurrent.atomic.AtomicInteger;

public class KwaiGameConstant {

    public static final String VERSION = "1.19.10";
    public static final int SUCCESS = 1;
    /**
     * These flags are plain mutable statics with no synchronization; setting them early, before
     * any URL is built, keeps all endpoints on the same environment.
     */
    public static boolean isLiveTest = false;
    public static boolean isPayTest = false;
    public static boolean isUserTest = false;
    public static boolean isPushTest = false;
    public static boolean isFilter = false;
    public static boolean isHioSwitch = true;
    public static boolean DEBUG = false;
    public static boolean isMonitor = false;
    public static boolean isMonitorTestEnv = false;
    public static boolean ChannelDebug = false;

    public static final int PUSH_ID_MAX = 20;

    public static final String KWAI_OAID = "oaid";
    public static final String KWAI_IMEI = "imei";
    public static final String KWAI_ANDROID_ID = "kwai_device_id";

    public static final String GAME_ACCOUNT_ID = "game_account_id";
    public static final String GAME_EXTENSION = "game_extension";
    public static final String GLOBAL_ID = "gid";

    public static final String PACKAGE_NAME_KWAI = "com.smile.gifmaker";
    public static final String PACKAGE_NAME_NEBULA = "com.kuaishou.nebula";
    public static final String APP_SCHEME_KWAI = "kwai://authorization";
    public static final String APP_SCHEME_NEBULA = "ksnebula://authorization";

    public static final String PUSH_REGISTER = "register";
    public static final String PUSH_ARRIVE = "ack_arrive";
    public static final String PUSH_CLICK = "ack_click";

    private static final String HOST_CUSTOM_SERVICE_ONLINE = "https://support-test.example";
    private static final String HOST_CUSTOM_SERVICE_TEST = "https://support-test.example";

    private static final String URL_CUSTOM_SERVICE = "/help/index.html?enableWK=1&hyId=kuaishou_csc#/?entranceId=1";


    public static String getSwitchAccountRedirectUrl() {
        return "com.kwai.game.sdk://login";
    }

    public static String getBindRedirectUrl() {
        return "com.kwai.game.sdk://bind";
    }

    public static String getLoginRedirectUrl(Context context) {
        return context.getPackageName() + "://login/result";
    }

    public static final String HOST_ONLINE = "https://api.example";
    public static final String HOST_TEST = "https://api-test.example";
    public static final String HOST_GET_USER_IP = "https://center-api.example/rest/w/game/center/pay/ip";
    //登录环境切换
    private static final String KWAI_LOGIN_API_HOST_ONLINE = "https://api.example";
    private static final String KWAI_LOGIN_API_HOST_TEST = "https://api-test.example";

    private static final String HOST_QRCODE_LOGIN_ONLINE = "https://web.example/game-login-pc";
    private static final String HOST_QRCODE_LOGIN_TEST = "https://web-test.example/game-login-pc";

    /**
     * The counter starts at 1000 and grows by one per call, so the first two callers get 1000 and
     * 1001; getAndIncrement wraps to negative values past Integer.MAX_VALUE.
     */
    private static AtomicInteger sRequestCodeId = new AtomicInteger(1000);

    public static int getUniqueRequestCodeId() {
        return sRequestCodeId.getAndIncrement();
    }

    public static final String PUBLISH_APP_MARKET = "distribution-channels";
    public static final String CHANNEL_SDK_VERSION  = "channel_sdk_version";
    public static final String ALLIN_SDK_VERSION  = "allin_sdk_version";

    public static final String KEY_APP_ID = "kwai_app_id";
    public static final String KEY_LIVE_ID = "kwai_live_id";

    public static final String KEY_KWAI_ACCOUNT_SWITCH = "is_show_kwai_quick_login";

    public static final String KEY_BLACK_TAG_ACCOUNT_SWITCH = "is_show_black_tag_login";

    public static final String KEY_LOCAL_OAID  = "allin_sdk_oaid";

    public static final String PLUGINS = "allin_plugin_config.xml";

    public static final String ChannelConfig = "allin_developer_config.properties";

    public static final String KEY_MONITORS = "kwai_monitors";

    public static final String KEY_LIVE_APP_NAME  = "live_app_name";

    public static final String KEY_TAG_TYPE  = "tagType";

    /**
     * Unlike HOST_ONLINE, both pay hosts end with a slash, which is why the pay builders append
     * paths such as "api/order?" without a leading slash.
     */
    private static final String hostPay = "https://pay.example/";
    private static final String hostPayTest = "https://pay-test.example/";

    /**
     * Yields the chosen pay host followed by "api/agreement/apply"; getAgreementConfig differs
     * only in the "/config" suffix.
     */
    public static String getAgreementApply() {
        return getAutoRenewalUrl() + "/apply";
    }

    public static String getAgreementConfig() {
        return getAutoRenewalUrl() + "/config";
    }

    /**
     * This path sits under "api/subscribe" rather than the "api/agreement" prefix the other two
     * agreement builders share.
     */
    public static String getAgreementQuery() {
        String host = isPayTest ? hostPayTest : hostPay;
        return host + "api/subscribe/query";
    }

    //自动续费接口
    private static String getAutoRenewalUrl() {
        String host = isPayTest ? hostPayTest : hostPay;
        return host + "api/agreement";
    }

    /**
     * The flag is appended as a decimal, so a flag of 1 ends the URL with
     * "/web/app/user/center?hasChange=1" on the current login host.
     */
    public static String getUserCenterUrl(int flag) {
        return getLoginHost() + "/web/app/user/center?hasChange=" + flag;
    }

    public static String getUserFeedBackUrl() {
        return isUserTest ? "https://web-test.example/feedback/center" : "https://web.example/feedback/center";
    }

    /**
     * The login host is chosen by CommonConfigManager.isTestEnv(), not by isUserTest, so user and
     * login endpoints can point at different environments.
     */
    public static String getLoginHost() {
        return CommonConfigManager.isTestEnv() ? KWAI_LOGIN_API_HOST_TEST : KWAI_LOGIN_API_HOST_ONLINE;
    }

    /**
     * Always starts from the online login host whatever the test setting; the five parameters are
     * concatenated as passed, in the order app_id, response_type, state, scope, redirect_uri.
     */
    public static String getWebLoginUrl(String clientId, String responseType, String state, String scope, Context context) {
        return KWAI_LOGIN_API_HOST_ONLINE + "/oauth2/authorize?app_id="+clientId +"&response_type=" + responseType
                + "&state=" + state + "&scope=" + scope +"&redirect_uri=" + getLoginRedirectUrl(context);
    }



    public static String getGameRedirectUrl(String clientId, String gameId, String token, String redirectUri){
        return getLoginHost() + "/game/redirect?app_id="+clientId + "&game_id="+gameId + "&game_token="+token + "&redirect_uri="
                +  redirectUri;
    }


    /**
     * Follows CommonConfigManager.isTestEnv() like getLoginHost, so QR login and account login
     * always use the same environment.
     */
    public static String getQRCodeLoginUrl() {
        return CommonConfigManager.isTestEnv() ? HOST_QRCODE_LOGIN_TEST : HOST_QRCODE_LOGIN_ONLINE;
    }

    /**
     * Each builder from here on appends its path to getUserHost(), so with isUserTest false
     * getLoginUrl() becomes the online API host, then "/game/", then "login?".
     */
    public static String getUploadUrl() {
        return getUserHost() + "upload?";
    }

    public static String getLoginUrl() {
        return getUserHost() + "login?";
    }

    public static String getOptionConfigUrl() {
        return getUserHost() + "options?";
    }

    public static String getOrderUrl() {
        // Each pay builder repeats the same isPayTest choice instead of going through getPayApi,
        // so all of them switch together only because they read the same flag.
        String host = isPayTest ? hostPayTest : hostPay;
        return host + "api/order?";
    }

    public static String getPayApi() {
        String host = isPayTest ? hostPayTest : hostPay;
        return host + "api/";
    }

    public static String getKPayUrl() {
        return getPayApi() + "kpay";
    }

    public static String getOrderQueryUrl() {
        String host = isPayTest ? hostPayTest : hostPay;
        return host + "api/order/query";
    }

    public static String getLogSaveUrl() {
        return getUserHost() + "log?";
    }

    public static String getPassportInfoUrl() {
        return getUserHost() + "passport/token";
    }

    public static String getHasNewReplayUrl() {
        return getUserHost() + "feedback/has-new?";
    }

    public static String getVoipUrl() {
        return getUserHost() + "chat-room/";
    }

    public static String getFriend() {
        return getUserHost() + "relation/friends";
    }


    public static String getFollow() {
        return getUserHost() + "relation/following";
    }

    public static String getOpenUrl() {
        return getUserHost() + "relation/openid";
    }


    public static String getCDKeyUrl() {
        return getUserHost() + "gift-pack/cdkey/exchange";
    }

    public static String getDeviceReport() {
        return getUserHost() + "report";
    }

    public static String getEncrypt() {
        return getUserHost() + "data/encrypt";
    }

    /**
     * HOST_ONLINE and HOST_TEST carry no trailing slash, so the "/game/" added here supplies the
     * separator that every user-endpoint path relies on.
     */
    public static String getUserHost() {
        return (isUserTest ? HOST_TEST : HOST_ONLINE) + "/game/";
    }

    /**
     * Same host choice as getUserHost, but under "/app/"; getActiveUrl, getAppVersionUrl,
     * getAdDift and getPayReport build on it.
     */
    public static String getAppHost() {
        return (isUserTest ? HOST_TEST : HOST_ONLINE) + "/app/";
    }

    public static String getActiveUrl() {
        return getAppHost() + "ad/active";
    }

    public static String getABUrl() {
        return getUserHost() + "abtest/client_conf/all?";
    }

    public static String getUserInfo() {
        return getUserHost() + "user_info";
    }

    public static String getKsPhoto() {
        return getUserHost() + "ksphoto";
    }

    public static String getKsPhotos() {
        return getUserHost() + "ksphotos";
    }

    public static String getIDIPUrl() {
        return getUserHost() + "gift-pack/idip/record";
    }

    public static String getMonitorUrl() {
        // Any one of the five test flags is enough to send monitor traffic to the test endpoint;
        // only when all are false is the online endpoint used.
        boolean isTest = isMonitor || isUserTest || isPayTest || isPushTest || isFilter;
        String url = isTest ? "https://10.60.255.16:8015" : "https://monitor.example";
        return url + "/rest/gamecloud/gw/monitor";
    }

    /**
     * The type is appended after "/game/push/", so passing PUSH_ARRIVE ends the URL with
     * "/game/push/ack_arrive" on the host picked by isPushTest.
     */
    public static String getPushUrl(String type) {
        return (isPushTest ? HOST_TEST : HOST_ONLINE) + "/game/push/" + type;
    }

    public static String getAppVersionUrl() {
        return getAppHost() + "channel/version?";
    }

    public static String getAdDift() {
        return getAppHost() + "ad/drift";
    }

    public static String getPayReport() {
        return getAppHost() + "ad/action/pay";
    }

    /**
     * Built on the login host like getUserCenterUrl; the flag is read from the loaded properties
     * and is left empty if the key is absent.
     */
    public static String getKsUserCenterUrl() {
        return getLoginHost() + "/web/app/user/center?hasChange=" + GlobalData.getProperties().getProperty("kwai_tourist_allow", "");
    }

}
