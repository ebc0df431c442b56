/*
 * Builds a bind request that opens whatever activity handles the OAuth scheme, using an
 * ACTION_VIEW intent whose extras carry the request's scope, state and type. execute posts all
 * work to the UI thread and returns true at once, so the outcome comes later. Each failure path
 * that builds a response gives the bind view code -1003 and then finishes the view. On success,
 * the result returns to the view through startActivityForResult. The constructor reads scope from
 * the common config and takes state and type from its constants.
 */
package com.kwai.opensdk.bind.appbind;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.bind.GameBindKwaiResponse;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.bind.KwaiBindView;
import com.kwai.opensdk.common.InternalRequest;
import com.kwai.opensdk.manager.KwaiOauthManager;

public class GameBindKwaiRequest extends InternalRequest {

    private static final String LOGIN_REQUEST_PROP_SCOPE = "kwai_request_scope";
    private static final String LOGIN_REQUEST_PROP_STATE = "kwai_state";
    private static final String LOGIN_REQUEST_PROP_TYPE = "kwai_request_type";
    private static final String TAG = "GameBindKwaiRequest";
    private String scope;
    private String state;
    private String type;
    /**
     * Scope is read once here, so a config change after construction does not reach this request.
     */
    public GameBindKwaiRequest() {
        this.scope = CommonConfig.getInstance().getLoginScope();
        this.state = CommonConfig.STATE;
        this.type = CommonConfig.TYPE;
    }

    /**
     * The string argument is ignored; this behaves the same as the no-argument constructor.
     */
    public GameBindKwaiRequest(String s) {
        this();
    }

    @Override
    public String getCommand() {
        return "kwai.internal.game.bind";
    }

    /**
     * Wraps the code and message in a response and hands it to the view at once; the failure
     * branches in execute call this before finishing the view.
     */
    public void callBindIfGameToken(final KwaiBindView frameView, final int errorCode, final String errorMsg) {
        GameBindKwaiResponse gameBindKwaiResponse = new GameBindKwaiResponse();
        gameBindKwaiResponse.setErrorCode(errorCode);
        gameBindKwaiResponse.setErrorMsg(errorMsg);
        frameView.onBindResponse(gameBindKwaiResponse);
    }

    public boolean execute(final KwaiBindView frameView) {
        // Set synchronously, before the posted UI-thread work builds the intent extras.
        setPackageName(frameView.getPackageName());

        // Everything in run happens later on the UI thread; the true returned below does not mean
        // the intent was launched.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if(KwaiAPIFactory.getGameToken() == null){
                    // 游侠未登录的状态下将不能去做游侠/快手绑定操作.
                    callBindIfGameToken(frameView, -1003, "no token");
                    frameView.finish();
                    return;
                }
                String scheme = KwaiOauthManager.getOauthScheme();
                // An empty scheme gets a -1003 bind response and the view is finished.
                if (TextUtils.isEmpty(scheme)) {
                    Log.e(TAG, "oauth scheme is empty.......");
                    callBindIfGameToken(frameView, -1003, "oauth scheme is empty");
                    frameView.finish();
                    return;
                }
                // The scheme string itself is the target URI, so the activity that resolves it
                // receives all the bundle extras.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
                Bundle bundle = new Bundle();
                toBundle(bundle);
                intent.putExtras(bundle);
                try {
                    // If the view is already finishing, the intent is dropped and only a log line
                    // records it; no response is sent.
                    if (frameView == null || frameView.isFinishing()) {
                        Log.e(TAG, "Please don't finish activity:" + frameView);
                    } else {
                        // Request code 0; the result is delivered back to this view.
                        frameView.startActivityForResult(intent, 0);
                    }
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Kwai activity not found");
                    callBindIfGameToken(frameView, -1003, "Kwai activity not found");
                    frameView.finish();
                } catch (SecurityException e) {
                    // A security exception is only logged: the view gets no response and stays
                    // open.
                    Log.e(TAG, "" + e.getMessage());
                }
            }
        });

        return true;
    }

    @Override
    public void toBundle(Bundle bundle) {
        // Superclass extras are written first, then the three request keys are added.
        super.toBundle(bundle);
        bundle.putString(LOGIN_REQUEST_PROP_SCOPE, this.scope);
        bundle.putString(LOGIN_REQUEST_PROP_STATE, this.state);
        bundle.putString(LOGIN_REQUEST_PROP_TYPE, this.type);
    }


}
