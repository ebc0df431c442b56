/*
 * Holds the integer result codes the SDK reports to callers, and picks API hosts and the
 * certification page URL by environment. Certification failures are -100 to -103 and SUCCESS is 1.
 * Network and token failures are -1000 to -1005 plus -10002, and server-side errors are large
 * positive codes; 0 is the default unknown error. The environment getters ask CommonConfigManager
 * on every call, so a change of the test flag shows up in the next call.
 */
package com.kwai.opensdk.allin;

import com.kwai.common.internal.config.CommonConfigManager;

@SuppressWarnings("all")
public class CommonConstant {
    /**
     * 打开登陆界面失败，用户未登录 {@link #CERTIFICATION_FAILD_NOT_LOGIN}
     * 用户取消登陆认证 {@link #CERTIFICATION_FAILD_USER_CANCEL}
     * 因为网络错误，打开认证界面失败 {@link #CERTIFICATION_FAILD_NETWORK_ERROR}
     * 游客登录不支持认证 {@link #CERTIFICATION_FAILD_TOURIST_LOGIN_NOT_SUPPORT}
     */
    public static final int CERTIFICATION_FAILD_NOT_LOGIN = -100;
    public static final int CERTIFICATION_FAILD_USER_CANCEL = -101;
    public static final int CERTIFICATION_FAILD_NETWORK_ERROR = -102;
    public static final int CERTIFICATION_FAILD_TOURIST_LOGIN_NOT_SUPPORT = -103;

    /**
     * SUCCESS is positive, and so are the server error codes below, so callers must compare
     * against this exact value rather than test the sign.
     */
    public static final int SUCCESS = 1;

    //网络原因登陆失败
    public static final int CODE_HTTP_ERROR_NO_NETWORK = -1000;
    //网络成功，服务器返回相关错误
    public static final int CODE_HTTP_ERROR_PARAMETER_ERROR = -1001;

    /**
     * This timeout code lies outside the -1000 to -1005 run of its neighbours, so match it by
     * constant rather than by range.
     */
    public static final int CODE_HTTP_NETWORK_TIMEOUT = -10002;
    //用户取消绑定并且没有token
    public static final int CODE_BIND_CANCEL_NO_TOKEN = -1003;
    //用户取消绑定并且token过期
    public static final int CODE_BIND_CANCEL_TOKEN_EXPIRED = -1004;
    //参数token不存在
    public static final int CODE_TOKEN_NOT_EXISTENT = -1005;
    //服务端的异常信息
    public static final int CODE_SERVER_INNER_ERROR = 100200500;
    //Token错误，多账号模式
    public static final int CODE_MULTI_USER_TOKEN = 100110031;

    public static final int USER_BANNED = 100201116;
    //game cloud 用户不存在
    public static final int GAME_CLOUD_USER_NOT_EXISTS = 201113;
    //game cloud 用户密码错误
    public static final int GAME_CLOUD_USER_PASSWORD_NOT_CORRECT = 201114;
    //默认未知错误
    public static final int CODE_HTTP_SERVER_ERROR = 0;

    /**
     * Hosts and URLs are private, so callers reach them only through the getters below.
     */
    private static final String KWAI_LOGIN_API_HOST_ONLINE = "https://gamecloud-api.online.example";
    private static final String KWAI_LOGIN_API_HOST_TEST = "https://open.test.example";
    private static final String KWAI_OAUTH_API_HOST_ONLINE = "https://open.online.example";
    private static final String KWAI_PHONE_QUICK_LOGIN_HOST_ONLINE = "https://id.online.example";
    private static final String KWAI_PHONE_QUICK_LOGIN_HOST_TEST = "http://id.test.example";
    private static String USER_CERTIFICATION_URL_ONLINE = "https://certify.online.example/realName/identification";
    private static String USER_CERTIFICATION_URL_TEST = "https://certify-dev.test.example/realName/identification";

    /**
     * Returns the test login host when CommonConfigManager reports a test environment and the
     * online host otherwise; the result is not cached.
     */
    public static String getLoginHost() {
        if (CommonConfigManager.isTestEnv()) {
            return KWAI_LOGIN_API_HOST_TEST;
        } else {
            return KWAI_LOGIN_API_HOST_ONLINE;
        }
    }


    /**
     * Same environment switch as getLoginHost, applied to the real-name certification page.
     */
    public static String getUserCertificationUrl() {
        if (CommonConfigManager.isTestEnv()) {
            return USER_CERTIFICATION_URL_TEST;
        } else {
            return USER_CERTIFICATION_URL_ONLINE;
        }
    }

    /**
     * Returns the online OAuth host whatever the environment flag says, and the phone quick-login
     * getter below does the same.
     */
    public static String getOAuth2OnlineHost() {
        return KWAI_OAUTH_API_HOST_ONLINE;
    }

    public static String getPhoneQuickLoginHost() {
        return KWAI_PHONE_QUICK_LOGIN_HOST_ONLINE;
    }
}
