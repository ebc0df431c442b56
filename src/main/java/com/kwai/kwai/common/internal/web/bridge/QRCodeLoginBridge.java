/*
 * Handles the "kwaiGameLoginData" web bridge command, whose URL carries a QR-code login result in
 * its "data" query parameter. On success it registers a lifecycle listener and finishes the
 * hosting activity. When a KwaiWebViewActivity is destroyed, the listener passes the parsed
 * response to the login handler, closes the login view and unregisters itself. On failure it shows
 * a toast. isLoginSucess is shared with onFinish, which closes the login view itself only when no
 * successful login is waiting to be delivered.
 */
package com.kwai.kwai.common.internal.web.bridge;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.manager.GameTokenManager;

public class QRCodeLoginBridge extends BaseJSBridge {
    private static final String TAG = "QRCodeLoginBridge";

    private boolean isLoginSucess;
    private ActivityLifeCycleListenerImpl activityLifeCycleListener;

    @Override
    public void executeIFrameJS(BaseWebView view, String url) {
        try {
            String encodedQuery = Uri.parse(url).getQueryParameter("data");
            Flog.d(TAG, "executeIFrameJS: " + encodedQuery);

            final GameLoginResponse gameLoginResponse = new GameLoginResponse();
            GameTokenManager.parseGameLoginResponse(gameLoginResponse, encodedQuery, false, false);
            // The flag is reset on every call, so a success from an earlier message cannot stop
            // onFinish from cleaning up.
            isLoginSucess = false;
            if (gameLoginResponse.isSuccess()) {
                isLoginSucess = true;

                // The response reaches the login handler only after the web activity is destroyed,
                // so the login view closes once the WebView is gone.
                activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
                    @Override
                    public void onDestroy(Activity activity) {
                        super.onDestroy(activity);
                        if(activity instanceof KwaiWebViewActivity) {
                            // 登录返回
                            if (KwaiAPIFactory.getLoginHandler() != null) {
                                KwaiAPIFactory.getLoginHandler().onLoginResponse(gameLoginResponse);
                            }

                            // 关闭页面
                            closeLoginView();

                            // The listener unregisters itself so later KwaiWebViewActivity
                            // destructions do not deliver the response again.
                            KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
                        }
                    }
                };
                KwaiGameSDK.addActivityLifeCycleListener(activityLifeCycleListener);

                // If the context is not an Activity, nothing is finished here, and the listener
                // stays registered until some KwaiWebViewActivity is destroyed.
                if(view.getContext() instanceof Activity) {
                    // 关闭WebView
                    ((Activity)view.getContext()).finish();
                }
            } else {
                String errorMsg = GameTokenManager.getErrorMsg(gameLoginResponse.getErrorCode(), gameLoginResponse.getErrorMsg());
                // No toast is shown when no message text is produced.
                if(!TextUtils.isEmpty(errorMsg)){
                    ToastManager.showToast(view.getContext(), errorMsg);
                }
            }
        } catch (Exception e) {
            // Any parse or UI exception is printed and swallowed; no response is delivered for it.
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();

        // After a success, the destroy listener closes the view instead, so it is skipped here.
        if(!isLoginSucess) {
            // 关闭登录页面
            closeLoginView();
        }
    }

    private void closeLoginView() {
        FrameViewContainer frameViewContainer = FrameViewContainer.getCurrent();
        if (frameViewContainer != null) {
            if (frameViewContainer.getTopFrame() != null) {
                // Only a KwaiLoginView on top of the current container is finished; any other top
                // frame is left open.
                if (frameViewContainer.getTopFrame() instanceof KwaiLoginView) {
                    frameViewContainer.getTopFrame().finish();
                }
            }
        }

        // Clearing the flag lets a later onFinish close the login view again.
        isLoginSucess = false;
    }

    @Override
    public String getBridgeCommand() {
        return "kwaiGameLoginData";
    }
}
