/*
 * Keeps the signed-in user's session in one shared instance and routes account operations (login,
 * logoff, account switch, bind, float window, real-name checks, extra-data reports) to the IUser
 * plugin returned by getPlugin(). Each routed call first asks isSupport, which delegates to
 * isMethodSupport, and most supported calls are posted to the UI thread through
 * ThreadUtil.executeUI. Unsupported calls usually report code 1004 to userListener, or to the
 * global SDK listener when none is stored. The instance holds the current GameToken, User,
 * PassportInfo, login status and success flag, plus the listener most recently set by login,
 * logoff or refreshToken, which other methods reuse for error reporting. Login may first open a
 * permission request activity and park a retry runnable, which onRequestPermissionsResult
 * re-posts. In parasitic-game mode, the host token is exchanged over HTTP instead of calling the
 * plugin's login.
 */
package com.kwai.common.plugins.router;

import android.Manifest;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.antiaddict.CertificationInfo;
import com.kwai.common.internal.AllInImeiPermissionRequestActivity;
import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.GamePurchaseEvent;
import com.kwai.common.internal.event.event.LogoutEvent;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.internal.upgrade.UpdateManager;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.request.KwaiLoginRequest;
import com.kwai.common.plugins.IUserImpl;
import com.kwai.common.plugins.interfaces.IPlugins;
import com.kwai.common.plugins.interfaces.IUser;
import com.kwai.common.plugins.interfaces.IUserV2;
import com.kwai.common.user.AllInExtendListener;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.PassportInfo;
import com.kwai.common.user.User;
import com.kwai.common.user.UserInfoManager;
import com.kwai.common.user.UserType;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.login.model.BlackTagLoginToken;
import com.kwai.common.user.login.model.LoginStatusType;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.MultiGame;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Error codes seen here: 1004 means the plugin does not support the method, 2011 means switchLogin
 * was called before login, 1023 means the host game has no token, and -1000 means the parasitic
 * token exchange failed.
 */
public class KwaiUserDispatcher extends KwaiBaseDispatcher<IUser> implements IPlugins, IUserV2 {

    private static final String TAG = "User";

    /**
     * Created eagerly when the class loads, so every caller shares this object and all of its
     * session fields.
     */
    private static KwaiUserDispatcher sInstance = new KwaiUserDispatcher();

    /**
     * Starts as NONE_LOGIN and is set to LOGINING right before the plugin's login runs; other
     * values arrive only through setLoginStatusType.
     */
    private LoginStatusType loginStatusType = LoginStatusType.NONE_LOGIN;

    /**
     * Retry created by login while permissions are being requested; it clears itself when it runs,
     * and onRequestPermissionsResult re-posts it only while it is non-null.
     */
    private Runnable mPendingRunnable = null;

    /**
     * Static count of permission-request rounds still waiting for a retry. Each request adds one
     * and each retry subtracts one. If retries never come, calls 1 to 3 each raise it (0→1→2→3),
     * the third also logs an exception, and the fourth call skips the permission branch.
     */
    private static int mLoginTime = 0;

    /**
     * Replaced with a fresh User on logoff instead of null, so getUserInfo returns null only if
     * handleUserInfo was given null.
     */
    private User mUser = new User();

    private PassportInfo mPassportInfo = new PassportInfo();

    /**
     * Shared by login, logoff, refreshToken and the parasitic exchange; many methods fall back to
     * the global SDK listener when it is null.
     */
    private AllInUserListener userListener;

    /**
     * Null means no one is logged in: getGameId and getGameToken then return "", isNewUser returns
     * false, and switchLogin refuses to run.
     */
    private GameToken mGameToken;

    private String mGameUserId = "";

    private AllInRealNameListener realNameListener;

    private boolean mLoginSuccess = false;

    /**
     * Loaded lazily from preferences by getBlackTagToken, and written to both memory and
     * preferences by cacheBlackTagToken.
     */
    private BlackTagLoginToken mBlackTokenToken;

    /**
     * Set only by a supported reportExtraData call; getGameRoleLevel reports "0" until then.
     */
    private String mGameRoleLevel;

    public static KwaiUserDispatcher getInstance() {
        return sInstance;
    }

    /**
     * 是否寄生应用登录
     */
    private boolean isParasiticGameLogin() {
        // True only when MultiGame reports a parasitic game and the channel is anything other than
        // "ks", compared without case.
        return MultiGame.getInstance().isInParasiticGame() && !"ks".equalsIgnoreCase(DataUtil.getChannel());
    }

    /**
     * 寄生应用登录
     */
    private void parasiticGameLogin() {
        // Exchanges the host game's id and token, together with the parasitic app id, for a token
        // of the parasitic game.
        Flog.d(TAG, "parasiticGameLogin start......");
        // The exchange needs the host login; without a stored GameToken the listener gets code
        // 1023 and no request is sent.
        if (getInstance().getLoginGameToken() == null) {
            callLoginErrorHostGameNotLogin();
            return;
        }
        // On failure the exception is logged and userListener is told through onError.
        KwaiHttp.ins().create(KwaiLoginRequest.class).login("pack_token_conv", MultiGame.getInstance().getCurrentParasiticAppId()
                , getInstance().getGameId(), getInstance().getGameToken())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<GameLoginBean>() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        Flog.d(TAG, "onFailure: " + e.getMessage());
                        if (userListener != null) {
                            userListener.onError(-1000, "token conversion failed " + e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(GameLoginBean loginResponseBean) {
                        // 缓存寄生游戏的 token
                        GameToken loginToken = new GameToken(loginResponseBean.getGame_id(),
                                loginResponseBean.getGame_token(),
                                loginResponseBean.getToken_sign(),
                                false,
                                false,
                                false,
                                loginResponseBean.isNew_user());
                        // Certification data is copied only when the response carries it;
                        // otherwise the cached token has no CertificationInfo.
                        GameLoginBean.CertificationBean certification = loginResponseBean.getCertification();
                        if (certification != null) {
                            CertificationInfo info = new CertificationInfo();
                            info.setCanClose(certification.isCanClose());
                            info.setMessage(certification.getMessage());
                            info.setCertificate(certification.isCertificate());
                            info.setRemind(certification.isRemind());
                            loginToken.setCertificationInfo(info);
                        }
                        loginToken.setUid(loginResponseBean.getUid());
                        // Cached in MultiGame before the listener is told, so queryUserInfo in
                        // parasitic mode reads this converted token.
                        MultiGame.getInstance().cacheParasiticGameToken(loginToken);

                        GameLoginResponse loginResponse = new GameLoginResponse();
                        loginResponse.setErrorCode(loginResponseBean.getResult());
                        loginResponse.setErrorMsg(loginResponseBean.getErrorMsg());
                        loginResponse.setGameToken(loginToken);
                        loginResponse.setSwitchAccount(false);
                        loginResponse.setCommand("kwai.localtoken.login");

                        // The account handed to the game is built from the converted token. The
                        // full token JSON is attached only when KwaiGameConstant.DEBUG is set.
                        AccountModel accountModel = new AccountModel();
                        accountModel.setSdkUserId(loginToken.getGameId());
                        accountModel.setSdkToken(loginToken.getGameToken());
                        accountModel.setSdkTokenSign(loginToken.getTokenSign());
                        accountModel.setNewUser(loginToken.isNewUser());
                        if (KwaiGameConstant.DEBUG) {
                            accountModel.setExtension(loginToken.toJSON());
                        }
                        // onSuccess is delivered only if a listener is stored at response time.
                        if (userListener != null) {
                            userListener.onSuccess(accountModel);
                        }
                    }
                });
    }

    public String getGameRoleLevel() {
        // Both null and "" map to "0".
        return TextUtils.isEmpty(mGameRoleLevel) ? "0" : mGameRoleLevel;
    }

    public String getGameId() {
        // Returns "" rather than null when no one is logged in; getGameToken below does the same.
        return mGameToken == null ? "" : mGameToken.getGameId();
    }

    public String getGameToken() {
        return mGameToken == null ? "" : mGameToken.getGameToken();
    }

    public void setLoginStatusType(LoginStatusType loginStatusType) {
        this.loginStatusType = loginStatusType;
    }

    public LoginStatusType getLoginStatusType() {
        return loginStatusType;
    }

    public void handleUserInfo(User userInfo) {
        // Replaces the user object outright with no null check.
        mUser = userInfo;
    }

    public User getUserInfo() {
        return mUser;
    }

    public PassportInfo getPassportInfo() {
        return mPassportInfo;
    }

    public void setPassportInfo(PassportInfo mPassportInfo) {
        this.mPassportInfo = mPassportInfo;
    }

    /*
     * 登录用户信息交给 GameToken
     * @param gameToken
     */
    public void handleGameToken(GameToken gameToken) {
        mGameToken = gameToken;
    }

    public GameToken getLoginGameToken() {
        return mGameToken;
    }

    public String getGameUserId() {
        return mGameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.mGameUserId = gameUserId;
    }

    public AllInUserListener getListener() {
        return userListener;
    }

    public AllInRealNameListener getRealNameListener() {
        return realNameListener;
    }

    public void registerRealNameListener(AllInRealNameListener listener) {
        realNameListener = listener;
    }

    /**
     * Used by parasiticGameLogin when no host token exists; silent if no listener is stored.
     */
    public void callLoginErrorHostGameNotLogin() {
        if (userListener != null) {
            userListener.onError(1023, "host game need login");
        }
    }

    /**
     * 清除登录信息并触发 TaskDespatchManager 的 Logoff 事件
     */
    public void cleanUserInfoWhenLogoff() {
        // Clears the token and the other session fields before TaskDespatchManager is told about
        // the logoff, so its handlers see a logged-out state.
        mGameToken = null;
        logoff();
        TaskDespatchManager.onLogoff();
    }

    // region 接口 queryAntiAddiction
    public void queryAntiAddiction(AllInRealNameListener listener) {
        // Stored before the support check so the plugin can later reach it through
        // getRealNameListener, and so the unsupported error goes to it when non-null.
        realNameListener = listener;
        if (isSupport("queryAntiAddiction")) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    getPlugin().queryAntiAddiction();
                }
            });
        } else {
            if (realNameListener != null) {
                realNameListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }

    }
    // endregion 接口 queryAntiAddiction

    // region 接口 realNameRegister
    public void realNameRegister(AllInRealNameListener listener) {
        // Same flow as queryAntiAddiction: store the listener, then either post the plugin call or
        // report 1004.
        realNameListener = listener;
        if (isSupport("realNameRegister")) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    getPlugin().realNameRegister();
                }
            });
        } else {
            if (realNameListener != null) {
                realNameListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }
    // endregion 接口 realNameRegister

    // region 接口 reportExtraData
    public void reportExtraData(final ReportModel reportModel) {
        if (isSupport("reportExtraData")) {
            // The role level is recorded only when the plugin supports the call, before the report
            // is posted.
            mGameRoleLevel = reportModel.getRoleLevel();
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    getPlugin().reportExtraData(reportModel);
                }
            });
        } else {
            // This error always goes to the global listener, never to userListener.
            GlobalData.getAllInSdkListener().onError(1004, "This method 'reportExtraData' does not support");
        }
    }
    // endregion 接口 reportExtraData

    // region 接口 logoff
    public void logoff(AllInUserListener listener) {
        // A null argument keeps the previously stored listener rather than clearing it.
        if (listener != null) {
            userListener = listener;
        }
        if (isSupport("logoff")) {
            // The plugin is read on the calling thread and captured for the UI-thread task.
            final IUser iUser = getPlugin();
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    iUser.logoff();
                }
            });
        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004,
                        "This method does not support");
            }
        }
        // The logout event and the user reset happen whether or not the plugin supports logoff.
        // This overload does not clear mGameToken or mPassportInfo; the no-argument logoff does.
        KwaiEventCenter.getInstance().post(LogoutEvent.class).logout();
        mUser = new User();
    }

    /**
     * Resets only local session state; it neither calls the plugin nor posts a LogoutEvent.
     */
    public void logoff() {
        mGameToken = null;
        mUser = new User();
        mPassportInfo = new PassportInfo();
        mLoginSuccess = false;
    }
    // endregion 接口 logoff

    public boolean isMethodSupport(String methodName) {
        // No plugin means nothing is supported.
        IUser iUser = getPlugin();
        if (iUser == null) {
            return false;
        }
        // An empty or null method name counts as supported.
        if (TextUtils.isEmpty(methodName)) {
            return true;
        }
        // Only IUserImpl plugins are asked per method; any other IUser is treated as supporting
        // every method.
        if (iUser instanceof IUserImpl) {
            return ((IUserImpl) iUser).isMethodSupport(methodName);
        }
        return true;
    }

    // region 接口 switchLogin
    public void switchLogin() {
        if (isSupport("switchLogin")) {
            // A supported switch still needs a logged-in game id; otherwise code 2011 is reported
            // instead of 1004.
            if (NoneUtil.isValidString(getGameId())) {
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        getPlugin().switchLogin();
                    }
                });
            } else {
                if (userListener != null) {
                    userListener.onError(2011, "need login first");
                } else {
                    GlobalData.getAllInSdkListener().onError(2011, "need login first");
                }
            }
        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }
    // endregion 接口 switchLogin

    // region 接口 queryUserInfo
    @Override
    public void queryUserInfo(final AllInUserInfoListener infoUserListener) {
        Flog.d("KwaiUserDispatcher", "call queryUserInfo:");
        // A null listener is ignored without any report.
        if (infoUserListener == null) {
            return;
        }
        // Runs on AsyncTask's shared background executor because UserInfoManager.queryUserInfo
        // returns its result directly. The empty-User answers below are delivered on this
        // background thread; only the queried user is posted to the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String gameId = "";
                String gameToken = "";
                // In parasitic mode the MultiGame cached token is read; if it is absent, both
                // strings stay "" and the emptiness check below returns an empty User.
                if (MultiGame.getInstance().isInParasiticGame()) {
                    if (MultiGame.getInstance().getParasiticGameToken() != null) {
                        gameId = MultiGame.getInstance().getParasiticGameToken().getGameId();
                    }
                    if (MultiGame.getInstance().getParasiticGameToken() != null) {
                        gameToken = MultiGame.getInstance().getParasiticGameToken().getGameToken();
                    }
                } else {
                    if (mGameToken == null) {
                        Flog.e(TAG, "current mGameToken is empty!");
                        infoUserListener.onResult(new User());
                        return;
                    }
                    gameId = mGameToken.getGameId();
                    gameToken = mGameToken.getGameToken();
                }
                if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
                    Flog.e(TAG, "current gameId or gameToken is empty!");
                    infoUserListener.onResult(new User());
                    return;
                }
                final User user = UserInfoManager.queryUserInfo(gameId, gameToken);
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        infoUserListener.onResult(user);
                    }
                });
            }
        });
    }
    // endregion 接口 queryUserInfo


    // region 接口 bind
    @Override
    public boolean bind() {
        // Unlike bind(loginType), this returns false with no error callback when the plugin does
        // not support bind or is not an IUserV2.
        final IUser iUser = getPlugin();
        if (isSupport("bind") && iUser instanceof IUserV2) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) iUser).bind();
                }
            });

            return true;
        }

        return false;
    }
    // endregion 接口 bind

    // region 接口 showAccountCenter
    public void showAccountCenter(final Activity activity) {
        // The plugin is captured before the support check; it is used only when the check passes.
        final IUser iUser = getPlugin();
        if (isSupport("showAccountCenter")) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    iUser.showAccountCenter(activity);
                }
            });
        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }

    }
    // endregion 接口 showAccountCenter

    // region 接口 showFloat
    public void showFloat(final Activity activity) {
        if (isSupport("showFloat")) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    getPlugin().showFloat(activity);
                }
            });
        } else {

            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }
    // endregion 接口 showFloat

    // region 接口 hideFloat
    public void hideFloat(final Activity activity) {
        if (isSupport("hideFloat")) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    getPlugin().hideFloat(activity);
                }
            });
        } else {

            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }

    }
    // endregion 接口 hideFloat

    public void loginSuccess() {
        // Set by external callers; only the no-argument logoff clears it.
        mLoginSuccess = true;
    }

    public boolean isLoginSuccess() {
        return mLoginSuccess;
    }

    /**
     * 黑标登录缓存token
     */
    public void cacheBlackTagToken(BlackTagLoginToken blackTagLoginToken) {
        this.mBlackTokenToken = blackTagLoginToken;
        // Written to preferences under the main activity as well as kept in memory.
        PreferenceUtil.saveBlackTagToken(GlobalData.getMainActivity(), mBlackTokenToken);
    }

    public BlackTagLoginToken getBlackTagToken() {
        // A null from preferences leaves the field null, so the next call reads preferences again.
        if (mBlackTokenToken == null) {
            mBlackTokenToken = PreferenceUtil.getBlackTagToken(GlobalData.getMainActivity());
        }
        return mBlackTokenToken;
    }


    @Override
    public boolean isSupport(String command) {
        return isMethodSupport(command);
    }


    @Override
    public boolean refreshToken(AllInUserListener listener) {
        // The listener is stored even when refresh is unsupported, and then false is returned
        // without an error callback.
        this.userListener = listener;
        final IUser iUser = getPlugin();
        if (isSupport("REFRESH_TOKEN") && iUser instanceof IUserV2) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) iUser).refreshToken(listener);
                }
            });

            return true;
        }

        return false;
    }


    public boolean isNewUser() {
        // False when no token is stored.
        return mGameToken != null && mGameToken.isNewUser();
    }

    @Override
    public void reportGameConsumption(double amount) {
        Flog.d("KwaiUserDispatcher", "call reportGameConsumption:");
        // Posted straight to the event center without a support check.
        KwaiEventCenter.getInstance().post(GamePurchaseEvent.class).gameConsumption(amount);
    }

    @Override
    public boolean bind(final UserType.Login loginType) {
        final IUser iUser = getPlugin();
        // Needs "bind_v2" support and an IUserV2 plugin; when either is missing, it reports 1004
        // and returns false.
        if (isSupport("bind_v2") && iUser instanceof IUserV2) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) iUser).bind(loginType);
                }
            });

            return true;
        }

        if (userListener != null) {
            userListener.onError(1004, "This method does not support");
        } else {
            GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
        }

        return false;
    }

    @Override
    public void switchLogin(final UserType.Login loginType) {
        final IUser iUser = getPlugin();
        // The typed switch needs "SWITCH_ACCOUNT" support and an IUserV2 plugin, and it skips the
        // logged-in check that the untyped switchLogin makes.
        if (isSupport("SWITCH_ACCOUNT") && iUser instanceof IUserV2) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) iUser).switchLogin(loginType);
                }
            });
        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    @Override
    public void closeFloat() {
        final IUser iUser = getPlugin();
        // When unsupported, the call is dropped without any error callback.
        if (isSupport("close_float") && iUser instanceof IUserV2) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) iUser).closeFloat();
                }
            });
        }

    }

    @Override
    public void gameExtend(final String cmd, final String version, final String cpParam, final AllInExtendListener listener) {
        Flog.d("KwaiUserDispatcher", "call gameExtend:");
        final IUser iUser = getPlugin();
        if (isSupport("GAME_EXTEND") && iUser instanceof IUserV2) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) iUser).gameExtend(cmd, version, cpParam, listener);
                }
            });
        } else {
            // Errors go only to the global listener, not to the listener passed in.
            GlobalData.getAllInSdkListener().onError(1004, "This method 'gameExtend' does not support");
        }
    }

    @Override
    public boolean isSupportLoginWithoutUi(UserType.Login type) {
        IUser iUser = getPlugin();
        // Answers false unless the plugin supports "login-v2" and implements IUserV2.
        if (isSupport("login-v2") && iUser instanceof IUserV2) {
            return ((IUserV2) iUser).isSupportLoginWithoutUi(type);
        }
        return false;
    }

    public void login(AllInUserListener listener, boolean needCheckPermission) {
        // A null type skips the v2 branch of login and takes the classic plugin login.
        login(listener, null, needCheckPermission);
    }

    @Override
    public boolean login(AllInUserListener listener, UserType.Login type, boolean needCheckPermission) {
        Flog.d(TAG, "开始登录流程");
        // Assigned before the null check, so a null argument clears the stored listener and then
        // throws.
        userListener = listener;
        if (listener == null) {
            Flog.d(TAG, "userListener is null");
            throw new InvalidParameterException("userListener is null");
        }

        final IUser iUser = getPlugin();
        // Both storage-write and phone-state permissions must be granted for hasPermission to be
        // true.
        boolean hasPermission = PermissionUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtil.checkPermission(Manifest.permission.READ_PHONE_STATE);
        Flog.d("login", "hasPermission:" + hasPermission + " need check:" + needCheckPermission);
        if (!hasPermission && needCheckPermission && mLoginTime < 3) {

            Flog.d("login", "wait Permission callBack");
            final Activity lastActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
            // The request needs a foreground activity and API 23 or later; without them, login
            // goes on without the permissions.
            if (lastActivity != null && Build.VERSION.SDK_INT >= 23) {

                // 权限申请返回后在 onRequestPermissionsResult 中重新登录
                mPendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mPendingRunnable = null;
                        mLoginTime--;
                        login(listener, type, false);
                    }
                };
                mLoginTime++;

                // The count passes 2 only when earlier rounds never got their retry, which is why
                // this logs that the activity is not forwarding onRequestPermissionsResult.
                if (mLoginTime > 2) {
                    Flog.logException(new IllegalStateException(" This method \"onRequestPermissionsResult\" is not implemented on the activity"));
                }
                List<String> permissions = new ArrayList<>();
                // The request code starts as the storage code and becomes the phone-state code
                // whenever phone state is missing; with both missing, both permissions are
                // requested under the phone-state code.
                int permissionRequestCode = PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE.getRequestCode();
                if (!PermissionUtil.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                    permissions.add(Manifest.permission.READ_PHONE_STATE);
                    permissionRequestCode = PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode();
                }
                if (!PermissionUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                AllInImeiPermissionRequestActivity.startActivityForRequestPermission(
                        lastActivity, permissions.toArray(new String[permissions.size()]), permissionRequestCode);
                // Login stops here; it resumes only if onRequestPermissionsResult posts
                // mPendingRunnable.
                return false;
            }

        }
        // The v2 path needs a non-null type, "login-v2" support and an IUserV2 plugin.
        if (type != null && isSupport("login-v2") && iUser instanceof IUserV2) {
            Flog.d("login", "v2 login");
            boolean isSupportLoginWithoutUi = ((IUserV2) iUser).isSupportLoginWithoutUi(type);

            // When the plugin cannot log in with this type without UI, nothing is started and no
            // error is reported; the false return is the only signal.
            if (isSupportLoginWithoutUi) {
                if (isParasiticGameLogin()) {
                    parasiticGameLogin();
                } else {
                    // The update check runs first; the status becomes LOGINING and the plugin
                    // login starts only inside its callback.
                    UpdateManager.getInstance().checkUpdateWithTimeOut(new Runnable() {
                        @Override
                        public void run() {
                            loginStatusType = LoginStatusType.LOGINING;
                            ((IUserV2) iUser).login(listener, type, needCheckPermission);
                        }
                    });
                }
            }
            return isSupportLoginWithoutUi;
        }
        // In the classic path, true is returned even when login is unsupported and 1004 has been
        // reported.
        if (isSupport("login")) {
            Flog.d(TAG, "call sdk login support");
            if (isParasiticGameLogin()) {
                parasiticGameLogin();
            } else {
                UpdateManager.getInstance().checkUpdateWithTimeOut(new Runnable() {
                    @Override
                    public void run() {
                        loginStatusType = LoginStatusType.LOGINING;
                        iUser.login();
                    }
                });
            }

        } else {
            Flog.d(TAG, "sdk not support");
            userListener.onError(1004, "This method does not support");
        }
        return true;

    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Flog.d(TAG, "onRequestPermissionsResult:" + requestCode + "/" + Arrays.deepToString(permissions));
        boolean needCallBack = false;
        // Only the two request codes used by login trigger the retry; grantResults is not read, so
        // the retry runs whether or not the permissions were granted.
        needCallBack = requestCode == PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE.getRequestCode()
                || requestCode == PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode();
        if (needCallBack && mPendingRunnable != null) {
            // The retry is posted to the UI thread after 300 ms instead of running directly.
            ThreadUtil.executeUIDelay(mPendingRunnable, 300L);
        }
    }
}
