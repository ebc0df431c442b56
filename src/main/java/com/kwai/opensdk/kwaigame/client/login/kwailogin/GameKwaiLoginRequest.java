/*
 * Starts a Kwai login for a game, either by opening the Kwai app through its OAuth scheme or by
 * showing an H5 login view inside a frame container. The request holds scope, state, auth type,
 * login type and an optional command. execute posts the work through ThreadUtil.executeUI, and
 * both branches build their extras with toBundle. toBundle adds the configured login scope and
 * hands the fields to LoginRequest or H5LoginRequest, depending on the login type. App-launch
 * failures are reported by callError, which starts the host app's KwaiHandlerActivity with error
 * extras.
 */
package com.kwai.opensdk.kwaigame.client.login.kwailogin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.KwaiH5LoginView;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.applogin.LoginRequest;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login.H5LoginRequest;
import com.kwai.opensdk.manager.KwaiOauthManager;

public class GameKwaiLoginRequest {
    private static final String TAG = "GameKwaiLoginRequest";
    private String authType;
    private KwaiLoginType loginType = KwaiLoginType.H5;
    private String scope;
    private String state;
    /**
     * Stays null when the four-argument constructor is used; callError and both request builders
     * receive it as it is.
     */
    private String command;

    public GameKwaiLoginRequest(String scope, String state, String authType, KwaiLoginType loginType) {
        this.scope = scope;
        this.state = state;
        this.authType = authType;
        this.loginType = loginType;
    }

    public GameKwaiLoginRequest(String scope, String state, String authType, KwaiLoginType loginType, String command) {
        this.scope = scope;
        this.state = state;
        this.authType = authType;
        this.loginType = loginType;
        this.command = command;
    }

    // Reports the launch failure back through the app's KwaiHandlerActivity
    private void callError(final Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            try {
                Intent intent = new Intent();

                // With no command set, the reply is tagged "kwai.login"; a request built with
                // command "kwai.bind" would be tagged "kwai.bind" instead.
                String cmd = TextUtils.isEmpty(command) ? "kwai.login" : command;
                // The target is built from the host package: for package com.example.game it is
                // com.example.game.kwai.KwaiHandlerActivity. If no such activity exists,
                // startActivity throws and the catch below only logs the error.
                intent.setClassName(activity.getPackageName(),
                        activity.getPackageName() + ".kwai.KwaiHandlerActivity");
                intent.putExtra("kwai_command", cmd);
                intent.putExtra("kwai_response_error_code", -1);
                intent.putExtra("kwai_response_error_msg", " start Kwai error");
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
    }

    /**
     * Always returns true straight away, before the posted work runs, so the result says nothing
     * about success. Failures appear only through callError or the log. The activity is checked
     * again inside the runnable because it may finish before the runnable runs.
     */
    public boolean execute(final Activity activity) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    if (loginType.equals(KwaiLoginType.APP)) {
                        // The scheme is probed lazily: if it is still empty, isKwaiAppSupportAPI
                        // is called with the application context. The second check decides whether
                        // the app can be launched.
                        if (TextUtils.isEmpty(KwaiOauthManager.getOauthScheme())) {
                            KwaiOauthManager.isKwaiAppSupportAPI(activity.getApplicationContext());
                        }
                        if (TextUtils.isEmpty(KwaiOauthManager.getOauthScheme())) {
                            Log.e(TAG, "oauthScheme is null....");
                            // With no scheme there is nothing to launch, so the error is reported
                            // through callError.
                            callError(activity);
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(KwaiOauthManager.getOauthScheme()));

                        Bundle mBundle = new Bundle();
                        // toBundle adds the configured scope to the scope field on every call, so
                        // each execute extends it once more.
                        GameKwaiLoginRequest.this.toBundle(activity, mBundle);
                        intent.putExtras(mBundle);
                        try {
                            // This late check returns quietly, without calling callError, so no
                            // error reply is sent in this case.
                            if (activity.isFinishing()) {
                                Log.e(TAG, "Please don't finish activity");
                                return;
                            }
                            activity.startActivityForResult(intent, 0);
                            activity.overridePendingTransition(ResourceManager.findAnimByName(activity,
                                    "kwai_fade_in"), 0);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "Kwai activity not found");
                            callError(activity);
                            return;
                        } catch (SecurityException e) {
                            Log.e(TAG, "" + e.getMessage());
                            callError(activity);
                            return;
                        }
                    } else if (loginType.equals(KwaiLoginType.H5)) {
                        Bundle bundle = new Bundle();
                        GameKwaiLoginRequest.this.toBundle(activity, bundle);
                        FrameView frameView = new KwaiH5LoginView(activity, bundle);
                        // 1000 is the request code set on the frame, unlike the code 0 used for
                        // the app launch above.
                        frameView.setRequest(1000);
                        // The current container is reused if one exists, so the H5 view is stacked
                        // onto an open login UI rather than opening a second container.
                        FrameViewContainer frameViewContainer = FrameViewContainer.getCurrent();
                        if (frameViewContainer == null) {
                            frameViewContainer = FrameViewContainer.newInstance(activity);
                        }
                        frameViewContainer.addFrame(frameView);
                    }
                }
            }
        });
        return true;
    }

    public String getAuthType() {
        return authType;
    }

    public KwaiLoginType getLoginType() {
        return loginType;
    }

    public String getScope() {
        return scope;
    }

    public String getState() {
        return state;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public void setLoginType(KwaiLoginType loginType) {
        this.loginType = loginType;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void toBundle(Activity activity, Bundle bundle) {
        String tmpScope = CommonConfig.getInstance().getLoginScope();
        // For scope "user_info" and configured scope "relation", the field becomes
        // "user_info,relation". A null scope gives "null,relation", and a second call appends
        // ",relation" again.
        scope += ",";
        scope += tmpScope;
        // Switching on a null loginType throws NullPointerException. For types other than APP and
        // H5, nothing is written to the bundle.
        switch (loginType) {
            case APP:
                LoginRequest loginRequest = new LoginRequest(scope, state, authType, command);
                // Only the app request carries the caller's package name; the H5 request is built
                // without it.
                loginRequest.setPackageName(activity.getPackageName());
                loginRequest.toBundle(bundle);
                break;
            case H5:
                H5LoginRequest h5LoginRequest = new H5LoginRequest(scope, state, authType, command);
                h5LoginRequest.toBundle(bundle);
                break;
        }

    }
}
