/*
 * Holds the current game login in one shared instance and wraps the login HTTP requests. The login
 * lives in mGameLogin and is mirrored in PreferenceUtil. getCurrentGameLogin and
 * getCurrentLoginToken load it from preferences on first use, login and refreshToken write
 * successful responses back through cacheGameLogin, and loginOut clears memory, user info and the
 * channel's preferences. Logout, refresh and passport requests read the game id and tokens from
 * the cached login, so a login must be cached or loaded before they can work. The SMS, mobile code
 * and multi-user methods only build request describers and leave subscribing to the caller.
 */
package com.kwai.common.mock.login.model;

import android.util.Log;

import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttp.KwaiHttpDescriber;
import com.kwai.common.internal.net.KwaiHttp.KwaiHttpSubscriber;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.bean.LogoutBean;
import com.kwai.common.mock.login.bean.MobileCodeRequestResultBean;
import com.kwai.common.mock.login.bean.MobileTokenBean;
import com.kwai.common.mock.login.bean.PassportInfoBean;
import com.kwai.common.mock.login.request.KwaiLoginRequest;
import com.kwai.common.mock.login.request.LoginOutRequest;
import com.kwai.common.mock.login.request.MobileCodeRequest;
import com.kwai.common.mock.login.request.MultiUserTokenRequest;
import com.kwai.common.mock.login.request.PassportInfoRequest;
import com.kwai.common.mock.login.request.RefreshTokenRequest;
import com.kwai.common.mock.login.request.SmsCodeLoginRequest;
import com.kwai.common.mock.user.model.MockUserModel;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.PassportInfo;
import com.kwai.common.utils.PreferenceUtil;

public class MockLoginModel {

    /**
     * Current login, where null means not logged in as far as this instance knows. It is set by
     * cacheGameLogin or loaded lazily from preferences, cleared by loginOut, and changed in place
     * by refreshToken and requestPassportInfo.
     */
    private GameLoginBean mGameLogin;

    /**
     * Private, so the only instance is the one made by the holder class below.
     */
    private MockLoginModel(){

    }

    /**
     * Reads preferences only while nothing is held in memory, so after one successful load later
     * calls return that same object until loginOut nulls it. Returns null when neither memory nor
     * preferences has a login.
     */
    public GameLoginBean getCurrentGameLogin(){
        if(mGameLogin == null){
            mGameLogin = PreferenceUtil.getGameLogin();
        }
        return mGameLogin;
    }
    public static MockLoginModel getInstance(){
        return LoginModelHolder.INSTANCE;
    }

    /**
     * INSTANCE is built when this holder class is first loaded, which happens on the first
     * getInstance call; JVM class initialisation runs that creation once.
     */
    private static class LoginModelHolder {
        private static MockLoginModel INSTANCE = new MockLoginModel();
    }

    /**
     * Returns the refresh token, not the game token. It uses the same lazy load from preferences
     * as getCurrentGameLogin and returns an empty string instead of null when no login is found.
     */
    public String getCurrentLoginToken() {
        if (mGameLogin != null) {
            return mGameLogin.getRefresh_token();
        }
        GameLoginBean gameLogin = PreferenceUtil.getGameLogin();
        if(gameLogin!=null){
            mGameLogin = gameLogin;
            return mGameLogin.getRefresh_token();
        }
            return "";
    }

    /**
     * 缓存登录信息
     */
    private void cacheGameLogin(GameLoginBean gameLogin){
        // A null or unsuccessful response is ignored, so a bad reply never replaces a login that
        // is already cached.
        if(gameLogin!=null && gameLogin.isSuccess()){
            mGameLogin = gameLogin;
            PreferenceUtil.saveGameLogin(gameLogin);
        }

    }

    /**
     * 判断缓存中是否存在登录信息
     */
    public boolean isLogin() {
        // Looks at memory only, so a login that is in preferences but not yet loaded by
        // getCurrentGameLogin or getCurrentLoginToken counts as not logged in.
        return mGameLogin !=null;
    }

    public KwaiHttpDescriber<MobileTokenBean> smsCodeLogin(String countryCode, String phoneCode, String smsCode) {
        // Only builds the request; nothing is sent until the caller subscribes to the describer.
        return KwaiHttp.ins().create(SmsCodeLoginRequest.class).requestMobileToken("kuaishou.oauth", countryCode, phoneCode, smsCode, "true");
    }

    public KwaiHttpDescriber<MobileCodeRequestResultBean> requestMobileCode(String countryCode, String phoneCode) {
        return KwaiHttp.ins().create(MobileCodeRequest.class).requestMobileCode("kuaishou.oauth", "53", countryCode, phoneCode);
    }


    public KwaiHttpDescriber<MobileTokenBean> requestMultiUserSelectToken(String countryCode,
                                                                          String phone,
                                                                          String multiUserToken,
                                                                          String userId) {
        // Exchanges the multi-user token from an earlier SMS login, together with the chosen user
        // id, for a mobile token.
        return KwaiHttp.ins().create(MultiUserTokenRequest.class).requestMultiUserToken("kuaishou.oauth", countryCode, phone, multiUserToken,userId);
    }

    /**
     * The auth code from the web login page is sent as the request's code. The response is
     * cached before the callback runs, so the callback already sees the new login.
     */
    public void login(String channel, String appId, String authCode, LoginCallback loginCallback) {
        KwaiHttp.ins().create(KwaiLoginRequest.class).login(channel, appId, authCode).subscribe(new KwaiHttpSubscriber<GameLoginBean>() {
            @Override
            public void onResponse(GameLoginBean o) {
                // Runs before the null check below because cacheGameLogin itself skips null or
                // failed responses.
                cacheGameLogin(o);
                // The callback is optional; when it is null the response is still cached.
                if(loginCallback!=null){
                    if(o == null || !o.isSuccess()){
                        loginCallback.loginFailed("login failed");
                        return;
                    }
                    loginCallback.loginSuccess(o);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (loginCallback != null) {
                    loginCallback.loginFailed(Log.getStackTraceString(e));
                }
            }
        });
    }

    public KwaiHttpDescriber<LogoutBean> requestLoginOut() {
        // Returns null instead of a describer when no login is in memory, so callers must check
        // before subscribing. This only builds the server logout request; local state is cleared
        // separately by loginOut.
        if(mGameLogin == null){
            return null;
        }
        return KwaiHttp.ins().create(LoginOutRequest.class).logout(CommonConfig.getInstance().getAppId(),mGameLogin.getGame_id(),mGameLogin.getGame_token());
    }

    public void loginOut() {
        // Clears memory first, then user info, then the current channel's preferences. The
        // preference step is skipped when there is no application context, and the stored login
        // would then be loaded again by the next getCurrentGameLogin.
        mGameLogin = null;
        MockUserModel.getInstance().clearUserInfo();
        if(KwaiGameSDK.getApplicationContext()!=null) {
            PreferenceUtil.clear(KwaiGameSDK.getApplicationContext(),CommonConfig.getInstance().getChannel());
        }
    }

    public void refreshToken(LoginCallback loginCallback) {
        // Goes through getCurrentGameLogin so a login held only in preferences is loaded first;
        // getCurrentLoginToken then returns the refresh token of that same object.
        GameLoginBean gameLogin = getCurrentGameLogin();
        if (gameLogin == null) {
            if (loginCallback != null) {
                loginCallback.loginFailed("login not yet");
            }
            return;
        }
        KwaiHttp.ins().create(RefreshTokenRequest.class)
                .refreshToken(CommonConfig.getInstance().getAppId(),
                        gameLogin.getGame_id(),
                        getCurrentLoginToken())
                .subscribe(new KwaiHttpSubscriber<GameLoginBean>() {
                    @Override
                    public void onResponse(GameLoginBean o) {
                        if(o == null || !o.isSuccess()){
                            if(loginCallback!=null){
                                loginCallback.loginFailed("refresh token failed");
                            }
                            return;
                        }
                        // Only the game token and its sign are copied into the existing login, and
                        // the merged object is saved again. The refresh token and the other fields
                        // keep their values. The null check covers a loginOut that ran while the
                        // request was in flight.
                        if(mGameLogin!=null){
                            mGameLogin.setGame_token(o.getGame_token());
                            mGameLogin.setToken_sign(o.getToken_sign());
                            cacheGameLogin(mGameLogin);
                        }
                        if(loginCallback!=null){
                            // If loginOut ran during the request, the raw response is passed to
                            // the callback instead.
                            loginCallback.loginSuccess(mGameLogin !=null?mGameLogin :o);
                        }

                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    /**
     * Does nothing when no login is in memory. On success the passport fields are stored on the
     * login and also handed to KwaiUserDispatcher as a PassportInfo; request failures are ignored.
     */
    public void requestPassportInfo(final String uid) {
        if(mGameLogin == null){
            return;
        }
        KwaiHttp.ins().create(PassportInfoRequest.class).requestPassportInfo(mGameLogin.getGame_id(),
                getCurrentLoginToken(),
                CommonConfig.getInstance().getAppId(),
                uid).subscribe(new KwaiHttpSubscriber<PassportInfoBean>() {
            @Override
            public void onResponse(PassportInfoBean passportInfoBean) {
                if(passportInfoBean!=null && passportInfoBean.isSuccess() && mGameLogin!=null){
                    // mGameLogin is read again at response time. If loginOut ran in between, it is
                    // null and the result is dropped.
                    mGameLogin.setPassportInfoBean(passportInfoBean);
                    PassportInfo passportInfo = new PassportInfo();
                    passportInfo.setServiceToken(passportInfoBean.getService_token());
                    passportInfo.setSid(passportInfoBean.getSid());
                    passportInfo.setUserId(passportInfoBean.getUid());
                    KwaiUserDispatcher.getInstance().setPassportInfo(passportInfo);
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Receives the results of login and refreshToken. loginFailed gets either a short message or a
     * stack trace string.
     */
    public interface LoginCallback {

        void loginSuccess(GameLoginBean gameLoginBean);

        void loginFailed(String message);
    }
}
