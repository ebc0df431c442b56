/*
 * Drives the mock phone login flow between the view and MockLoginModel. The view calls
 * requestMobileCode and then smsCodeLogin. The mobile token from that step, or from
 * multiUserSelect when the number has several accounts, goes to showH5Login, which opens the web
 * login page with the token in a cookie and turns the code the page returns into a game login. If
 * the login needs certification, that step runs first. Then dispatchLoginResult reports the
 * account to KwaiUserDispatcher, and showWelcome loads user info, shows a welcome and requests
 * passport info. Errors go to the dispatcher listener with code -1, some with a toast as well.
 */
package com.kwai.common.mock.login.presenter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.CertificationInfo;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp.KwaiHttpSubscriber;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.mock.certification.KwaiMockCertification;
import com.kwai.common.mock.login.IKwaiMockLogin;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.bean.MobileCodeRequestResultBean;
import com.kwai.common.mock.login.bean.MobileTokenBean;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.mock.user.model.MockUserModel;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.User;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.utils.DeviceUtil;

public class MockLoginPresenter {
    private static final String TAG = "MockLoginPresenter";

    /**
     * Every request in this class uses this country code; the view supplies only the phone number.
     */
    private static final String DEFAULT_COUNTRY_CODE = "+86";

    /**
     * The response callbacks call this view, so it must be non-null for the account picker and
     * welcome steps.
     */
    private IKwaiMockLogin mIKwaiMockLogin;
    public MockLoginPresenter(IKwaiMockLogin kwaiMockLogin){
        this.mIKwaiMockLogin = kwaiMockLogin;
    }


    public void requestMobileCode(String phoneCode) {
        // The activity is taken before the request is sent, so the toasts in the callbacks use the
        // activity that was last active when the request started.
        final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        MockLoginModel.getInstance().requestMobileCode(DEFAULT_COUNTRY_CODE,phoneCode).subscribe(new KwaiHttpSubscriber<MobileCodeRequestResultBean>() {
            @Override
            public void onResponse(MobileCodeRequestResultBean mobileCodeRequestResultBean) {
                // Only success shows a toast; a response that arrives but is not successful shows
                // nothing and reports no error.
                if(mobileCodeRequestResultBean.isSuccess()){
                    ToastManager.showToast(activity, "请求验证码成功");
                }
            }

            @Override
            public void onFailure(Exception e) {
                ToastManager.showToast(activity, "请求验证码失败");
                KwaiUserDispatcher.getInstance().getListener().onError(-1, Log.getStackTraceString(e));
            }
        });
    }

    public void smsCodeLogin(String phoneCode, String smsCode) {
        // The activity is taken up front for the failure toast, as in requestMobileCode.
        final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        MockLoginModel.getInstance().smsCodeLogin(DEFAULT_COUNTRY_CODE,phoneCode,smsCode).subscribe(new KwaiHttpSubscriber<MobileTokenBean>() {
            @Override
            public void onResponse(MobileTokenBean mobileTokenBean) {

                if(mobileTokenBean !=null){
                    // A multi-user response is checked before isSuccess. The view shows the
                    // account list, and the user's choice comes back through multiUserSelect. A
                    // response that is neither multi-user nor successful is dropped without a
                    // message.
                    if(mobileTokenBean.isMultiUser()){//手机号关联多个账号
                        mIKwaiMockLogin.showMultiUserSelect(mobileTokenBean.getUserInfos(),mobileTokenBean.getPhone(),mobileTokenBean.getMultiUserToken());
                    }else if(mobileTokenBean.isSuccess()){

                        showH5Login(mobileTokenBean);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                ToastManager.showToast(activity, "验证码登录失败");
                KwaiUserDispatcher.getInstance().getListener().onError(-1, Log.getStackTraceString(e));
            }
        });
    }

    private void showH5Login(MobileTokenBean mobileTokenBean) {
        // A live activity is needed for the device id and for opening the page; without one the
        // method returns quietly.
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if(mobileTokenBean == null || activity == null ){
            return;
        }
        // Builds name=value pairs joined by ';' with no spaces, for example
        // kuaishou.oauth_st=<st>;userId=<id>;did=<device id>.
        StringBuilder cookie = new StringBuilder();
        cookie.append("kuaishou.oauth_st=").append(mobileTokenBean.get_st());
        cookie.append(";");
        cookie.append("userId=").append(mobileTokenBean.getUserId());
        cookie.append(";");
        cookie.append("did=").append(DeviceUtil.getDeviceId(activity));
        // The router opens the web login page, and handleResponse receives the page's result
        // string. That string is parsed as a URI whose code query parameter is the auth code.
        KwaiRouter.getInstance()
                .get(KwaiRouterCatalog.VIEW_H5_LOGIN)
                .with("extra_url", KwaiGameConstant.getWebLoginUrl(CommonConfig.getInstance().getAppId(), "code","1234",CommonConfig.getInstance().getLoginScope(),ActivityLifeCycleManager.getInstance().getLastActivity()))
                .with("extra_request_code",1000)//登录requestCode写死为1000
                .with("extra_cookie", cookie.toString())
                .with("extra_is_authorization_h5_page",true)
                .request(new KwaiRouter.RouterResponse() {
                    @Override
                    public void handleResponse(String result) {
                        // Exceptions from parsing or from starting the login are only logged; the
                        // listener gets no error for them.
                        try {
                            Uri uri = Uri.parse(result);
                            String code = uri.getQueryParameter("code");
                            uri.getQueryParameter("state");
                            // A result with no code ends the flow with no callback and no error.
                            if (TextUtils.isEmpty(code)) {
                                return;
                            }
                            // The fixed channel "ks" and the configured app id are sent with the
                            // code to the game login request.
                            MockLoginModel.getInstance().login("ks", CommonConfig.getInstance().getAppId(), code, new MockLoginModel.LoginCallback() {
                                @Override
                                public void loginSuccess(GameLoginBean gameLoginBean) {

                                    GameLoginResponse loginResponse = new GameLoginResponse();
                                    GameToken gameToken = new GameToken(gameLoginBean.getGame_id(),
                                            gameLoginBean.getGame_token(),
                                            gameLoginBean.getToken_sign(),
                                            false,
                                            false,
                                            false);
                                    // Addiction and certification data are optional in the
                                    // response; each is copied field by field into the SDK info
                                    // objects only when present.
                                    if (gameLoginBean.getAddiction() != null) {
                                        AddictionInfo addictionInfo = new AddictionInfo();
                                        addictionInfo.setAnonymous(gameLoginBean.getAddiction().isAnonymous());
                                        addictionInfo.setCanClose(gameLoginBean.getAddiction().isCanClose());
                                        addictionInfo.setMessage(gameLoginBean.getAddiction().getMessage());
                                        addictionInfo.setRemindStatus(gameLoginBean.getAddiction().getRemind_status());
                                        addictionInfo.setStatus(gameLoginBean.getAddiction().getStatus());
                                        gameToken.setAddictionInfo(addictionInfo);
                                    }
                                    if (gameLoginBean.getCertification() != null) {
                                        GameLoginBean.CertificationBean loginCertifyInfo = gameLoginBean.getCertification();
                                        CertificationInfo certificationInfo = new CertificationInfo();
                                        certificationInfo.setCanClose(loginCertifyInfo.isCanClose());
                                        certificationInfo.setMessage(loginCertifyInfo.getMessage());
                                        certificationInfo.setCertificate(loginCertifyInfo.isCertificate());
                                        gameToken.setCertificationInfo(certificationInfo);
                                    }
                                    loginResponse.setGameToken(gameToken);
                                    loginResponse.setErrorCode(1);
                                    loginResponse.setSwitchAccount(false);
                                    loginResponse.setCommand("kwai.localtoken.login");
                                    // getCertificationInfo is only set when the response has
                                    // certification data; without it no certification is needed.
                                    if (gameToken.getCertificationInfo() != null
                                            && gameToken.getCertificationInfo().isCertificate()) {
                                        // The login is reported only after certification succeeds,
                                        // and jump2Certify then dispatches and shows the welcome
                                        // itself.
                                        jump2Certify(gameLoginBean);
                                    } else {
                                        dispatchLoginResult(gameLoginBean);
                                        showWelcome(gameLoginBean.getGame_id(), gameLoginBean.getGame_token());
                                    }
                                }

                                @Override
                                public void loginFailed(String error) {
                                    // The message is the model's text: either "login failed" or a
                                    // stack trace.
                                    KwaiUserDispatcher.getInstance().getListener().onError(-1, error);
                                }
                            });
                        } catch (Exception ex) {
                            Log.e(TAG, Log.getStackTraceString(ex));
                        }
                    }

                });
    }

    /**
     * Reports the login twice. First a GameToken goes to handleGameToken; unlike the one built in
     * showH5Login, it carries the new-user flag. Then an AccountModel with id, token and sign goes
     * to the listener's onSuccess.
     */
    public void dispatchLoginResult(GameLoginBean gameLoginBean) {
        AccountModel account = new AccountModel();
        account.setSdkUserId(gameLoginBean.getGame_id());
        account.setSdkToken(gameLoginBean.getGame_token());
        account.setSdkTokenSign(gameLoginBean.getToken_sign());
        GameToken gameToken = new GameToken(gameLoginBean.getGame_id(), gameLoginBean.getGame_token(), gameLoginBean.getToken_sign(), false, false, false, gameLoginBean.isNew_user());
        KwaiUserDispatcher.getInstance().handleGameToken(gameToken);
        KwaiUserDispatcher.getInstance().getListener().onSuccess(account);
    }

    private void jump2Certify(final GameLoginBean gameLoginBean) {
        // A certification failure ends the flow with a toast and error -1. A success continues the
        // same way as the branch with no certification.
        KwaiMockCertification.getInstance().showCertification(gameLoginBean.getGame_id(), gameLoginBean.getGame_token(), new KwaiMockCertification.CertifyResultHandler() {
            @Override
            public void onFailure(int errCode, String error) {
                ToastManager.showToast(ActivityLifeCycleManager.getInstance().getLastActivity(),"实名认证错误");
                KwaiUserDispatcher.getInstance().getListener().onError(-1, error);
            }

            @Override
            public void onSuccess() {
                dispatchLoginResult(gameLoginBean);
                showWelcome(gameLoginBean.getGame_id(), gameLoginBean.getGame_token());
            }
        });
    }

    private void showWelcome(String gameId, String gameToken) {
        // Loads the user with the game id and game token, not the refresh token. Passport info is
        // requested only after user info succeeds, with the numeric uid turned into a string. An
        // unsuccessful user response shows nothing and reports no error.
        MockUserModel.getInstance().requestUserInfo(gameId, gameToken, new MockUserModel.UserInfoCallback() {
            @Override
            public void handleUserInfo(User user) {
                if(user!=null && user.isSuccess()){
                    mIKwaiMockLogin.showWelcome(user.getUser_name());
                    MockLoginModel.getInstance().requestPassportInfo(String.valueOf(user.getUid()));//拉取passport信息
                }
            }

            @Override
            public void exception(String errorMsg) {
                // Exceptions from the user info request reach the listener as error -1 with their
                // message.
                KwaiUserDispatcher.getInstance().getListener().onError(-1, errorMsg);
            }
        });

    }


    /**
     * Only a successful response goes to showH5Login; any other response reports error -1.
     */
    public void multiUserSelect(String phone,String multiUserToken,String userId) {
        // The phone and multi-user token are the values that showMultiUserSelect received from the
        // SMS login response, and userId is the account the user picked.
        MockLoginModel.getInstance().requestMultiUserSelectToken(DEFAULT_COUNTRY_CODE,phone,multiUserToken,userId).subscribe(new KwaiHttpSubscriber<MobileTokenBean>() {
            @Override
            public void onResponse(MobileTokenBean mobileTokenBean) {
                if (mobileTokenBean != null && mobileTokenBean.isSuccess()) {
                    showH5Login(mobileTokenBean);
                } else {
                    KwaiUserDispatcher.getInstance().getListener().onError(-1, "multi user select token request failed");
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure reports the stack trace with code -1 and, unlike the SMS path,
                // shows no toast.
                KwaiUserDispatcher.getInstance().getListener().onError(-1, Log.getStackTraceString(e));
            }
        });
    }


}
