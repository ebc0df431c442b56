/*
 * Runs the client login flows. Before a full Kwai or tourist login request, it tries to reuse the
 * token from KwaiAPIFactory.getGameToken by refreshing it on a background thread. It also forwards
 * third-party platform login results either to a KwaiLoginView or, through onActivityResult, to
 * any other FrameView. One shared instance is exposed and it keeps no fields, so all state lives
 * in KwaiAPIFactory, the views and the stored refresh token. After a successful refresh, the new
 * token fields are copied into the existing token object. The result then goes both as an intent
 * to the host package's KwaiHandlerActivity and as JSON to the login router callback, and the view
 * is finished last.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.kwai.common.internal.config.ConfigTask;
import com.google.gson.Gson;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameKwaiLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameTouritLoginRequest;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.platform.ILoginResponse;
import com.kwai.opensdk.platform.PlatformManager;
import com.kwai.opensdk.platform.ThirdLoginRequest;

import java.util.List;

public class KwaiLoginPresenter {

    /**
     * Request codes read back through the view's getRequestCode. Either of them skips the token
     * refresh in executeRequest, and only the switch-account code marks a response as an account
     * switch.
     */
    public static final int REQUEST_CODE_SWITCH_ACCOUNT = 3001;
    public static final int REQUEST_CODE_REQUEST_NEW_AUTHORITY = 3002;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once even across threads.
     */
    private static class KwaiLoginPresenterHolder {
        private static KwaiLoginPresenter INSTANCE = new KwaiLoginPresenter();
    }

    public static KwaiLoginPresenter getInstance() {
        return KwaiLoginPresenterHolder.INSTANCE;
    }

    private KwaiLoginPresenter() {
    }

    /**
     * Posts a separate onFail(1002, ...) to the main looper for each registered listener; a null
     * or empty listener list means nothing is posted.
     */
    public void callLoginByUser() {
        final List<ILoginListener> loginListeners = KwaiAPIFactory.getClientLoginListenerList();

        if (null != loginListeners && loginListeners.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final ILoginListener item : loginListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        item.onFail(1002, "login cancel by user");
                    }
                });
            }
        }
    }

    /**
     * Does nothing if the activity is null or already finishing. Otherwise the response is built
     * and delivered on the UI thread with error code 1 and the command "kwai.localtoken.login".
     */
    public void callLoginResultIfGameTokenNotExpire(final Activity activity, final GameToken gameToken, final boolean isSwitchAccount, final KwaiLoginView kwaiLoginView) {
        if (null != activity && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameLoginResponse gameLoginResponse = new GameLoginResponse();
                    gameLoginResponse.setErrorCode(1);
                    gameLoginResponse.setGameToken(gameToken);
                    gameLoginResponse.setSwitchAccount(isSwitchAccount);
                    gameLoginResponse.setCommand("kwai.localtoken.login");
                    Intent data = new Intent();
                    // The target is resolved from the host package; for a package com.example.game
                    // the intent is aimed at com.example.game.kwai.KwaiHandlerActivity.
                    data.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");

                    gameLoginResponse.toIntent(data);
                    activity.startActivity(data);

                    // The same response object is sent a second time as Gson JSON to the login
                    // router, but only if an operator is registered for VIEW_LOGIN.
                    kwaiLoginView.dismissLoading();
                    KwaiRouter.RouterOperator operator = KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_LOGIN);
                    if (null != operator) {
                        operator.callback(new Gson().toJson(gameLoginResponse));
                    }
                }
            });
        }
    }

    /**
     * The whole body runs on AsyncTask's shared executor, so the synchronous refreshToken call and
     * request.execute both run off the calling thread.
     */
    public void executeRequest(final GameKwaiLoginRequest request, final Activity activity, final KwaiLoginView kwaiLoginView) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Outside of account switching, try to reuse the cached token by refreshing it first
                if (kwaiLoginView.getRequestCode() != REQUEST_CODE_SWITCH_ACCOUNT && kwaiLoginView.getRequestCode() != REQUEST_CODE_REQUEST_NEW_AUTHORITY) {
                    GameToken gameToken = KwaiAPIFactory.getGameToken();
                    if (null != gameToken) {
                        // The refresh token is read from preferences keyed by the token's game id
                        // and "kwai". A null result means the refresh failed and control falls
                        // through to the full request.
                        GameToken refreshToken = GameTokenManager.refreshToken(KwaiAPIFactory.getContext(),
                                KwaiAPIFactory.getAppId(), gameToken.getGameId(),
                                PreferenceUtil.getRefreshToken(KwaiAPIFactory.getContext(),
                                        gameToken.getGameId(), "kwai"),
                                gameToken.isTourist(), gameToken.isStandAlone());
                        if (null != refreshToken) {
                            // Only the sign, token string, refresh-login flag and new-user flag
                            // are copied; the game id and other fields of the existing token are
                            // kept.
                            gameToken.setTokenSign(refreshToken.getTokenSign());
                            gameToken.setGameToken(refreshToken.getGameToken());
                            gameToken.setLoginByRefreshToken(refreshToken.isLoginByRefreshToken());
                            gameToken.setNewUser(refreshToken.isNewUser());
                            kwaiLoginView.onLoginResult(true);
                            // Inside this branch the request code is never
                            // REQUEST_CODE_SWITCH_ACCOUNT, so this comparison always passes false.
                            callLoginResultIfGameTokenNotExpire(activity, gameToken,
                                    kwaiLoginView.getRequestCode() == REQUEST_CODE_SWITCH_ACCOUNT, kwaiLoginView);
                            // Posted after the result runnable from the same background thread, so
                            // on the UI queue the finish runs after the result has been delivered.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    kwaiLoginView.finish();
                                }
                            });
                            return;
                        }
                    }
                }
                // Reached when switching accounts, when requesting new authority, when there is no
                // token, or when the refresh returned null.
                request.execute(activity);
            }
        });
    }

    /**
     * Same as the three-argument form with request code 0, which is what non-KwaiLoginView views
     * receive in onActivityResult.
     */
    public void executeThirdLoginReqeuest(KwaiLoginType loginType, FrameView frameView) {
        executeThirdLoginReqeuest(loginType, frameView, 0);
    }

    /**
     * A KwaiLoginView handles the outcome itself. Any other FrameView gets it as onActivityResult
     * with the given requestCode.
     */
    public void executeThirdLoginReqeuest(KwaiLoginType loginType, final FrameView frameView, final int requestCode) {
        ThirdLoginRequest request = new ThirdLoginRequest(loginType);
        request.setActivity(frameView.getActivity());

        PlatformManager.getInstance().execute(request, new ILoginResponse() {
            @Override
            public void onCancel(String command) {
                if (frameView instanceof KwaiLoginView) {
                    ((KwaiLoginView) frameView).onLoginResult(false);
                    frameView.finish();
                } else {
                    // A cancel delivers RESULT_CANCELED with an empty intent. A failure, by
                    // contrast, adds the ERROR_CODE and ERROR_MSG extras.
                    Intent data = new Intent();
                    frameView.onActivityResult(requestCode, Activity.RESULT_CANCELED, data);
                }
            }

            @Override
            public void onFailed(int errCode, String message) {
                if (frameView instanceof KwaiLoginView) {
                    ((KwaiLoginView) frameView).onLoginResult(false);
                    frameView.finish();
                } else {
                    Intent data = new Intent();
                    data.putExtra("ERROR_CODE", errCode);
                    data.putExtra("ERROR_MSG", message);
                    frameView.onActivityResult(requestCode, Activity.RESULT_CANCELED, data);
                }
            }

            @Override
            public void onSuccess(String cmd, Bundle data) {
                // Unlike cancel and failure, success does not finish the KwaiLoginView here; it
                // passes the command and bundle on to IKwaiAPI.thirdLogin, and if no API instance
                // is created only onLoginResult(true) happens.
                if (frameView instanceof KwaiLoginView) {
                    ((KwaiLoginView)frameView).onLoginResult(true);
                    IKwaiAPI kwaiAPI = KwaiAPIFactory.createKwaiAPI();
                    if (null != kwaiAPI) {
                        kwaiAPI.thirdLogin(cmd, data);
                    }
                } else {
                    Intent intent = new Intent();
                    // putExtras runs after putExtra, so a "channel" key inside the platform bundle
                    // would replace the command stored here.
                    intent.putExtra("channel", cmd);
                    intent.putExtras(data);
                    frameView.onActivityResult(requestCode, Activity.RESULT_OK, intent);
                }
            }
        });
    }


    /**
     * Tourist variant of executeRequest, also run on AsyncTask's executor; it can discard the
     * existing token before trying a refresh.
     */
    public void executeTouriteLoginReqeuest(final KwaiLoginView loginView, final GameTouritLoginRequest request) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                GameToken gameToken = KwaiAPIFactory.getGameToken();
                // When switching accounts without visitor account creation, the view is marked as
                // switched and logged off, and the token is dropped so that a fresh tourist
                // request runs.
                if (loginView.getRequestCode() == REQUEST_CODE_SWITCH_ACCOUNT  && !ConfigTask.isCreateAccountForVisitor()) {
                    loginView.onHasSwitchAccount(true);
                    loginView.logoff();
                    gameToken = null;
                }
                // With visitor account creation enabled, the token is always dropped, whatever the
                // request code, so every call goes to request.execute.
                if(ConfigTask.isCreateAccountForVisitor()){
                    gameToken = null;
                }
                if (null != gameToken) {
                    GameToken refreshToken = GameTokenManager.refreshToken(KwaiAPIFactory.getContext(),
                            KwaiAPIFactory.getAppId(), gameToken.getGameId(),
                            PreferenceUtil.getRefreshToken(KwaiAPIFactory.getContext(),
                                    gameToken.getGameId(), "kwai"),
                            gameToken.isTourist(), gameToken.isStandAlone());
                    if (null != refreshToken) {
                        loginView.onLoginResult(true);
                        gameToken.setTokenSign(refreshToken.getTokenSign());
                        gameToken.setGameToken(refreshToken.getGameToken());
                        gameToken.setLoginByRefreshToken(refreshToken.isLoginByRefreshToken());
                        gameToken.setNewUser(refreshToken.isNewUser());
                        // Both branches above null the token whenever the code is
                        // REQUEST_CODE_SWITCH_ACCOUNT, so this flag is always false here.
                        KwaiLoginPresenter.getInstance().callLoginResultIfGameTokenNotExpire(
                                loginView.getActivity(), gameToken,
                                loginView.getRequestCode() == REQUEST_CODE_SWITCH_ACCOUNT,
                                loginView);
                        loginView.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginView.finish();
                            }
                        });
                        return;
                    }
                }
                // Runs on the background thread when there is no usable token or the refresh
                // returned null.
                request.execute(loginView);
            }
        });
    }


    public boolean isInstallKwaiApp() {
        IKwaiAPI kwaiAPI = KwaiAPIFactory.createKwaiAPI();
        // createKwaiAPI is called before the check. The result is true only if validateApp passes,
        // an API instance exists, and that instance reports Kwai app API support.
        return KwaiAPIFactory.validateApp() && kwaiAPI != null && kwaiAPI.isKwaiAppSupportAPI();
    }
}
