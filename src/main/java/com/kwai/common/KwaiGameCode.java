/*
 * Defines the SDK's integer result codes as constants on top of Code. Negative values cover the
 * login certification and channel-support failures, 3001 to 3006 cover payment errors and 5000
 * covers a missing file resource; the nested Server group keeps a separate small set.
 */
package com.kwai.common;

public class KwaiGameCode extends Code {
    public static final String VERSION = "1.19.10";
    public static final int LOGIN_FAIL_CERTIFICATION = -100300101; //登录失败，未取得认证

    public static final int ERROR_CODE_PAY_FAIL = 3001;
    public static final int ERROR_CODE_PAY_ORDER_FAIL = 3002;
    public static final int ERROR_CODE_PAY_INVALID_ORDER = 3003;
    public static final int ERROR_CODE_PAY_SERVER = 3004;
    public static final int ERROR_CODE_PAY_PRODUCT = 3005;
    public static final int ERROR_CODE_PAY_ACCOUNT = 3006;

    public static final int ERROR_CODE_FILE_RESOURCE_NOT_FOUND = 5000;
    /**
     * Fields in this nested interface are implicitly public static final, so they are read as
     * KwaiGameCode.Server.SUCCESS and never clash with the outer constants.
     */
    public interface Server {
        int PAY_FAIL_NO_REAL_NAME = 119;
        int PAY_FAIL_NO_ADULT = 120;
        int SUCCESS = 1;
    }

    public static final int ERROR_CODE_INTERFACE_CHANNEL_NOT_SUPPORT = -1008;
}
