/*
 * Runs the login command for the SDK's game login. `execute` compares the stored token scope with
 * the configured scope, then decides on a background thread among these paths: reusing or
 * refreshing a stored token, converting the host token in parasitic mode, creating an anonymous
 * stand-alone token, or showing the login UI. Successful results go out as an Intent to the host
 * app's `.kwai.KwaiHandlerActivity`; failures go to every registered ILoginListener on the main
 * thread. The switch flag, login type and new-authority flag come from setters and are read when
 * the background task runs.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.kwai.common.antiaddict.CertificationInfo;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.request.KwaiLoginRequest;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.certification.AntiAddictionSystem;
import com.kwai.opensdk.manager.GameTokenManager;

import java.util.HashMap;
import java.util.List;

/**
 * 登录请求
 */
public class GameLoginRequest extends CoreRequest {
    private static final String TAG = "GameLoginRequest";

    /**
     * May be null. APP needs app validation, REFRESH skips auto-login stats and replies with the
     * refresh command, and STAND_ALONE creates an anonymous token when none is stored.
     */
    private KwaiLoginType mLoginType;
    private boolean mLoginSwitch;
    /**
     * execute only ever sets this to true, so once set on an instance it stays true for later
     * execute calls.
     */
    private boolean mRequestNewAuthority;//是否重新请求权限

    @Override
    public String getCommand() {
        return "game.kwai.login";
    }


    @Override
    public boolean needValidateApp() {
        // True only for the APP login type; a validation error then reaches listeners as code
        // 1003.
        return mLoginType == KwaiLoginType.APP;
    }

    @Override
    public void onValidateAppError() {
        callAppNotInstallOrError();
    }

    @Override
    public boolean execute(final Activity activity) {

        // No stored token leaves the flag unchanged. An empty stored scope asks for new authority
        // only when a temp scope is configured. A non-empty scope asks for it whenever it differs
        // from the login scope, e.g. stored "a" vs configured "a,b".
        final GameToken gameToken = PreferenceUtil.getGameToken(KwaiAPIFactory.getContext(), "kwai");
        if (gameToken != null) {
            String gameTokenScope = gameToken.getScope();
            if (TextUtils.isEmpty(gameTokenScope)) {
                if (!TextUtils.isEmpty(CommonConfig.getInstance().getTempScope())) {
                    mRequestNewAuthority = true;
                }
            } else {
                if (!gameTokenScope.equals(CommonConfig.getInstance().getLoginScope())) {
                    mRequestNewAuthority = true;
                }
            }
        }

        // execute returns true at once; the login decision runs on AsyncTask's shared serial
        // executor, so network calls below are synchronous on that thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                //优先刷新
                if ((!mLoginSwitch && !mRequestNewAuthority) || MultiGame.getInstance().isInParasiticGame()) { //不是切换账号且不需要请求新的权限，或处于寄生模式

                    //游客模式
                    GameToken localToken = KwaiAPIFactory.getGameToken();
                    // Outside parasitic mode, a tourist token that is flagged as not auto-login
                    // and has no bound account is dropped, so the flow goes on to the login UI.
                    if (KwaiTouristsLoginView.isTouristNotAutoLogin(localToken)
                            && (!localToken.isTouristWithAccount() && !MultiGame.getInstance().isInParasiticGame())
                    ) {
                        localToken = null;
                    }

                    //寄生模式下，宿主没有登录的情况下
                    if (MultiGame.getInstance().isInParasiticGame() && localToken == null) {
                        // Fails with code 1023 and shows no UI, because a parasitic game needs the
                        // host's token.
                        callLoginErrorHostGameNotLogin();
                        return;
                    }


                    if (localToken != null) {

                        // The conversion request is asynchronous; the return after subscribing
                        // keeps this thread from also showing the login UI.
                        if (MultiGame.getInstance().isInParasiticGame()) {

                            // Converts the host's token into one for the parasitic app. A failure
                            // is reported to the listeners through callError.
                            KwaiHttp.ins().create(KwaiLoginRequest.class)
                                    .login("pack_token_conv",
                                            MultiGame.getInstance().getCurrentParasiticAppId(),
                                            KwaiUserDispatcher.getInstance().getGameId(),
                                            KwaiUserDispatcher.getInstance().getGameToken())
                                    .subscribe(new KwaiHttp.KwaiHttpSubscriber<GameLoginBean>() {
                                        @Override
                                        public void onResponse(GameLoginBean response) {
                                            // The three false flags are fixed for converted
                                            // tokens; certification data is copied only when the
                                            // response carries it.
                                            GameToken gameToken = new GameToken(response.getGame_id(),
                                                    response.getGame_token(), response.getToken_sign(),
                                                    false, false, false
                                                    , response.isNew_user());

                                            GameLoginBean.CertificationBean certificationBean = response.getCertification();
                                            if (certificationBean != null) {
                                                CertificationInfo certificationInfo = new CertificationInfo();
                                                certificationInfo.setCanClose(certificationBean.isCanClose());
                                                certificationInfo.setMessage(certificationBean.getMessage());
                                                certificationInfo.setCertificate(certificationBean.isCertificate());
                                                certificationInfo.setRemind(certificationBean.isRemind());
                                                gameToken.setCertificationInfo(certificationInfo);
                                            }

                                            GameLoginResponse gameLoginResponse = new GameLoginResponse();
                                            gameToken.setUid(response.getUid());
                                            // The converted token is cached on MultiGame before
                                            // the result is sent, and the server's result code is
                                            // passed through as the response's error code.
                                            MultiGame.getInstance().cacheParasiticGameToken(gameToken);
                                            gameLoginResponse.setErrorCode(response.getResult());
                                            gameLoginResponse.setErrorMsg(response.getErrorMsg());
                                            gameLoginResponse.setGameToken(gameToken);
                                            gameLoginResponse.setSwitchAccount(false);
                                            gameLoginResponse.setCommand("kwai.localtoken.login");
                                            Intent intent = new Intent();
                                            // The handler class is the app package plus
                                            // ".kwai.KwaiHandlerActivity", e.g. com.example.game
                                            // gives com.example.game.kwai.KwaiHandlerActivity.
                                            intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
                                            gameLoginResponse.toIntent(intent);
                                            activity.startActivity(intent);

                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            callError(-1000, "token conversion failed " + (e != null ? e.getMessage() : ""));
                                        }
                                    });
                            return;
                        }

                        // Looked up per game id; with no refresh token stored, nothing here
                        // returns and the flow drops to the login UI.
                        String refreshToken = PreferenceUtil.getRefreshToken(KwaiAPIFactory.getContext(), localToken.getGameId(), "kwai");

                        if (!TextUtils.isEmpty(refreshToken)) {
                            // Blocking network call, allowed because this runs on the background
                            // executor.
                            GameLoginResponse response = GameTokenManager.refreshTokenV2(KwaiAPIFactory.getContext(), KwaiAPIFactory.getAppId(), localToken.getGameId(), refreshToken, localToken.isTourist(), localToken.isStandAlone());
                            //刷新的情况不统计
                            if (mLoginType != KwaiLoginType.REFRESH) {
                                // Stats result: 101 for no response, the server's code when no
                                // token came back, and 1 on success.
                                if (response == null) {
                                    staticsAutoLogin(101, "network error");
                                } else {
                                    if (response.getGameToken() == null) {
                                        staticsAutoLogin(response.getErrorCode(), response.getErrorMsg());
                                    } else {
                                        staticsAutoLogin(1, "");
                                    }
                                }
                            }
                            // Copies only the refreshed credential and status fields onto the
                            // stored token, so its game id and tourist/stand-alone flags are kept.
                            if (response != null && response.getGameToken() != null) {
                                localToken.setTokenSign(response.getGameToken().getTokenSign());
                                localToken.setGameToken(response.getGameToken().getGameToken());
                                localToken.setAddictionInfo(response.getGameToken().getAddictionInfo());
                                localToken.setCertificationInfo(response.getGameToken().getCertificationInfo());
                                localToken.setLoginByRefreshToken(response.getGameToken().isLoginByRefreshToken());
                                localToken.setNewUser(response.getGameToken().isNewUser());
                                if (mLoginType != KwaiLoginType.REFRESH) {
                                    callLoginResultIfGameTokenNotExpire(activity, localToken);
                                } else {
                                    Log.d("login", "call refresh with login token");
                                    callLoginResultWithRefreshGameToken(activity, localToken);
                                }
                                return;
                            }

                            // A null response or error code 100200500 ends the flow: non-refresh
                            // logins fail with -1000, and REFRESH gets a 1004 result through the
                            // null token.
                            if (response == null || response.getErrorCode() == 100200500) {
                                if (mLoginType != KwaiLoginType.REFRESH) {
                                    callError(-1000,
                                            " response is null " + (response != null ? ("" + response.getErrorMsg()) : ""));
                                } else {
                                    Log.d("login", "call refresh with login token");
                                    callLoginResultWithRefreshGameToken(activity, null);
                                }

                                return;
                            }

                            if (response != null && (
                                    response.getErrorCode() == 100201116
                            )) {
                                // Code 100201116 shows a dialog with the mapped message and sends
                                // no listener callback; its button triggers a forced logout. Any
                                // other error code falls through to the login UI.
                                String msg = GameTokenManager.getErrorMsg(response.getErrorCode(), response.getErrorMsg());
                                Log.d("login", "user banned");
                                showUserBannedDialog(activity, msg);
                                return;
                            }

                        }
                    } else {
                        //gametoken 为空的情况下
                        if (mLoginType == KwaiLoginType.STAND_ALONE) {
                            // An error code of 1 counts as success here; with no response at all,
                            // the failure carries the network type for diagnosis.
                            GameLoginResponse response = GameTokenManager.createAnonymous(KwaiAPIFactory.getContext(), KwaiAPIFactory.getAppId(), true);
                            if (response != null && response.getErrorCode() == 1) {
                                callLoginResultIfGameTokenNotExpire(activity, response.getGameToken());
                            } else if (response != null) {
                                callError(response.getErrorCode(), response.getErrorMsg());
                            } else {
                                callError(-1000, "response is null, network type " + NetworkUtil.getNetWorkType(activity));
                            }
                            return;
                        } else if (mLoginType == KwaiLoginType.REFRESH) {
                            Log.d("login", "call refresh without login token");
                            // REFRESH with no usable token sends error code 1004, never the login
                            // UI.
                            callLoginResultWithRefreshGameToken(activity, null);
                            return;
                        }
                    }
                }
                // Reached when switching accounts or asking for new authority (never in parasitic
                // mode), when no token is stored outside STAND_ALONE/REFRESH, or when refresh was
                // not possible or failed with an unhandled code.
                if (activity != null && !activity.isFinishing()) {
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because the activity can finish
                            // between posting and running.
                            if (activity.isFinishing()) {
                                Log.e(TAG, "Please don't finish activity");
                                return;
                            }

                            Bundle bundle = new Bundle();
                            // 3001 for an account switch takes precedence over 3002 for new
                            // authority; 0 otherwise. The login type is passed by ordinal, so
                            // reordering KwaiLoginType changes the value sent.
                            bundle.putInt("EXTRA_CODE", mLoginSwitch ? 3001
                                    : (mRequestNewAuthority ? 3002 : 0));
                            if (mLoginType != null) {
                                bundle.putInt("EXTRA_CODE_LOGIN_V2_TYPE", mLoginType.ordinal());
                            }
                            KwaiLoginView oauthUIView = new KwaiLoginView(activity, bundle);
                            FrameViewContainer container = FrameViewContainer.getCurrent();

                            // Reuses the current frame container when one exists, otherwise
                            // creates one on this activity.
                            if (container == null) {
                                container = FrameViewContainer.newInstance(activity);
                            }
                            container.addFrame(oauthUIView);
                        }
                    });
                } else {
                    callLoginErrorWhenActivityIsFinish();
                }
            }
        });
        return true;
    }


    private void callError(final int errorCode, final String errorMessage) {
        List<ILoginListener> clients = KwaiAPIFactory.getClientLoginListenerList();
        // A null or empty listener list drops the error; otherwise each listener's onFail is
        // posted separately to the main looper.
        if (clients != null && clients.size() > 0) {
            Handler mainLooper = new Handler(Looper.getMainLooper());
            for (final ILoginListener item : clients) {
                mainLooper.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                item.onFail(errorCode, errorMessage);
                            }
                        }
                );
            }
        }
    }

    public void callLoginResultWithRefreshGameToken(final Activity activity, GameToken gameToken) {

        final GameLoginResponse loginResponse = new GameLoginResponse();
        // Code 1 with a token and 1004 without; `activity` must be non-null because its package
        // names the handler activity.
        loginResponse.setErrorCode(gameToken != null ? 1
                : 1004);
        loginResponse.setGameToken(gameToken);
        loginResponse.setCommand("kwai.localtoken.refresh");
        final String className = activity.getPackageName() + ".kwai.KwaiHandlerActivity";
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), className);
        loginResponse.toIntent(intent);
        activity.startActivity(intent);


    }

    public void callLoginResultIfGameTokenNotExpire(final Activity activity, GameToken gameToken) {

        final GameLoginResponse loginResponse = new GameLoginResponse();
        // Always reports success (1); callers pass only a token they already treat as valid.
        loginResponse.setErrorCode(1);
        loginResponse.setGameToken(gameToken);
        loginResponse.setCommand("kwai.localtoken.login");
        final String className = activity.getPackageName() + ".kwai.KwaiHandlerActivity";
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), className);
        loginResponse.toIntent(intent);
        activity.startActivity(intent);


    }


    public void callLoginErrorHostGameNotLogin() {
        List<ILoginListener> clients = KwaiAPIFactory.getClientLoginListenerList();
        if (clients != null && clients.size() > 0) {
            Handler mainLooper = new Handler(Looper.getMainLooper());
            for (final ILoginListener item : clients) {
                mainLooper.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // 1023 tells listeners that in parasitic mode the host game is not
                                // logged in.
                                item.onFail(1023,"host game need login");
                            }
                        }
                );
            }
        }
    }

    public void callLoginErrorWhenActivityIsFinish() {
        List<ILoginListener> clients = KwaiAPIFactory.getClientLoginListenerList();
        if (clients != null && clients.size() > 0) {
            Handler mainLooper = new Handler(Looper.getMainLooper());
            for (final ILoginListener item : clients) {
                mainLooper.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // 1001 is sent when the activity is null or finishing before the
                                // login UI can be shown.
                                item.onFail(1001,"activity is finish or is null");
                            }
                        }
                );
            }
        }
    }

    private void showUserBannedDialog(final Activity activity, final String message) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread so a dialog is never attached to a finishing activity;
                // in that case the ban message is dropped.
                if (activity == null || activity.isFinishing()) {
                    Log.d("showUserBannedDialog", "activity is illegal");
                    return;
                }
                TipDialog.showSimpleTip(activity, "提示", message, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AntiAddictionSystem.getInstance().getGamingStatusCallBack().onForceLogout();
                    }
                });
            }
        });
    }

    public void callAppNotInstallOrError() {
        List<ILoginListener> clients = KwaiAPIFactory.getClientLoginListenerList();
        if (clients != null && clients.size() > 0) {
            Handler mainLooper = new Handler(Looper.getMainLooper());
            for (final ILoginListener item : clients) {
                mainLooper.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // 1003 is the failure for the APP login type when app validation
                                // fails.
                                item.onFail(1003,"kwai app not install or not support");
                            }
                        }
                );
            }
        }
    }

    private void staticsAutoLogin(int result, String msg) {
        HashMap<String, String> param = new HashMap<>();
        param.put("result", String.valueOf(result));
        param.put("error_msg", msg);
        // Logs the "allin_sdk_auto_login" event with the result code and message as strings.
        Statics.logLoginShowOrClick("allin_sdk_auto_login", param);
    }


    public void setSwitch(boolean loginSwitch) {
        // Read by the background task when it runs, so set this before calling execute.
        mLoginSwitch = loginSwitch;
    }

    public void setLoginType(KwaiLoginType loginType) {
        // Also read when the background task runs; null skips EXTRA_CODE_LOGIN_V2_TYPE in the
        // login UI bundle.
        mLoginType = loginType;
    }

    public void setRequestNewAuthorize(boolean requestNewAuthorize) {
        mRequestNewAuthority = requestNewAuthorize;
    }

}
