/*
 * Drives a phone-number login that ends in an H5 authorization page. It starts from a JSON token
 * response: a result of 1 opens the page with a cookie built from the token, 100110031 first shows
 * an account picker, and anything else is logged as an error. For a picked account, a fresh token
 * is fetched on a background thread before the page opens. All UI work is posted through one
 * main-thread Handler. The activity, listener, request code and loading view are shared state, so
 * init and gotoLogin must run before the show methods, and release ends all further posting.
 */
package com.kwai.opensdk.phonelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.KwaiH5LoginView;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.common.Constant;
import com.kwai.opensdk.kwaigame.internal.common.view.LoadingView;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.view.MultiUserSelectView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasePhoneLoginManager {
    private static final String TAG = "BasePhoneLoginManager";
    protected Activity mActivity;
    /**
     * Gets onShowThirdView when the page or picker opens and onHideThirdView when a flow ends
     * without one.
     */
    PhoneLoginListener mLoginListener;
    protected int mRequestCode;
    /**
     * Created in the constructor and nulled by release; once null, runOnMainThread drops any work
     * handed to it.
     */
    private Handler mMainThreadHandler;
    /**
     * Read and written only inside posted runnables, so every access happens on the main thread.
     */
    private LoadingView mLoadingView;

    public BasePhoneLoginManager() {
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * optString yields an empty string for a missing key, so absent fields give entries like
     * "userId=" rather than an exception. For example, {"kuaishou.oauth_st":"abc","userId":"42"}
     * gives "kuaishou.oauth_st=abc;userId=42;did=" followed by the device id. The device id lookup
     * needs mActivity to be set.
     */
    private String getCookie(JSONObject cookieJson) {
        String authType = "kuaishou.oauth_st";
        String authToken = cookieJson.optString(authType);
        String uid = cookieJson.optString("userId");
        String authVal =   authType + "=" + authToken;
        String userId = "userId" + "=" + uid;
        String deviceId = "did" + "=" + CommonConfigManager.getDeviceId(mActivity);
        return authVal + ";" + userId + ";" + deviceId;
    }

    protected void dismissLoadingView() {
        // The removal is posted, so this can be called from the background thread in the picker
        // flow. Nulling the field makes a second call do nothing.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.removeSelf();
                    mLoadingView = null;
                }
            }
        });

    }


    /**
     * Only records the listener and request code that the later callbacks and onActivityResult
     * read; it opens nothing itself.
     */
    public void gotoLogin(int requestCode, PhoneLoginListener listener) {
        this.mLoginListener = listener;
        this.mRequestCode = requestCode;

    }

    /**
     * Must run before any show method, because the loading view, the cookie's device id and both
     * frames use this activity.
     */
    public void init(Activity activity) {
        this.mActivity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == this.mRequestCode) {
            dismissLoadingView();
            if (mLoginListener != null) {
                mLoginListener.onHideThirdView();
            }
        }
    }

    /**
     * After this, runOnMainThread does nothing, so pending and later UI work and listener
     * callbacks no longer run.
     */
    public void release() {
        dismissLoadingView();
        mActivity = null;
        if (mMainThreadHandler != null) {
            // Drops every runnable and message still queued, so none runs after release.
            mMainThreadHandler.removeCallbacksAndMessages(null);
        }
        mMainThreadHandler = null;
        mLoadingView = null;
        mLoginListener = null;
    }

    protected void runOnMainThread(Runnable r) {
        if (mMainThreadHandler == null) {
            return;
        }
        // Even on the main thread the runnable is queued rather than run inline, so it runs after
        // anything posted earlier.
        mMainThreadHandler.post(r);
    }

    /**
     * Parsing happens inside the posted runnable. A malformed response lands in the catch and is
     * reported with code 0 and the exception message.
     */
    protected void showAuthWebView(final int requestCode, final String scope, final String response) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject tokenJson = new JSONObject(response);
                    // optInt returns 0 when "result" is missing, so such a response takes the
                    // error branch.
                    if (tokenJson.optInt("result") == 1) {
                        showH5AuthView(requestCode, scope, tokenJson);
                    } else if (tokenJson.optInt("result") == 100110031) {
                        // several accounts share this phone: let the user pick one
                        dismissLoadingView();
                        showMultiUserSelectView(requestCode, scope, tokenJson);
                    } else {
                        dismissLoadingView();
                        showErrorTip(tokenJson.optInt("result"), tokenJson.optString("error_msg"));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoadingView();
                    showErrorTip(0, e.getMessage() + "");
                }
            }
        });

    }

    /**
     * Only writes a log line, posted so it follows UI work queued before it.
     */
    protected void showErrorTip(final int errorCode, final String errorMsg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, " showErrorTip " + errorCode + "  " + errorMsg);
            }
        });

    }

    /**
     * Called on the main thread, either from the posted parse in showAuthWebView or from the post
     * after a picked account's token arrives.
     */
    protected void showH5AuthView(final int requestCode, final String scope, final JSONObject cookieJson) {
        if (mLoginListener != null) {
            mLoginListener.onShowThirdView();
        }
        dismissLoadingView();
        Bundle args = new Bundle();
        String url = Constant.getWebLoginUrl(CommonConfigManager.getAppId(), "code", "1234", scope, KwaiAPIFactory.getContext());
        args.putString("extra_url", url);
        args.putInt("extra_request_code", requestCode);
        // The cookie carries the token, user id and device id into the page.
        args.putString("extra_cookie", getCookie(cookieJson));
        args.putBoolean("extra_is_authorization_h5_page", true);
        KwaiH5LoginView view = new KwaiH5LoginView(mActivity, args);
        view.setRequest(requestCode);

        // Reuses the frame container already shown, creating one only when none exists.
        FrameViewContainer current = FrameViewContainer.getCurrent();
        if (current == null) {
            current = FrameViewContainer.newInstance(mActivity);
        }
        current.addFrame(view);
    }

    protected void showLoadingView() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mLoadingView = LoadingView.show(mActivity, false);
            }
        });

    }

    /**
     * Reads the fields needed later to request a token for the chosen account, then shows one
     * picker entry per user object.
     */
    protected void showMultiUserSelectView(final int requestCode, final String scope, final JSONObject tokenJson) {
        if (mLoginListener != null) {
            mLoginListener.onShowThirdView();

        }
        List<MultiUserSelectView.MultiUserInfo> shows = new ArrayList<>();
        try {
            String countryCode = tokenJson.optString("countryCode");
            String multiUserToken = tokenJson.optString("multiUserToken");
            String phone = tokenJson.optString("phone");

            // Unlike the opt calls, getJSONArray throws when "userInfos" is missing or not an
            // array; the outer catch then logs it and reports code 0.
            JSONArray userInfosJson = tokenJson.getJSONArray("userInfos");
            for (int i = 0; i < userInfosJson.length(); ++i) {
                JSONObject userInfoJson = userInfosJson.getJSONObject(i);
                if (null != userInfoJson) {
                    shows.add(new MultiUserSelectView.MultiUserInfo(userInfoJson.optString("name"), userInfoJson.optString("headUrl"), userInfoJson.optString("userId")));
                }
            }

            MultiUserSelectView view = new MultiUserSelectView(mActivity, new MultiUserSelectView.UserSelectListener() {
                @Override
                public void onSelected(final MultiUserSelectView.MultiUserInfo info) {
                    // A non-null pick shows the loading view and requests that account's token off
                    // the main thread.
                    if (info != null) {
                        showLoadingView();
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Blocking network call, which is why it runs in AsyncTask.execute
                                // instead of on the main thread.
                                final String response = GameTokenManager.getTokenByTargetId(mActivity, countryCode, phone, multiUserToken, info.userId);
                                dismissLoadingView();
                                // A null or empty response is reported as -10002, and the listener
                                // is told to hide the view.
                                if (TextUtils.isEmpty(response)) {
                                    showErrorTip(-10002, "");
                                    runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mLoginListener != null) {
                                                mLoginListener.onHideThirdView();
                                            }
                                        }
                                    });
                                } else {

                                    try {
                                        // The JSON is parsed on the background thread, and only
                                        // the page display is posted to the main thread.
                                        final JSONObject tokenJson = new JSONObject(response);
                                        runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showH5AuthView(requestCode, scope, tokenJson);
                                            }
                                        });
                                    } catch (Exception e) {
                                        Log.e(TAG, e.getMessage() + "");
                                        // A response that is not valid JSON is reported with code
                                        // 0 and ends the flow with onHideThirdView.
                                        showErrorTip(0, e.getMessage() + "");
                                        runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mLoginListener != null) {
                                                    mLoginListener.onHideThirdView();
                                                }
                                            }
                                        });

                                    }


                                }


                            }
                        });
                    } else {
                        // A null pick only hides the view. The listener is checked again inside
                        // the runnable because release may clear it before the post runs.
                        if (mLoginListener != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoginListener != null) {
                                        mLoginListener.onHideThirdView();
                                    }
                                }
                            });
                        }
                    }

                }
            }, shows);

            // Same container reuse as the H5 page, so the picker joins frames already shown.
            FrameViewContainer current = FrameViewContainer.getCurrent();
            if (current == null) {
                current = FrameViewContainer.newInstance(mActivity);
            }
            current.addFrame(view);

        } catch (Exception e) {
            // Exceptions from reading the response or building the picker are logged and reported
            // with code 0. onShowThirdView has already been called by this point.
            Log.e(TAG, e.getMessage() + "");
            showErrorTip(0, e.getMessage() + "");

        }

    }

}
