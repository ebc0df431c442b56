/*
 * Builds the passport login requests for the black tag flow (phone quick login, SMS code request
 * and SMS code login) and keeps two login tokens in one process-wide instance. Each request method
 * gets its request interface from KwaiHttp.ins().create, adds the device id and the passport SID,
 * and returns the describer that the interface gives back. Responses are not read here. The oauth
 * and service tokens start as "" and change only through their setters, so the code that handles a
 * login result must store them before the getters return anything else.
 */
package com.kwai.opensdk.kwaigame.client.login.model;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.kwaigame.client.login.requests.BlackTagPhoneQuickLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.requests.BlackTagSMSCodeLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.requests.BlackTagSMSCodeRequest;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagPhoneQuickLoginResult;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagSMSCodeLogin;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagSMSCodeResult;

public class BlackTagLoginModel {
    /**
     * Passed as the last argument of both SMS requests, whatever countryCode the caller supplies.
     */
    private static final String COUNTRY_CODE = "+86"; // 目前只支持国内手机号码
    private String mServiceToken = "";
    private String mOauthToken = "";

    /**
     * Private, so the holder below creates the only instance.
     */
    private BlackTagLoginModel() {
    }

    /**
     * The JVM initializes this nested class on the first getInstance call, which gives lazy,
     * thread-safe creation without any locking.
     */
    private static class BlackTagLoginModelHolder {
        static BlackTagLoginModel INSTANCE = new BlackTagLoginModel();
    }

    public static BlackTagLoginModel getInstance() {
        return BlackTagLoginModelHolder.INSTANCE;
    }

    public String getOauthToken() {
        return mOauthToken;
    }

    public String getServiceToken() {
        return mServiceToken;
    }

    /**
     * The arguments pass straight through in order, with the device id put first and the passport
     * SID third; BlackTagPhoneQuickLoginResult.isSuccess then treats result == 1 as success.
     */
    public KwaiHttp.KwaiHttpDescriber<BlackTagPhoneQuickLoginResult> phoneQuickLogin(String captchaToken,
                                                                                     int loginLockToken,
                                                                                     String phone,
                                                                                     String gatewayVerifyToken) {
        BlackTagPhoneQuickLoginRequest request = KwaiHttp.ins().create(BlackTagPhoneQuickLoginRequest.class);
        KwaiHttp.KwaiHttpDescriber<BlackTagPhoneQuickLoginResult> describer =
                request.blackTagPhoneQuickLogin(DataUtil.getDeviceId(),
                        captchaToken,
                        ConfigTask.getPassportSID(),
                        loginLockToken,
                        phone,
                        gatewayVerifyToken);
        return describer;
    }

    /**
     * The caller's countryCode goes in the third position, after device id and SID, and the fixed
     * "+86" goes last; neither value is checked here.
     */
    public KwaiHttp.KwaiHttpDescriber<BlackTagSMSCodeResult> requestBlackTagSMSCode(String captchaSmsToken, String countryCode) {
        BlackTagSMSCodeRequest request = KwaiHttp.ins().create(BlackTagSMSCodeRequest.class);
        KwaiHttp.KwaiHttpDescriber<BlackTagSMSCodeResult> describer =
                request.requestSMSCode(DataUtil.getDeviceId(),
                        ConfigTask.getPassportSID(),
                        countryCode,
                        captchaSmsToken,
                        COUNTRY_CODE);

        return describer;
    }

    /**
     * Same pattern as the SMS code request: device id, SID, the caller's countryCode, then "+86",
     * then the verify code as given.
     */
    public KwaiHttp.KwaiHttpDescriber<BlackTagSMSCodeLogin> requestSMSCodeLogin(String countryCode, String verifyCode) {
        BlackTagSMSCodeLoginRequest request = KwaiHttp.ins().create(BlackTagSMSCodeLoginRequest.class);
        KwaiHttp.KwaiHttpDescriber<BlackTagSMSCodeLogin> describer =
                request.blackTagSMSCodeLogin(DataUtil.getDeviceId(),
                        ConfigTask.getPassportSID(),
                        countryCode,
                        COUNTRY_CODE,
                        verifyCode);

        return describer;
    }

    /**
     * Stores the value as given, null included, and replaces the "" default that getOauthToken
     * otherwise returns.
     */
    public void setOauthToken(String mOauthToken) {
        this.mOauthToken = mOauthToken;
    }

    public void setServiceToken(String mServiceToken) {
        this.mServiceToken = mServiceToken;
    }
}
