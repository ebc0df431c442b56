/*
 * Bind screen shown inside a FrameViewContainer. Static bind() packs the options into a Bundle and
 * parks the listener in a static slot that the constructor takes over. attachActivity then
 * registers the view as the bind handler and may start a bind way at once. Partner-account and
 * phone binds end in requestBind, which runs GameTokenManager.bindKwaiAccount on a background
 * thread and hands the answer to onBindResponse on the main thread. onBindResponse keeps the
 * screen open after an ordinary failure and ends it on success, cancel or a missing token;
 * mHasResult ensures the final report goes out once.
 */
package com.kwai.opensdk.bind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.bind.GameBindKwaiResponse;
import com.kwai.opensdk.allin.internal.bind.IBindHandler;
import com.kwai.opensdk.allin.internal.bind.IBindListener;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.bind.appbind.GameBindKwaiRequest;
import com.kwai.opensdk.kwaigame.client.certification.OnBindListener;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameKwaiLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login.H5LoginResponse;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.manager.KwaiOauthManager;

/**
 * Binds the logged-in (visitor) game account to a partner account: through the partner app when
 * it is installed, else through the web login page (its result comes back with request 1000), or
 * to a phone through the phone-bind screen. The outcome goes to the router caller of VIEW_BIND as
 * Gson GameBindKwaiResponse (1 bound, 1014 cancelled), to the OnBindListener and to the game's
 * bind listeners.
 */
public class KwaiBindView extends FrameView implements IBindHandler {
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_LOGIN_TYPE = "extra_bind_login_type";
    public static final String EXTRA_DISABLE_SKIP = "extra_bind_disable_skip";
    public static final String EXTRA_BIND_TEXT = "extra_bind_text";
    private static final String DEFAULT_TEXT = "绑定账号，保护您的游戏进度";

    /**
     * Filled by bind() just before it builds the view and emptied by the constructor, so each
     * listener reaches one view only.
     */
    private static OnBindListener sPendingListener;

    private final Bundle mParams;
    private OnBindListener mOnBindListener;
    private LinearLayout mView;
    /**
     * Set once the final outcome has been reported. It blocks later responses and stops finish()
     * from reporting a second cancel.
     */
    private boolean mHasResult;

    public KwaiBindView(Activity activity, Bundle params) {
        super(activity, params);
        mParams = params == null ? new Bundle() : params;
        mOnBindListener = sPendingListener;
        sPendingListener = null;
    }

    public static void bind(Activity activity, KwaiLoginType loginType) {
        bind(activity, loginType, false, null, null);
    }

    public static void bind(Activity activity, KwaiLoginType loginType, boolean disableSkip, OnBindListener listener) {
        bind(activity, loginType, disableSkip, null, listener);
    }

    public static void bind(Activity activity, KwaiLoginType loginType, boolean disableSkip, String text,
                            OnBindListener listener) {
        // A missing or closing activity fails the listener at once and shows nothing.
        if (activity == null || activity.isFinishing()) {
            if (listener != null) {
                listener.onBindFailure();
            }
            return;
        }
        Bundle bundle = new Bundle();
        if (loginType != null) {
            // The type travels as its ordinal. Without a type the key is absent, attachActivity
            // reads -1, and no bind way starts by itself.
            bundle.putInt(EXTRA_LOGIN_TYPE, loginType.ordinal());
        }
        bundle.putBoolean(EXTRA_DISABLE_SKIP, disableSkip);
        if (!TextUtils.isEmpty(text)) {
            bundle.putString(EXTRA_BIND_TEXT, text);
        }
        // Must be set before the constructor runs, because the constructor takes the listener
        // over.
        sPendingListener = listener;
        KwaiBindView view = new KwaiBindView(activity, bundle);
        // Reuses the container already on screen; otherwise a new one is opened for this activity.
        FrameViewContainer container = FrameViewContainer.getCurrent();
        if (container == null) {
            container = FrameViewContainer.newInstance(activity);
        }
        container.addFrame(view);
    }

    @Override
    public View getView() {
        // Built once and cached, so getView and attachActivity share one layout.
        if (mView == null) {
            mView = buildView(getActivity());
        }
        return mView;
    }

    private LinearLayout buildView(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(40, 40, 40, 40);
        TextView title = new TextView(activity);
        String text = mParams.getString(EXTRA_BIND_TEXT);
        title.setText(TextUtils.isEmpty(text) ? DEFAULT_TEXT : text);
        title.setTextColor(Color.BLACK);
        title.setTextSize(16);
        root.addView(title);
        root.addView(button(activity, "绑定快手账号", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindKwai();
            }
        }));
        root.addView(button(activity, "绑定手机号", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        }));
        // The same flag also makes onBackPressed ignore the back key, so with skip disabled the
        // user can leave only by binding.
        if (!mParams.getBoolean(EXTRA_DISABLE_SKIP, false)) {
            root.addView(button(activity, "跳过", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            }));
        }
        return root;
    }

    private TextView button(Activity activity, String text, View.OnClickListener listener) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.rgb(0xFF, 0x55, 0x00));
        button.setGravity(Gravity.CENTER);
        button.setPadding(20, 20, 20, 20);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 24;
        button.setLayoutParams(params);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        getView();
        // Registered so that GameBindKwaiRequest results reach onBindResponse; finish() clears the
        // registration.
        KwaiAPIFactory.setBindHandler(this);
        if (KwaiAPIFactory.getGameToken() == null) {
            // Answered after the container has finished showing this view.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    GameBindKwaiResponse response = new GameBindKwaiResponse();
                    response.setErrorCode(-1003);
                    response.setErrorMsg("no token");
                    onBindResponse(response);
                }
            });
            return;
        }
        int type = mParams.getInt(EXTRA_LOGIN_TYPE, -1);
        // Picks the automatic start. Channel "ks", APP or H5 opens the partner bind; PHONE or
        // BLACK_TAG opens the phone bind. Any other type, such as VISITOR or -1, waits for a
        // button.
        if ("ks".equals(mParams.getString(EXTRA_CHANNEL)) || type == KwaiLoginType.APP.ordinal()
                || type == KwaiLoginType.H5.ordinal()) {
            bindKwai();
        } else if (type == KwaiLoginType.PHONE.ordinal() || type == KwaiLoginType.BLACK_TAG.ordinal()) {
            bindPhone();
        }
    }

    /** Through the partner app when it supports the API, else through the web login page. */
    private void bindKwai() {
        // The partner app must both support the API and pass validation; failing either check
        // falls back to the web page.
        if (KwaiOauthManager.isKwaiAppSupportAPI(getActivity()) && KwaiOauthManager.validateApp(getActivity())) {
            new GameBindKwaiRequest().execute(this);
        } else {
            new GameKwaiLoginRequest(CommonConfig.getInstance().getLoginScope(), CommonConfig.STATE,
                    CommonConfig.TYPE, KwaiLoginType.H5).execute(getActivity());
        }
    }

    private void bindPhone() {
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_PHONE_BIND).request(new KwaiRouter.RouterResponse() {
            @Override
            public void handleResponse(String data) {
                final GameLoginResponse login = new Gson().fromJson(data, GameLoginResponse.class);
                // A null login, a cancel (1014) or a login without a service token returns without
                // binding and leaves the screen open.
                if (login == null || login.getErrorCode() == 1014 || TextUtils.isEmpty(login.getServiceToken())) {
                    return;
                }
                requestBind("passport", null, login.getServiceToken());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result of request 1000 that carries data is handled; everything else is
        // ignored.
        if (requestCode != 1000 || resultCode != RESULT_OK || data == null) {
            return;
        }
        // A service token takes priority and is bound as "passport". Otherwise an auth code from
        // the web result is bound as "ks".
        String serviceToken = data.getStringExtra("SERVICE_TOKEN");
        if (!TextUtils.isEmpty(serviceToken)) {
            requestBind("passport", null, serviceToken);
            return;
        }
        H5LoginResponse h5 = new H5LoginResponse(data);
        if (!TextUtils.isEmpty(h5.getCode())) {
            requestBind("ks", h5.getCode(), null);
        }
    }

    private void requestBind(final String platform, final String code, final String serviceToken) {
        // The token is read once here. Without it nothing happens, and no loading is shown.
        final GameToken token = KwaiAPIFactory.getGameToken();
        if (token == null) {
            return;
        }
        showLoading();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The code wins when it is non-empty; otherwise the service token is sent. For
                // example, a web result sends its code with "ks", and a phone bind sends a null
                // code, so its service token goes with "passport".
                final GameBindKwaiResponse response = GameTokenManager.bindKwaiAccount(KwaiAPIFactory.getContext(),
                        KwaiAPIFactory.getAppId(), TextUtils.isEmpty(code) ? serviceToken : code,
                        token.getGameId(), token.getGameToken(), platform);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        onBindResponse(response);
                    }
                });
            }
        });
    }

    @Override
    public void onBindResponse(final GameBindKwaiResponse response) {
        // Anything arriving after the final result, and any null response, is dropped.
        if (mHasResult || response == null) {
            return;
        }
        // Responses from other threads are re-posted to the main thread, so the toast, the
        // listeners and finish all run there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onBindResponse(response);
                }
            });
            return;
        }
        // Code 1 is success. A cancel (1014) gets no toast; any other failure with a message shows
        // that message as a toast.
        boolean success = response.getErrorCode() == 1;
        if (!success && getActivity() != null && response.getErrorCode() != 1014
                && !TextUtils.isEmpty(response.getErrorMsg())) {
            ToastManager.showToast(getActivity(), response.getErrorMsg());
        }
        if (!success && response.getErrorCode() != 1014 && response.getErrorCode() != -1003) {
            // A failed try leaves the screen open for another way or a cancel.
            notifyListeners(response);
            return;
        }
        mHasResult = true;
        // The game token is told about the bind only on success, and only if it still exists.
        if (success && KwaiAPIFactory.getGameToken() != null) {
            KwaiAPIFactory.getGameToken().bindSuccess();
        }
        notifyListeners(response);
        // The router caller gets the response as Gson JSON, whether it succeeded or was cancelled.
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_BIND).callback(new Gson().toJson(response));
        if (mOnBindListener != null) {
            if (success) {
                mOnBindListener.onBindSuccess();
            } else {
                mOnBindListener.onBindFailure();
            }
            // Cleared after one call, so finish() cannot call the listener a second time.
            mOnBindListener = null;
        }
        finish();
    }

    private void notifyListeners(GameBindKwaiResponse response) {
        // A null list skips notification; the final path still goes on to the router and the
        // OnBindListener.
        if (KwaiAPIFactory.getClientBindListenerList() == null) {
            return;
        }
        for (IBindListener listener : KwaiAPIFactory.getClientBindListenerList()) {
            if (response.getErrorCode() == 1) {
                listener.onSuccess();
            } else {
                // The string concatenation turns a null message into the text "null" instead of
                // passing null.
                listener.onFail(response.getErrorCode(), "" + response.getErrorMsg());
            }
        }
    }

    /**
     * Builds the same 1014 response that finish() reports, but sends it through onBindResponse, so
     * the game's bind listeners hear it too.
     */
    private void cancel() {
        GameBindKwaiResponse response = new GameBindKwaiResponse();
        response.setErrorCode(1014);
        response.setErrorMsg("bind cancel by user");
        onBindResponse(response);
    }

    @Override
    public void onBackPressed() {
        if (!mParams.getBoolean(EXTRA_DISABLE_SKIP, false)) {
            cancel();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared so no later bind result reaches a closed screen.
        KwaiAPIFactory.setBindHandler(null);
        // Leaving without a final result reports a cancel to the router and the OnBindListener.
        // Unlike cancel(), it does not notify the game's bind listeners.
        if (!mHasResult) {
            mHasResult = true;
            GameBindKwaiResponse response = new GameBindKwaiResponse();
            response.setErrorCode(1014);
            response.setErrorMsg("bind cancel by user");
            KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_BIND).callback(new Gson().toJson(response));
            if (mOnBindListener != null) {
                mOnBindListener.onBindFailure();
                mOnBindListener = null;
            }
        }
    }
}
