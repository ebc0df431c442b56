/*
 * Implements the user plugin contracts by routing login, switch-login and logout to KwaiMockLogin
 * and certification checks to KwaiMockCertification. Account-center requests go to the router and
 * user-info requests go to MockUserModel. Anything that needs an identity reads the current
 * GameLoginBean from MockLoginModel, and it does nothing or reports an error when that bean is
 * null. Many of the remaining members only log their name or do nothing, and every boolean method
 * here returns false.
 */
package com.kwai.common.mock;

import android.app.Activity;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.mock.certification.KwaiMockCertification;
import com.kwai.common.mock.login.KwaiMockLogin;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.mock.user.model.MockUserModel;
import com.kwai.common.plugins.interfaces.IUser;
import com.kwai.common.plugins.interfaces.IUserV2;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInExtendListener;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.User;
import com.kwai.common.user.UserType;
import com.kwai.common.user.account.AccountModel;

public class KwaiMockUser implements IUser, IUserV2 {

    private static final String TAG = "KwaiMockUser";

    @Override
    public boolean refreshToken(AllInUserListener userListener) {
        // The refresh starts without ever using userListener, and the method returns false without
        // waiting for the refresh to finish.
        KwaiMockLogin.getInstance().refreshToken();
        return false;
    }

    @Override
    public boolean bind() {
        // With no registered listener, the method returns without reading the login state;
        // otherwise it answers only through that listener, never through its return value.
        AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        if (listener != null) {
            GameLoginBean login = MockLoginModel.getInstance().getCurrentGameLogin();
            if (login != null) {
                // The account carries the game id and token of the current login; for example, a
                // login with id A and token T yields sdkUserId A and sdkToken T.
                AccountModel accountModel = new AccountModel();
                accountModel.setSdkUserId(login.getGame_id());
                accountModel.setSdkToken(login.getGame_token());
                listener.onSuccess(accountModel);
            } else {
                listener.onError(-1, "清先登录");
            }
        }
        return false;
    }

    @Override
    public boolean bind(UserType.Login login) {
        Flog.d(TAG, "bind");
        return false;
    }

    @Override
    public void login() {
        // If the lifecycle manager holds no activity, the request is dropped with no callback;
        // both switchLogin overloads below behave the same way and ignore any channel argument.
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity != null) {
            KwaiMockLogin.getInstance().login(activity);
        }
    }


    @Override
    public boolean login(AllInUserListener userListener, UserType.Login channel, boolean autologin) {
        Flog.d(TAG, "login");
        return false;
    }

    @Override
    public void logoff() {
        KwaiMockLogin.getInstance().loginOut();
    }

    @Override
    public void queryAntiAddiction() {
        // Passing true here and false in realNameRegister is the only difference between the two
        // entry points.
        KwaiMockCertification.getInstance().checkCertify(true);

    }

    @Override
    public void realNameRegister() {
        KwaiMockCertification.getInstance().checkCertify(false);
    }

    @Override
    public void reportExtraData(ReportModel reportModel) {
        Flog.d(TAG, "reportExtraData");
    }

    @Override
    public boolean isSupportLoginWithoutUi(UserType.Login channel) {
        Flog.d(TAG, "isSupportLoginWithoutUi");
        return false;
    }

    @Override
    public void switchLogin(UserType.Login channel) {
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity != null) {
            KwaiMockLogin.getInstance().login(activity);
        }
    }

    @Override
    public void switchLogin() {
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity != null) {
            KwaiMockLogin.getInstance().login(activity);
        }
    }

    @Override
    public void showAccountCenter(Activity activity) {
        GameLoginBean login = MockLoginModel.getInstance().getCurrentGameLogin();
        // Without a current login, no page opens and nothing is reported back.
        if (login == null) {
            return;
        }
        KwaiRouter.RouterOperator operator = KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB);
        if (operator != null) {
            // The URL embeds the app id plus the login's game id and token, and the user-center
            // address depends on the config's change flag; 1003 is passed as the request code for
            // this page.
            operator
                    .with("extra_need_show_title", true)
                    .with("extra_title", "用户中心")
                    .with("extra_url", KwaiGameConstant.getGameRedirectUrl(CommonConfig.getInstance().getAppId(),
                            login.getGame_id(),
                            login.getGame_token(),
                            KwaiGameConstant.getUserCenterUrl(CommonConfig.getInstance().getHasChange())))
                    .with("extra_request_code", 1003)
                    .request();
        }
    }

    @Override
    public void queryUserInfo(AllInUserInfoListener infoUserListener) {
        GameLoginBean login = MockLoginModel.getInstance().getCurrentGameLogin();
        if (login == null) {
            return;
        }
        MockUserModel.getInstance().requestUserInfo(login.getGame_id(), login.getGame_token(), new MockUserModel.UserInfoCallback() {
            @Override
            public void handleUserInfo(User user) {
                // Only a non-null user that reports success reaches the listener. Failures and the
                // empty exception callback below produce no result, and a missing login returns
                // before any request is made.
                if (user != null && user.isSuccess()) {
                    infoUserListener.onResult(user);
                }
            }

            @Override
            public void exception(String message) {

            }
        });
    }

    @Override
    public void gameExtend(String s, String s1, String s2, AllInExtendListener allInExtendListener) {
        Flog.d(TAG, "gameExtend");
    }

    @Override
    public void reportGameConsumption(double v) {

    }

    @Override
    public void showFloat(Activity activity) {
        Flog.d(TAG, "showFloat");
    }

    @Override
    public void hideFloat(Activity activity) {
        Flog.d(TAG, "hideFloat");
    }

    @Override
    public void closeFloat() {
        Flog.d(TAG, "closeFloat");
    }
}
