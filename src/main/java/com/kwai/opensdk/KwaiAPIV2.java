/*
 * Implements IKwaiAPI as the entry point for login, binding, payment, live streaming,
 * certification and the float view. Outgoing requests go through sendRequest. Replies come back as
 * Intents, and handleResponse dispatches them by their kwai_command extra. A local-token login
 * passes through callLoginResultWithCertification and continueLogin, where certification and
 * anti-addiction prompts may pause it. onResponse then stores the game token and posts the result
 * to every registered listener on the main thread. Almost all shared state lives in static holders
 * such as KwaiAPIFactory, MultiGame, CertificationGlobalData and PayGlobalData, so init must run
 * first to set the one instance field.
 */
package com.kwai.opensdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInAntiAddictDelegate;
import com.kwai.common.antiaddict.KwaiAntiAddictionDispatcher;
import com.kwai.common.cash.ICashListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.live.ILiveListener;
import com.kwai.common.live.IWatchLiveListener;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.login.LoginResponse;
import com.kwai.common.login.Response;
import com.kwai.common.mock.user.request.UserInfoRequest;
import com.kwai.common.pay.model.PayParams;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.User;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.client.certificaiton.GameAntiAddictListener;
import com.kwai.opensdk.allin.client.floatview.FloatViewInitLocation;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.internal.bind.GameBindKwaiResponse;
import com.kwai.opensdk.allin.internal.bind.IBindHandler;
import com.kwai.opensdk.allin.internal.bind.IBindListener;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.allin.pay.IPayListener;
import com.kwai.opensdk.bind.KwaiBindView;
import com.kwai.opensdk.common.Constant;
import com.kwai.opensdk.coupon.CouponManager;
import com.kwai.opensdk.kwaigame.client.certification.CertificationGlobalData;
import com.kwai.opensdk.kwaigame.client.certification.CertificationManager;
import com.kwai.opensdk.kwaigame.client.login.GameLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.GameLogoffRequest;
import com.kwai.opensdk.kwaigame.client.pay.CashParams;
import com.kwai.opensdk.kwaigame.client.pay.CashTask;
import com.kwai.opensdk.kwaigame.client.pay.PayGlobalData;
import com.kwai.opensdk.kwaigame.client.pay.PayTask;
import com.kwai.opensdk.kwaigame.client.pay.activity.GatewayH5PayActivity;
import com.kwai.opensdk.kwaigame.client.pay.activity.GatewayPayActivity;
import com.kwai.opensdk.login.GameOauthLoginRequest;
import com.kwai.opensdk.login.IKwaiOauthErrorListener;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.manager.KwaiOauthManager;
import com.kwai.opensdk.platform.PlatformManager;
import com.kwai.opensdk.view.FloatView;
import com.kwai.opensdk.view.WelcomeToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only the context and keeps no per-session state of its own. Every login, bind, pay and
 * listener registry is reached through static holders, so several instances would share that
 * state.
 */
final class KwaiAPIV2 implements IKwaiAPI {
    /**
     * Used as the log tag for every Log and Flog call in this class that is not given a tag
     * inline.
     */
    private static final String TAG = "com.kwai.opensdk.KwaiAPIV2";
    /**
     * Set only by init and still null before it runs. checkCallingPackage, isKwaiAppInstalled,
     * isKwaiAppSupportAPI, isSupportAPI and the background login, bind and live requests all read
     * it, so init must come first.
     */
    private Context context;

    /**
     * 登录完成后，判断登录结果是否成功
     *
     * @param loginResponse
     * @param certificate   是否需要认证
     * @param isPass        是否已经认证通过
     */
    private void callLoginResultWithCertification(GameLoginResponse loginResponse,
                                                  boolean certificate,
                                                  boolean isPass) {
        // The login becomes a failure only when all three conditions hold: certification was
        // shown, it did not pass, and the response is marked forced. For example,
        // certificate=true, isPass=false and isForceCertification()=false falls through, and the
        // login continues normally.
        if (certificate && !isPass && loginResponse.isForceCertification()) {
            // A fresh response carries only the switch flag and the error, so no listener receives
            // the rejected login's token. Because the code is not 1, onResponse sends every
            // listener to onFail whichever way the switch flag points.
            GameLoginResponse response = new GameLoginResponse();
            response.setSwitchAccount(loginResponse.isSwitchAccount());
            response.setErrorCode(-100300101);
            response.setErrorMsg("login fail,need certification");

            // Listeners receive the failure before the toast is shown and before the session is
            // ended below.
            onResponse(response);

            String desc;
            // The switch flag picks which string resource key the toast text is looked up by.
            if (loginResponse.isSwitchAccount()) {
                desc = "kwai_opensdk_switch_login_fail_need_certification";
            } else {
                desc = "kwai_opensdk_login_fail_need_certification";
            }

            ToastManager.showToast(KwaiAPIFactory.getContext(),
                    ResourceManager.getString(KwaiAPIFactory.getContext(), desc));

            // In a parasitic game the current session is left alone. Otherwise logoff clears any
            // stored token and releases the float views.
            if (!MultiGame.getInstance().isInParasiticGame()) {
                logoff();
            }
            return;
        }

        // Without a token there is nothing to gate, so the response goes straight to onResponse.
        // With a token, a non-empty addiction message decides whether a prompt comes first.
        final GameToken gameToken = loginResponse.getGameToken();
        if (gameToken != null) {
            if (gameToken.getAddictionInfo() != null
                    && !TextUtils.isEmpty(gameToken.getAddictionInfo().getMessage())) {

                // remindWay 1 blocks on a dialog, and nothing is delivered until it is tapped. If
                // isCanClose is false, the tap calls the delegate's forceLogout and no login
                // result is sent from here. If it is true, the tap resumes through continueLogin.
                if (gameToken.getAddictionInfo().getRemindWay() == 1) {
                    TipDialog.showSimpleTip(GlobalData.getMainActivity(), "提示", gameToken.getAddictionInfo().getMessage(), "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The token is read again inside the click handler; it is final in the
                            // enclosing method, so it is the same object that was checked when the
                            // dialog was opened.
                            if (!gameToken.getAddictionInfo().isCanClose()) {
                                //强制下线
                                AllInAntiAddictDelegate allInAntiAddictDelegate = KwaiAntiAddictionDispatcher.getIns().getDelegate();
                                if (allInAntiAddictDelegate != null) {
                                    allInAntiAddictDelegate.forceLogout();
                                }
                            } else {
                                continueLogin(loginResponse);
                            }
                        }
                    });
                    // This return is needed because the click handler now owns the rest of the
                    // flow. Without it, continueLogin below would also run straight away, before
                    // the user answers the dialog.
                    return;
                }

                // remindWay 2 shows a non-blocking toast and continues at once. Any other
                // remindWay value, or an empty message, skips to the plain continueLogin call
                // below.
                if (gameToken.getAddictionInfo().getRemindWay() == 2) {
                    ToastManager.showToast(GlobalData.getMainActivity(), gameToken.getAddictionInfo().getMessage());
                    continueLogin(loginResponse);
                    return;
                }
            }

            continueLogin(loginResponse);
        } else {
            onResponse(loginResponse);
        }
    }

    /**
     * Returns true at once when the Intent came from this app's own package. For any other caller,
     * the package is logged unless it equals the hard-coded name, which only suppresses the log
     * and does not accept the caller. The decision then rests on KwaiAPIFactory.validateApp().
     * When that fails, the activity is finished here and false is returned, and handleResponse
     * drops the Intent.
     */
    private boolean checkCallingPackage(Activity activity) {
        if (!context.getPackageName().equals(activity.getCallingPackage())) {
            if (!"com.smile.gifmaker".equals(activity.getCallingPackage())) {
                Log.e(TAG, "Package name is " + activity.getCallingPackage());
            }
            if (!KwaiAPIFactory.validateApp()) {
                Log.e(TAG, "Signature wrong.");
                activity.finish();
                return false;
            }
        }
        return true;
    }

    /**
     * Last stage of a local-token login. It records success, starts a background user-info fetch
     * for the welcome popup and coupon hint, and delivers the response, first through a notice
     * dialog when certification info carries a message.
     */
    private void continueLogin(final GameLoginResponse loginResponse) {
        if (loginResponse.isSuccess()) {
            // Reporting and CertificationGlobalData.onLogin happen only on success. A failed
            // response still reaches onResponse at the end of this method.
            KwaiAPIFactory.onLoginSuccessAndReport();
            if (KwaiAPIFactory.getGameToken() != null) {
                CertificationGlobalData.onLogin(CommonConfig.getInstance().getAppId(), KwaiAPIFactory.getGameToken());
            }
            Log.w("Login success", " so report ");
        }

        // Skipped in a parasitic game. The request runs on an AsyncTask worker, and its result is
        // handed back with ThreadUtil.executeUI because the popup and coupon hint are UI work.
        if (!MultiGame.getInstance().isInParasiticGame()) {
            // 异步查询用户信息，展示欢迎提示和优惠券
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Stand-alone tokens, and a missing token, skip the request and only log. The
                    // login result below does not wait for this task either way.
                    if (KwaiAPIFactory.getGameToken() != null && !KwaiAPIFactory.getGameToken().isStandAlone()) {
                        KwaiHttp.ins()
                                .create(UserInfoRequest.class)
                                .requestUserInfo(KwaiAPIFactory.getAppId(), KwaiAPIFactory.getGameToken().getGameId(), KwaiAPIFactory.getGameToken().getGameToken())
                                .subscribe(new KwaiHttp.KwaiHttpSubscriber<User>() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        // A failed lookup only logs. No listener is told, and the
                                        // login result is still delivered.
                                        Flog.d(TAG, "user info onFailure: " + e.getMessage());
                                    }

                                    @Override
                                    public void onResponse(final User result) {
                                        ThreadUtil.executeUI(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A null body or an unsuccessful result suppresses
                                                // both the popup and the coupon hint without any
                                                // message.
                                                if (result != null && result.isSuccess()) {
                                                    WelcomeToast.showWelcomePopup(result.getUser_name(), KwaiAPIFactory.getContext());
                                                    CouponManager.getInstance().showCouponHint(result, false, null);
                                                }
                                            }
                                        });
                                    }
                                });
                    } else {
                        Log.e("Login", "localtoken:gameToken== null");
                    }
                }
            });
        }

        // A non-empty message together with a foreground activity holds back onResponse until the
        // dialog button is tapped. If there is no foreground activity, the message is not shown
        // and the response is delivered at once.
        String info = loginResponse.getCertificationInfo().getMessage();
        Activity activity = AppForegroundStatusTracker.getInstance().getCurrentForegroundActivity();
        if (!TextUtils.isEmpty(info)
                && activity != null) {
            TipDialog.showSimpleTip(
                    activity,
                    ResourceManager.getString(activity, "kwai_opensdk_tip"),
                    info,
                    ResourceManager.getString(activity, "kwai_opensdk_sure"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onResponse(loginResponse);
                        }
                    }
            );
        } else {
            onResponse(loginResponse);
        }
    }

    /**
     * Called from the lifecycle hooks registered in init with either the launching Intent or a new
     * one. A scheme starting with "ks", for example "ksgame", shows the coupon hint for the user
     * held by KwaiUserDispatcher against this activity. Any other scheme, or none, is only logged,
     * and a null Intent does nothing.
     */
    private void deepLinkGame(Activity activity, Intent intent) {
        if (intent != null) {
            String scheme = intent.getScheme();
            if (!TextUtils.isEmpty(scheme)
                    && scheme.startsWith("ks")) {
                CouponManager.getInstance().showCouponHint(
                        KwaiUserDispatcher.getInstance().getUserInfo(),
                        true,
                        activity);
            }
            Flog.d(TAG, "scheme:" + scheme);
        }
    }

    @Override
    public void bind(Activity activity) {
        // This one-argument form passes a null login type on to KwaiBindView.
        KwaiBindView.bind(activity, null);
    }

    @Override
    public void cash(Activity activity, String productId, int count) {
        // Both values default to empty strings. With no token both stay empty, and gameToken is
        // filled in only when gameId is non-empty.
        String gameId = "";
        String gameToken = "";
        GameToken clientToken = KwaiAPIFactory.getGameToken();
        if (clientToken != null) {
            gameId = KwaiAPIFactory.getGameToken().getGameId();
        }
        if (!TextUtils.isEmpty(gameId)) {
            gameToken = KwaiAPIFactory.getGameToken().getGameToken();
        }
        CashParams params = new CashParams(gameId, gameToken, productId, count);
        // A new task and PayConfigImpl are built for every call, and nothing from them is kept on
        // this object.
        CashTask task = new CashTask(params, new PayConfigImpl());
        task.cash(activity);
    }

    @Override
    public void enableCustomUI(boolean enable) {
        CertificationGlobalData.enableCustomUI(enable);
    }

    @Override
    public int getKwaiAppSupportAPILevel() {
        // Delegates to KwaiOauthManager with the context from init, so it depends on init having
        // run.
        return KwaiOauthManager.getKwaiAppSupportAPILevel(context);
    }

    @Override
    public String getSdkVersion() {
        return KwaiAPIFactory.getVersion();
    }

    /**
     * Dispatches an incoming Intent by its kwai_command extra. Each recognised command finishes
     * the activity and returns true. Commands coming from another app first pass
     * checkCallingPackage, and a failed check returns false with the activity already finished. An
     * unknown or missing command also finishes the activity but returns false.
     */
    @Override
    public boolean handleResponse(Intent intent, Activity activity) {

        // kwai.login carries an authorisation code from the other app. The code is exchanged for a
        // game token on an AsyncTask worker while the activity finishes straight away.
        if ("kwai.login".equals(intent.getStringExtra("kwai_command"))) {
            if (!checkCallingPackage(activity)) {
                return false;
            }
            final LoginResponse loginResponse = new LoginResponse(intent.getExtras());

            Log.v("testLogin", loginResponse.isSuccess() + "");
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    GameLoginResponse loginResult;
                    if (loginResponse.isSuccess()) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("result", "1");
                        // Statistics log result "1" for success. The failure branch logs the error
                        // code and message under the same event name.
                        Statics.logLoginShowOrClick("allin_sdk_kwai_quick_login_auth_click_result", map);
                        KwaiAPIFactory.onOauthLogin(loginResponse);
                        // The code is cached in MultiGame only outside a parasitic game. The login
                        // itself always uses the current parasitic app id from MultiGame.
                        if (!MultiGame.getInstance().isInParasiticGame()) {
                            MultiGame.getInstance().cacheOAuthCode(loginResponse.getCode());
                        }
                        // Captured before loginByKwai runs, so it can be compared with the token
                        // returned by that login.
                        GameToken previous = KwaiAPIFactory.getGameToken();
                        loginResult = GameTokenManager.loginByKwai(context, "ks",
                                MultiGame.getInstance().getCurrentParasiticAppId(), loginResponse.getCode());
                        // If a previous session exists and the new login returns a different
                        // gameId, the old session is logged off with its own id and token. For
                        // example, previous gameId A and new gameId B calls logoff with A's
                        // values, while the same gameId is left alone.
                        if (loginResult.isSuccess() && previous != null) {//登录成功，且已经登录过
                            if (!previous.getGameId().equals(loginResult.getGameToken().getGameId())) {//当前登录的游戏不同,登出之前游戏
                                GameTokenManager.logoff(context, KwaiAPIFactory.getAppId(),
                                        previous.getGameId(), previous.getGameToken());
                            }
                        }

                    } else {
                        // A failed authorisation is copied into a GameLoginResponse so the login
                        // handler receives a single type from both branches.
                        loginResult = new GameLoginResponse();
                        loginResult.setErrorCode(loginResponse.getErrorCode());
                        loginResult.setErrorMsg(loginResponse.getErrorMsg());
                        HashMap<String, String> map = new HashMap<>();
                        map.put("result", loginResponse.getErrorCode() + "");
                        map.put("errorMsg", loginResponse.getErrorMsg() + "");
                        Statics.logLoginShowOrClick("allin_sdk_kwai_quick_login_auth_click_result", map);
                    }

                    // Unlike the local-token commands, this result goes to the login handler and
                    // not to onResponse. With no handler it is only logged.
                    if (KwaiAPIFactory.getLoginHandler() != null) {
                        KwaiAPIFactory.getLoginHandler().onLoginResponse(loginResult);
                    } else {
                        Log.e("Login", "getLoginHandler == null ");
                    }
                }
            });

            // The activity finishes immediately, before the background task completes, so that
            // task must not rely on this activity.
            activity.finish();
            return true;
        }
        // For kwai.localtoken.login the activity is finished first. The response extras then
        // decide whether certification is shown before callLoginResultWithCertification runs.
        if ("kwai.localtoken.login".equals(intent.getStringExtra("kwai_command"))) {
            activity.finish();

            final GameLoginResponse loginResponse = new GameLoginResponse(intent.getExtras());

            // The certification view appears only for a successful login that has a token and
            // whose certification info asks for a reminder, and its outcome sets isPass. Every
            // other case passes certificate=false, so the forced-certification rejection cannot
            // fire on that path.
            if (loginResponse.isSuccess()
                    && loginResponse.getGameToken() != null
                    && loginResponse.getCertificationInfo().isRemind()) {
                CertificationManager.showCertificationView(loginResponse, new CertificationCallback() {
                    @Override
                    public void onCertificationFailure(int code, String message) {
                        callLoginResultWithCertification(loginResponse, true, false);
                    }

                    @Override
                    public void onCertificationSuccess() {
                        callLoginResultWithCertification(loginResponse, true, true);
                    }
                });
            } else {
                callLoginResultWithCertification(loginResponse, false, false);
            }

            return true;

        }
        // kwai.localtoken.refresh marks the token as obtained by refresh before onResponse stores
        // it. No certification or anti-addiction prompt is shown on this path, unlike the login
        // path.
        if ("kwai.localtoken.refresh".equals(intent.getStringExtra("kwai_command"))) {
            GameLoginResponse loginResponse = new GameLoginResponse(intent.getExtras());
            GameToken gameToken = loginResponse.getGameToken();
            if (gameToken != null) {
                gameToken.setLoginByRefreshToken(true);
            }
            onResponse(loginResponse);

            // This runs after onResponse, which passes a successful token to
            // KwaiAPIFactory.onGetGameToken outside a parasitic game, before the report and
            // onLogin read it back.
            if (loginResponse.isSuccess()) {
                KwaiAPIFactory.onLoginSuccessAndReport();
                if (KwaiAPIFactory.getGameToken() != null) {
                    CertificationGlobalData.onLogin(CommonConfig.getInstance().getAppId(), KwaiAPIFactory.getGameToken());
                }
                Log.w("Login success", " so report ");
            }

            activity.finish();
            return true;
        }

        // kwai.internal.game.bind links the other app's authorisation code to the stored game
        // session on a worker thread. The result goes to the bind handler, not to the bind
        // listeners used by kwai.bind.success.
        if ("kwai.internal.game.bind".equals(intent.getStringExtra("kwai_command"))) {
            if (!checkCallingPackage(activity)) {
                return false;
            }
            final LoginResponse loginResponse = new LoginResponse(intent.getExtras());
            // onOauthLogin runs on the calling thread, and only on success, before the background
            // task starts.
            if (loginResponse.isSuccess()) {
                KwaiAPIFactory.onOauthLogin(loginResponse);
            }

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    GameBindKwaiResponse bindKwaiResponse;
                    if (loginResponse.isSuccess()) {
                        // Binding needs a stored game token. Without one, the response gets error
                        // code -1003 and no bind request is made.
                        if (KwaiAPIFactory.getGameToken() != null) {
                            bindKwaiResponse = GameTokenManager.bindKwaiAccount(
                                    context,
                                    KwaiAPIFactory.getAppId(),
                                    loginResponse.getCode(),
                                    KwaiAPIFactory.getGameToken().getGameId(),
                                    KwaiAPIFactory.getGameToken().getGameToken(),
                                    "ks");

                        } else {
                            bindKwaiResponse = new GameBindKwaiResponse();
                            bindKwaiResponse.setErrorCode(-1003);
                        }
                    } else {
                        bindKwaiResponse = new GameBindKwaiResponse();
                        bindKwaiResponse.setErrorCode(loginResponse.getErrorCode());
                        bindKwaiResponse.setErrorMsg(loginResponse.getErrorMsg());
                    }
                    // If no bind handler is set, the result is dropped without a log.
                    IBindHandler bindHandler = KwaiAPIFactory.getBindHandler();
                    if (bindHandler != null) {
                        bindHandler.onBindResponse(bindKwaiResponse);
                    }
                }
            });

            activity.finish();
            return true;
        }
        // For kwai.bind.success the result is already decided in the extras. It goes to the bind
        // listeners through onResponse, the activity finishes, and then anti-addiction status is
        // synced.
        if ("kwai.bind.success".equals(intent.getStringExtra("kwai_command"))) {
            GameBindKwaiResponse bindKwaiResponse = new GameBindKwaiResponse();
            bindKwaiResponse.fromBundle(intent.getExtras());
            onResponse(bindKwaiResponse);
            activity.finish();
            syncAntiAddictStatus();
            return true;
        }
        // kwai.live and kwai.watchlive share one path. isAnchor is true only for kwai.live and is
        // passed to getLiveTokenByKwai.
        if ("kwai.live".equals(intent.getStringExtra("kwai_command"))
                || "kwai.watchlive".equals(intent.getStringExtra("kwai_command"))) {
            if (!checkCallingPackage(activity)) {
                return false;
            }
            final LoginResponse loginResponse = new LoginResponse(intent.getExtras());
            final boolean isAnchor = "kwai.live".equals(intent.getStringExtra("kwai_command"));

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    LiveInfo liveInfo = new LiveInfo();
                    if (loginResponse.isSuccess()) {
                        try {
                            // The game id and token travel as JSON inside the state string, under
                            // extra_game_id and extra_game_token, and optString gives empty
                            // strings for missing keys. If parsing or the request throws, liveInfo
                            // stays the blank object created above and is still delivered.
                            JSONObject jsonObject = new JSONObject(loginResponse.getState());
                            liveInfo = GameTokenManager.getLiveTokenByKwai(
                                    context,
                                    KwaiAPIFactory.getAppId(),
                                    jsonObject.optString("extra_game_id"),
                                    jsonObject.optString("extra_game_token"),
                                    loginResponse.getCode(),
                                    isAnchor);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    } else {
                        liveInfo.setResultCode(loginResponse.getErrorCode());
                        liveInfo.setErrorMsg(loginResponse.getErrorMsg());
                    }
                    // Both live commands report through the live handler. When it is missing only
                    // a log line is written, and its text names the login handler.
                    if (KwaiAPIFactory.getLiveHandler() != null) {
                        KwaiAPIFactory.getLiveHandler().onLiveResponse(liveInfo);
                    } else {
                        Log.e("Login", "getLoginHandler == null ");
                    }
                }
            });

            activity.finish();
            return true;
        }


        // For an unrecognised or missing command the activity is still finished, and false tells
        // the caller nothing was handled.
        activity.finish();
        return false;
    }

    @Override
    public boolean hideFloatView(Activity activity) {
        // Returns false only when no game token is stored. With a token it returns true even when
        // the activity is null or finishing and nothing is released.
        if (KwaiAPIFactory.getGameToken() == null) {
            return false;
        }
        if (activity != null && !activity.isFinishing()) {
            FloatView.release(activity);
        }
        return true;
    }

    @Override
    public void init(Context context) {
        // Stores the context used by the package checks and the background requests. It then
        // registers a lifecycle listener so every created activity, and every new Intent, is
        // passed to deepLinkGame.
        this.context = context;
        KwaiGameSDK.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
            @Override
            public void onCreate(Activity activity) {
                super.onCreate(activity);
                Flog.d(TAG, "scheme:onCreate");
                // onCreate skips a null activity, while onNewIntent passes its Intent straight on;
                // deepLinkGame itself ignores a null Intent.
                if (activity != null) {
                    deepLinkGame(activity, activity.getIntent());
                }
            }

            @Override
            public void onNewIntent(Activity activity, Intent intent) {
                super.onNewIntent(activity, intent);
                Flog.d(TAG, "scheme:onNewIntent");
                deepLinkGame(activity, intent);
            }
        });
    }

    @Override
    public boolean isKwaiAppInstalled() {
        return KwaiOauthManager.isKwaiAppInstalled(context);
    }

    @Override
    public boolean isKwaiAppSupportAPI() {
        return KwaiOauthManager.isKwaiAppSupportAPI(context);
    }

    @Override
    public boolean isSupportAPI(KwaiLoginType loginType) {

        // The APP check asks the implementation returned by the factory, not this instance,
        // whether the other app is installed and supported.
        IKwaiAPI kwaiAPI = KwaiAPIFactory.createKwaiAPI();

        // VISITOR, REFRESH and STAND_ALONE are always supported. APP needs the other app both
        // installed and on a supported API. QQ and WEIXIN defer to PlatformManager, and any other
        // type gives false.
        return (loginType == KwaiLoginType.VISITOR)
                || (loginType == KwaiLoginType.REFRESH)
                || (loginType == KwaiLoginType.STAND_ALONE)
                || (loginType == KwaiLoginType.APP && kwaiAPI.isKwaiAppInstalled() && kwaiAPI.isKwaiAppSupportAPI())
                || ((loginType == KwaiLoginType.QQ || loginType == KwaiLoginType.WEIXIN) && PlatformManager.getInstance().isSupport(loginType, context));
    }

    @Override
    public void login(Activity activity) {
        // The default login sends a plain GameLoginRequest through sendRequest, so the same
        // validation applies; the boolean result is discarded.
        sendRequest(activity, new GameLoginRequest());
    }

    @Override
    public void logoff() {
        // The logoff request and the local clearing happen only when a token is stored. The float
        // views are released in every case, even when nobody was logged in.
        if (KwaiAPIFactory.getGameToken() != null) {
            GameLogoffRequest logoffRequest = new GameLogoffRequest();
            // The request is executed with a null activity.
            logoffRequest.execute(null);

            if (KwaiAPIFactory.getGameToken() != null) {
                CertificationGlobalData.onLogOut(KwaiAPIFactory.getGameToken().getGameId());
            }
            // Cleared after the line above, which still needs the token.
            KwaiAPIFactory.onLogoff();
        }

        // Posted to the main looper rather than run inline, so the float-view teardown happens on
        // the main thread whichever thread calls logoff.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FloatView.releaseAllFloatView();
                FloatView.resetFloatState();
            }
        });
    }

    /**
     * Routes a response by type. A GameLoginResponse may update the stored token and notifies the
     * login listeners, a GameBindKwaiResponse notifies the bind listeners, and any other type,
     * including null, is ignored. Each listener gets its own post to the main looper, so callbacks
     * never run inline with the caller.
     */
    public void onResponse(Response response) {
        if (response instanceof GameLoginResponse) {
            // The token is stored only on success and outside a parasitic game. A failure leaves
            // any earlier token in place.
            if (response != null && ((GameLoginResponse) response).isSuccess() && !MultiGame.getInstance().isInParasiticGame()) {
                KwaiAPIFactory.onGetGameToken(((GameLoginResponse) response).getGameToken());
            }

            if (KwaiAPIFactory.getClientLoginListenerList() != null) {
                final GameLoginResponse responseAsLogin = (GameLoginResponse) response;
                for (final ILoginListener item : KwaiAPIFactory.getClientLoginListenerList()) {

                    android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs error code 1 and a non-null token, and the switch flag
                            // then picks onSwitchAccount over onSuccess. For example, code 1 with
                            // a null token still goes to onFail with code 1. Concatenating with ""
                            // turns a null message into the text "null".
                            if (((GameLoginResponse) response).isSwitchAccount()) {
                                if (responseAsLogin.getErrorCode() == 1 && responseAsLogin.getGameToken() != null) {
                                    item.onSwitchAccount(responseAsLogin.getGameToken());
                                } else {
                                    item.onFail(responseAsLogin.getErrorCode(), "" + responseAsLogin.getErrorMsg());
                                }
                            } else {
                                if (responseAsLogin.getErrorCode() == 1 && responseAsLogin.getGameToken() != null) {
                                    item.onSuccess(responseAsLogin.getGameToken());
                                } else {
                                    item.onFail(responseAsLogin.getErrorCode(), "" + responseAsLogin.getErrorMsg());
                                }
                            }

                        }
                    });
                }
            }
        } else if (response instanceof GameBindKwaiResponse) {
            if (KwaiAPIFactory.getClientBindListenerList() != null) {
                final GameBindKwaiResponse gameBindKwaiResponse = (GameBindKwaiResponse) response;
                for (final IBindListener listener : KwaiAPIFactory.getClientBindListenerList()) {
                    android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Bind success depends on error code 1 alone. Every other code is
                            // passed to onFail with its message.
                            if (gameBindKwaiResponse.getErrorCode() == 1) {
                                listener.onSuccess();
                            } else {
                                listener.onFail(gameBindKwaiResponse.getErrorCode(), "" + gameBindKwaiResponse.getErrorMsg());
                            }


                        }
                    });
                }
            }
        }
    }

    @Override
    public void pay(Activity activity, PayParams params) {

        // In a parasitic game the parasitic token replaces the stored one. PayTask learns only
        // whether a token exists, as a boolean.
        GameToken gameToken = KwaiAPIFactory.getGameToken();
        if (MultiGame.getInstance().isInParasiticGame()) {
            gameToken = MultiGame.getInstance().getParasiticGameToken();
        }

        PayTask payTask = new PayTask(params);
        payTask.pay(gameToken != null, activity);
    }

    @Override
    public void queryAdult() {
        // The token is checked once here to avoid starting a thread, and again on the worker
        // because it can change before the task runs.
        if (KwaiAPIFactory.getGameToken() == null) {
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (KwaiAPIFactory.getGameToken() == null) {
                    return;
                }

                CertificationManager.queryUserCertification(KwaiAPIFactory.getContext(),
                        KwaiAPIFactory.getAppId(),
                        KwaiAPIFactory.getGameToken().getGameId(),
                        KwaiAPIFactory.getGameToken().getGameToken());
            }
        });

    }

    @Override
    public void refreshToken(Activity activity) {
        GameLoginRequest loginRequest = new GameLoginRequest();
        // The REFRESH type goes through the same sendRequest validation as every other login.
        loginRequest.setLoginType(KwaiLoginType.REFRESH);
        sendRequest(activity, loginRequest);
    }

    @Override
    public void registerBindListener(IBindListener iBindListener) {
        // A null listener is ignored here, and registration is left to KwaiAPIFactory; the other
        // register and unregister methods follow the same rule.
        if (iBindListener != null) {
            KwaiAPIFactory.registerBindListener(iBindListener);
        }
    }

    @Override
    public void registerCashListener(ICashListener iCashListener) {
        if (iCashListener != null) {
            PayGlobalData.registerCashListener(iCashListener);
        }
    }

    @Override
    public void registerGameAntiAddictListener(GameAntiAddictListener iAddictListener) {
        // Unlike the other register methods, a null listener is not filtered here and is passed
        // straight on.
        CertificationGlobalData.setGamingStatusCallBack(iAddictListener);
    }

    @Override
    public void registerLiveListener(ILiveListener iLiveListener) {
        if (iLiveListener != null) {
            KwaiAPIFactory.registerLiveListener(iLiveListener);
        }
    }

    @Override
    public void registerLoginListener(ILoginListener iLoginListener) {
        if (iLoginListener != null) {
            KwaiAPIFactory.registerLoginListener(iLoginListener);
        }
    }

    @Override
    public void registerPayListener(IPayListener iPayListener) {
        if (iPayListener != null) {
            PayGlobalData.registerPayListener(iPayListener);
        }
    }

    @Override
    public void registerWatchLiveListener(IWatchLiveListener iWatchLiveListener) {
        if (iWatchLiveListener != null) {
            KwaiAPIFactory.registerWatchLiveListener(iWatchLiveListener);
        }
    }

    @Override
    public void requestNewAuthorize(Activity activity, KwaiLoginType loginType) {
        GameLoginRequest loginRequest = new GameLoginRequest();
        // Asks for a fresh authorisation with the given login type; everything else matches an
        // ordinary login.
        loginRequest.setRequestNewAuthorize(true);
        loginRequest.setLoginType(loginType);
        sendRequest(activity, loginRequest);
    }

    @Override
    public boolean sendRequest(Activity activity, CoreRequest request) {
        // Validation applies only to requests that ask for it: KwaiAPIFactory.validateApp() first,
        // then isKwaiAppSupportAPI(). Either failure calls request.onValidateAppError() and
        // returns false without executing. Otherwise the caller's package name is attached and the
        // result of execute is returned.
        if (request == null) {
            Log.e(TAG, "Please give me your request");
            return false;
        }
        if (request.needValidateApp()) {
            if (!KwaiAPIFactory.validateApp()) {
                Log.e(TAG, "Please install latest kwai app");
                request.onValidateAppError();
                return false;
            }
            if (!isKwaiAppSupportAPI()) {
                Log.e(TAG, "Please install latest kwai app that support kwai api");
                request.onValidateAppError();
                return false;
            }
        }
        request.setPackageName(activity.getPackageName());
        return request.execute(activity);
    }

    @Override
    public void setAntiAddictResponseIfTakeOver(AddictionInfo addictionInfo) {
        CertificationGlobalData.setAntiAddictResponse(addictionInfo);
    }

    @Override
    public void setFloatViewInitLocation(FloatViewInitLocation initLocation) {
        FloatView.setLocation(initLocation);
    }

    @Override
    public void setFloatViewRedIconStatus(boolean hasValidatedCoupon) {
        FloatView.setFloatViewRedIconStatus(hasValidatedCoupon);
    }

    @Override
    public void showCashList(Activity activity, String text) {
        String gameId = "";
        String gameToken = "";

        GameToken clientToken = KwaiAPIFactory.getGameToken();
        if (clientToken != null) {
            gameId = KwaiAPIFactory.getGameToken().getGameId();
        }

        if (!TextUtils.isEmpty(gameId)) {
            gameToken = KwaiAPIFactory.getGameToken().getGameToken();
        }
        CashParams params = new CashParams(gameId, gameToken, text);
        CashTask task = new CashTask(params, new PayConfigImpl());
        task.showCashList(activity);
    }

    @Override
    public boolean showFloatView(Activity activity) {
        // Returns false without showing when there is no token, the user is not logged in, the
        // activity is a payment or web-view page, or the user hid the view. Past those checks it
        // returns true, even when the activity is null, finishing or the named SSO activity and
        // nothing is shown.
        if (KwaiAPIFactory.getGameToken() == null) {
            return false;
        }
        if (!KwaiAPIFactory.isLogin()) {
            return false;
        }
        //支付页面不显示
        if (activity instanceof GatewayPayActivity
                || activity instanceof GatewayH5PayActivity
                || activity instanceof KwaiWebViewActivity) {
            return false;
        }
        // Read from the static field, and a null state counts as not hidden by the user.
        FloatView.State state = FloatView.sState;
        if (state != null && state.isHasHideByUser()) {
            return false;
        }
        if (activity != null && !activity.isFinishing()
                && !activity.getClass().getName().equals("com.kwai.opensdk.login.wx.WeChatSSOActivity")) {
            FloatView.getInstance(activity).show();
        }
        return true;
    }

    @Override
    public void showUserCenter(Activity activity) {
        // Does nothing, and gives no feedback, when no token is stored.
        if (KwaiAPIFactory.getGameToken() == null) {
            return;
        }

        // Coupon state is refreshed before the page opens.
        FloatView.updateCouponState();

        Intent intent = new Intent(activity, KwaiWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_need_show_title", true);
        bundle.putString("extra_title", ResourceManager.getString(activity, "kwai_opensdk_user_center"));
        // The user-center URL, chosen by CommonConfig's getHasChange flag, is wrapped in a
        // redirect URL built from the app id, game id and game token.
        bundle.putString("extra_url",
                Constant.getGameRedirectUrl(KwaiAPIFactory.getAppId(),
                        KwaiAPIFactory.getGameToken().getGameId(),
                        KwaiAPIFactory.getGameToken().getGameToken(),
                        Constant.getUserCenterUrl(CommonConfig.getInstance().getHasChange())));
        bundle.putInt("extra_request_code", 1003);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        HashMap<String, String> map = new HashMap<>();
        // traceId is always reported as an empty string.
        map.put("traceId", "");
        SDKReport.report("allin_sdk_user_center_show", map);
    }

    @Override
    public void startUserCertification(Activity activity, final CertificationCallback certificationCallback) {

        // When the user is not logged in, this fails at once with code -100 and a localized
        // message. The callback may be null, and every path checks it.
        if (!KwaiAPIFactory.isLogin()) {
            if (certificationCallback != null) {
                certificationCallback.onCertificationFailure(-100,
                        ResourceManager.getString(activity, "kwai_opensdk_certification_faild_not_login"));
            }
            return;
        }

        // Certification runs against MultiGame's current app id, game id and token, not
        // KwaiAPIFactory's, and the final argument is always true.
        CertificationManager.checkUserCertification(activity, new CertificationCallback() {
            @Override
            public void onCertificationFailure(int code, String msg) {
                if (certificationCallback != null) {
                    certificationCallback.onCertificationFailure(code, msg);
                }
            }

            @Override
            public void onCertificationSuccess() {
                if (certificationCallback != null) {
                    certificationCallback.onCertificationSuccess();
                }
                // Status is synced only after success, and after the caller's callback has run.
                syncAntiAddictStatus();
            }
        }, MultiGame.getInstance().getCurrentParasiticAppId(), MultiGame.getInstance().getCurrentParasiticGameId(), MultiGame.getInstance().getCurrentParasiticGameToken(), true);
    }

    @Override
    public void switchLogin(Activity activity) {
        GameLoginRequest loginRequest = new GameLoginRequest();
        // Same request as login except for the switch flag; the overload below also sets a login
        // type.
        loginRequest.setSwitch(true);
        sendRequest(activity, loginRequest);
    }

    @Override
    public void syncAntiAddictStatus() {
        CertificationGlobalData.syncAntiAddictStatus();
    }

    @Override
    public void takeOverAntiAddictRequest(boolean takeOver) {
        CertificationGlobalData.takeOverAntiAddictRequest(takeOver);
    }

    @Override
    public void thirdLogin(final String channel, final Bundle bundle) {
        // The bundle is turned into a string map on a worker thread, and Bundle.getString gives
        // null for values that are not strings. The result, tagged with the channel and the map,
        // goes to the login handler and never to onResponse.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                for (String key : bundle.keySet()) {
                    map.put(key, bundle.getString(key));
                }

                GameLoginResponse loginResult = GameTokenManager.login(KwaiAPIFactory.getContext(), channel, KwaiAPIFactory.getAppId(), map, false, false);
                // Without a login handler the response is dropped after a log, and the channel and
                // extras are never set on it.
                if (KwaiAPIFactory.getLoginHandler() != null) {
                    loginResult.setChannel(channel);
                    loginResult.setExtras(map);
                    KwaiAPIFactory.getLoginHandler().onLoginResponse(loginResult);
                } else {
                    Log.e("Login", "getLoginHandler == null ");
                }
            }
        });
    }

    @Override
    public void unRegisterCashListener(ICashListener iCashListener) {
        if (iCashListener != null) {
            PayGlobalData.unRegisterCashListener(iCashListener);
        }
    }

    @Override
    public void unRegisterLiveListener(ILiveListener iLiveListener) {
        if (iLiveListener != null) {
            KwaiAPIFactory.unRegisterLiveListener(iLiveListener);
        }
    }

    @Override
    public void unRegisterLoginListener(ILoginListener iLoginListener) {
        if (iLoginListener != null) {
            KwaiAPIFactory.unRegisterLoginListener(iLoginListener);
        }
    }

    @Override
    public void unRegisterPayListener(IPayListener iPayListener) {
        if (iPayListener != null) {
            PayGlobalData.unRegisterPayListener(iPayListener);
        }
    }

    @Override
    public void unRegisterWatchLiveListener(IWatchLiveListener iWatchLiveListener) {
        if (iWatchLiveListener != null) {
            KwaiAPIFactory.unRegisterWatchLiveListener(iWatchLiveListener);
        }
    }

    @Override
    public void unReigsterBindListener(IBindListener iBindListener) {
        if (iBindListener != null) {
            KwaiAPIFactory.unRegisterBindListener(iBindListener);
        }
    }


    @Override
    public void bind(Activity activity, KwaiLoginType loginType) {
        // Bind with an explicit login type instead of null.
        KwaiBindView.bind(activity, loginType);
    }

    @Override
    public void login(Activity activity, KwaiLoginType loginType) {
        GameLoginRequest loginRequest = new GameLoginRequest();
        loginRequest.setLoginType(loginType);
        sendRequest(activity, loginRequest);
    }

    @Override
    public void bind(Activity activity, String bindText) {
        // The text form passes a null login type, false and a trailing null together with
        // bindText.
        KwaiBindView.bind(activity, null, false, bindText, null);
    }

    @Override
    public void switchLogin(Activity activity, KwaiLoginType loginType) {
        GameLoginRequest loginRequest = new GameLoginRequest();
        loginRequest.setSwitch(true);
        loginRequest.setLoginType(loginType);
        sendRequest(activity, loginRequest);
    }

    @Override
    public void login(Activity activity, String vendor, IKwaiOauthErrorListener errorListener) {
        // Vendor login goes through the same validation in sendRequest, with errorListener handed
        // to the request.
        sendRequest(activity, new GameOauthLoginRequest(vendor, errorListener));
    }
}
