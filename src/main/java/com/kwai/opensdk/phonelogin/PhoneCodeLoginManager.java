/*
 * Runs SMS-code phone login for two back ends: the black-tag passport flow and the Kwai account
 * flow. gotoBlackTagLogin and gotoKwaiLogin each pass an SmsInputEndListener into gotoLogin, which
 * opens a PhoneSmsInputView and routes its cancel, input-finished and resend callbacks to that
 * listener. The two listeners differ in how they send and check codes. Black-tag uses
 * BlackTagLoginModel subscriptions, while Kwai runs blocking GameTokenManager calls on an
 * AsyncTask worker. Three fields hold shared state: a per-phone map of send-success times that
 * sets the view's countdown, a flag that blocks a second verification while one is pending, and a
 * release flag that drops late send-code replies.
 */
package com.kwai.opensdk.phonelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.login.model.BlackTagLoginToken;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.model.BlackTagLoginModel;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagSMSCodeLogin;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagSMSCodeResult;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.phonelogin.phonecode.PhoneCodeInvalidListener;
import com.kwai.opensdk.phonelogin.phonecode.PhoneCodeListener;
import com.kwai.opensdk.view.PhoneSmsInputView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验验证吗 流程
 */
public class PhoneCodeLoginManager extends BasePhoneLoginManager {

    private static final String TAG = "PhoneCodeLoginManager";
    /**
     * Every Kwai-flow request made here sends this country code, so only mainland numbers pass
     * through that flow unchanged.
     */
    public static final String DEFAULT_COUNTRY_CODE = "+86";
    // 发送短信成功的时间，防止重复发送
    private Map<String, Long> mLastSendSuccessCodeTimes = new HashMap<>();
    private KwaiLoginType mKwaiLoginType;
    /**
     * Set by release(). Send-code responses that arrive afterwards are ignored rather than
     * delivered to listeners.
     */
    private boolean mHasRelease = false;
    // 防止重复提交验证码
    private boolean mIsVerifyCode = false;

    /**
     * Only delegates to the base class.
     */
    @Override
    public void init(Activity activity) {
        super.init(activity);
    }

    /**
     * Opens the SMS input view for the black-tag flow. Entered codes are verified through
     * BlackTagLoginModel, and on success the resulting tokens are cached and the top frame is
     * closed with a result.
     */
    public void gotoBlackTagLogin(final int requestCode, final String phoneNumber, final String scope, final PhoneLoginListener listener) {
        gotoLogin(requestCode, phoneNumber, scope, listener, new SmsInputEndListener() {

            @Override
            public void inputEnd(final PhoneSmsInputView smsInputView, final String phone, final String code, final PhoneCodeInvalidListener listener1) {
                // The verification request is asynchronous, and exactly one of onFailure or
                // onResponse clears mIsVerifyCode. Without that, gotoLogin's guard would reject
                // every later code entry.
                BlackTagLoginModel.getInstance().requestSMSCodeLogin(phone, code).subscribe(new KwaiHttp.KwaiHttpSubscriber<BlackTagSMSCodeLogin>() {

                    @Override
                    public void onFailure(Exception e) {
                        // On transport failure the loading view is hidden and the input view is
                        // told the code failed, so the user can type it again.
                        dismissLoadingView();
                        if (listener1 != null) {
                            listener1.onFailure();
                        }
                        mIsVerifyCode = false;
                    }

                    @Override
                    public void onResponse(BlackTagSMSCodeLogin model) {
                        dismissLoadingView();
                        if (listener1 != null) {
                            if (model.isSuccess()) {
                                // The tokens come from a JSON string inside the response. Its keys
                                // are the passport SID plus "_st" for the service token and plus
                                // ".at" for the OAuth token; a missing key yields an empty string
                                // from optString.
                                String json = model.getJson();
                                if (!TextUtils.isEmpty(json)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        String serviceToken = jsonObject.optString(ConfigTask.getPassportSID() + "_st");

                                        // 更新token到model中
                                        BlackTagLoginModel.getInstance().setServiceToken(serviceToken);
                                        String oauthToken = jsonObject.optString(ConfigTask.getPassportSID() + ".at");
                                        BlackTagLoginModel.getInstance().setOauthToken(oauthToken);

                                        BlackTagLoginToken token = new BlackTagLoginToken();
                                        token.setPassToken(model.getPassToken());
                                        token.setServiceToken(serviceToken);
                                        token.setOauthToken(oauthToken);
                                        token.setUserId(model.getUserId());
                                        // The pass token and user id come straight from the
                                        // response model, while the two other tokens come from the
                                        // parsed JSON.
                                        KwaiUserDispatcher.getInstance().cacheBlackTagToken(token);

                                        // 回调登陆成功
                                        FrameView topFrameView = FrameViewContainer.getCurrent().getTopFrame();
                                        // If a frame is on top, it is finished with RESULT_OK, a
                                        // fixed request code of 1000, and extras carrying the
                                        // service token, the BLACK_TAG login type and the phone
                                        // number.
                                        if (topFrameView != null) {
                                            Intent intent = new Intent();
                                            intent.putExtra("SERVICE_TOKEN", serviceToken);
                                            intent.putExtra("LOGIN_TYPE", KwaiLoginType.BLACK_TAG);
                                            intent.putExtra("PHONE", phone);
                                            topFrameView.setRequest(1000);
                                            topFrameView.setResult(Activity.RESULT_OK, intent);
                                            topFrameView.finish();
                                        }
                                        listener1.onSuccess();
                                    } catch (JSONException e) {
                                        // A malformed JSON body is only logged. listener1 gets
                                        // neither callback, but the flag below is still cleared.
                                        Flog.e(TAG, Log.getStackTraceString(e));
                                    }
                                }
                            } else {
                                listener1.onFailure();
                            }
                        }
                        // This runs whether the server reported success or failure, and even when
                        // listener1 is null.
                        mIsVerifyCode = false;
                    }
                });
            }

            @Override
            public void resendSmsCode(String phone, final PhoneCodeListener listener1) {
                // Unlike the Kwai resend, a successful send here does not write
                // mLastSendSuccessCodeTimes, so hasSendSmsCode and the countdown are unaffected by
                // black-tag sends.
                BlackTagLoginModel.getInstance().requestBlackTagSMSCode(phone, ConfigTask.getSMSType()).subscribe(new KwaiHttp.KwaiHttpSubscriber<BlackTagSMSCodeResult>() {

                    @Override
                    public void onFailure(Exception e) {
                        if (listener1 != null) {
                            // Transport errors are reported with code -1 and the stack trace as
                            // the message.
                            listener1.onSendFailure(-1, Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onResponse(BlackTagSMSCodeResult model) {
                        // The release check comes only on the response path, so a failure after
                        // release is still delivered.
                        if (mHasRelease) {
                            return;
                        }
                        if (listener1 != null) {
                            if (model.isSuccess()) {
                                listener1.onSendSuccess();
                            } else {
                                listener1.onSendFailure(model.getResult(), model.getError_msg());
                            }
                        }
                    }
                });
            }

            @Override
            public void userCancel() {
                // Cancel reaches the outer listener twice: once from gotoLogin's onUserCancel and
                // again through this method.
                if (listener != null) {
                    listener.onHideThirdView();
                }
            }
        }, KwaiLoginType.BLACK_TAG);
    }

    /**
     * Opens the SMS input view for the Kwai flow. Codes are checked with GameTokenManager, and on
     * success the auth web view is shown with the returned token JSON.
     */
    public void gotoKwaiLogin(final int requestCode, final String phoneNumber, final String scope, final PhoneLoginListener listener) {
        gotoLogin(requestCode, phoneNumber, scope, listener, new SmsInputEndListener() {

            @Override
            public void inputEnd(final PhoneSmsInputView smsInputView, final String phone, final String code, final PhoneCodeInvalidListener listener1) {
                // GameTokenManager calls block, so they run on an AsyncTask executor thread
                // instead of the UI thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String token = GameTokenManager.getTokenByMobileCode(mActivity, DEFAULT_COUNTRY_CODE, phone, code);
                        // Only the loading view is hidden on the UI thread. The listener1
                        // callbacks below are invoked directly on the worker thread.
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    dismissLoadingView();
                                }
                            });
                        }
                        // An empty or null reply counts as a failed code.
                        if (TextUtils.isEmpty(token)) {
                            if (listener1 != null) {
                                listener1.onFailure();
                            }
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(token);
                                int result = jsonObject.optInt("result");
                                // Either of these two result values counts as success. Any other
                                // value, including the 0 that optInt returns when "result" is
                                // absent, is a failure.
                                if (result == 1 || result == 100110031) {
                                    runOnMainThread(new Runnable() {
                                        public void run() {
                                            smsInputView.finish();
                                        }
                                    });
                                    // The whole token JSON string is passed on, not a single field
                                    // extracted from it. This call is made from the worker thread.
                                    showAuthWebView(requestCode, scope, token);
                                    if (listener1 != null) {
                                        listener1.onSuccess();
                                    }
                                } else {
                                    if (listener1 != null) {
                                        listener1.onFailure();
                                    }
                                }
                            } catch (Exception e) {
                                // Covers both JSON parse errors and exceptions from the success
                                // branch, and reports them as a failed code.
                                com.kwai.opensdk.allin.internal.log.Log.e(TAG, "" + e.getMessage());
                                if (listener1 != null) {
                                    listener1.onFailure();
                                }
                            }
                        }
                        // Reached on every path of this runnable, so a new code can be submitted
                        // once the check finishes.
                        mIsVerifyCode = false;
                    }
                });
            }

            @Override
            public void resendSmsCode(final String phone, final PhoneCodeListener listener1) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Same send logic as sendKwaiSmsCode, but triggered from the input view's
                        // resend button.
                        String response = GameTokenManager.requestMobileCode(mActivity, DEFAULT_COUNTRY_CODE, phone);
                        if (mHasRelease) {
                            return;
                        }
                        if (listener1 != null) {
                            // An empty reply is reported with code -10002 and an empty message.
                            if (TextUtils.isEmpty(response)) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener1.onSendFailure(-10002, "");
                                    }
                                });
                            } else {
                                try {
                                    // The reply is parsed on the worker thread, while success
                                    // bookkeeping and listener calls happen inside
                                    // runOnMainThread.
                                    final JSONObject jsonObject = new JSONObject(response);
                                    runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (jsonObject.optInt("result") == 1) {
                                                // Recording the time here lets a later gotoLogin for
                                                // the same phone resume the countdown, and lets
                                                // hasSendSmsCode report a recent send.
                                                mLastSendSuccessCodeTimes.put(phone, System.currentTimeMillis());
                                                listener1.onSendSuccess();
                                            } else {
                                                listener1.onSendFailure(jsonObject.optInt("result"), jsonObject.optString("error_msg"));
                                            }
                                        }
                                    });
                                } catch (final Exception e) {
                                    com.kwai.opensdk.allin.internal.log.Log.e(TAG, e.getMessage());
                                    runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A parse failure is reported with code 0 and the
                                            // exception message.
                                            listener1.onSendFailure(0, "" + e.getMessage());
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void userCancel() {
                // Same double notification as the black-tag userCancel.
                if (listener != null) {
                    listener.onHideThirdView();
                }
            }
        }, KwaiLoginType.PHONE);
    }

    /**
     * 输入手机号码之后，进入验证码验证
     *
     * @param requestCode
     * @param phoneNumber
     * @param scope
     * @param listener
     */
    public void gotoLogin(final int requestCode, final String phoneNumber, final String scope, final PhoneLoginListener listener, final SmsInputEndListener smsInputEndListener, KwaiLoginType loginType) {
        // Shared entry for both flows. The base class receives the request code and listener, and
        // the request code is stored again in mRequestCode before the view is built.
        super.gotoLogin(requestCode, listener);
        mRequestCode = requestCode;
        if (listener != null) {
            listener.onShowThirdView();
        }
        Bundle bundle = new Bundle();
        // The countdown is 60 seconds minus whole seconds since the last successful send for this
        // exact phone string. A send 25 s ago gives 35, one 90 s ago gives -30, and a number never
        // sent gives 60.
        Long lastSendTime = mLastSendSuccessCodeTimes.get(phoneNumber);
        if (lastSendTime == null) {
            bundle.putInt("extra_last_time", 60);
        } else {
            bundle.putInt("extra_last_time", 60 - (int) ((System.currentTimeMillis() - lastSendTime) / 1000));
        }
        bundle.putString("extra_phone_num", phoneNumber);
        // The view's callbacks go only through smsInputEndListener, so the flow-specific behaviour
        // lives entirely in that listener.
        final PhoneSmsInputView smsInputView = new PhoneSmsInputView(mActivity, bundle, new PhoneSmsInputView.UserInputSmsCodeListener() {

            @Override
            public void onUserCancel() {
                if (listener != null) {
                    listener.onHideThirdView();
                }
                if (smsInputEndListener != null) {
                    smsInputEndListener.userCancel();
                }
            }

            @Override
            public void onInputEnd(final PhoneSmsInputView smsInputView, final String phone, final String code, final PhoneCodeInvalidListener listener1) {
                // Drops a second submission while an earlier one is still being verified. The
                // flow's async callback must reset the flag.
                if (mIsVerifyCode) {
                    return;
                }
                mIsVerifyCode = true;
                if (smsInputEndListener != null) {
                    smsInputEndListener.inputEnd(smsInputView, phone, code, listener1);
                }
            }

            // Nothing is done here; success is handled inside each flow's inputEnd.
            @Override
            public void onVerifySuccess() {
            }

            @Override
            public void onResendCode(String phone, PhoneCodeListener listener1) {
                if (smsInputEndListener != null) {
                    smsInputEndListener.resendSmsCode(phone, listener1);
                }
            }
        }, loginType);
        // Reuses the current frame container when there is one, and otherwise creates one on
        // mActivity before pushing the input view.
        FrameViewContainer container = FrameViewContainer.getCurrent();
        if (container == null) {
            container = FrameViewContainer.newInstance(mActivity);
        }
        container.addFrame(smsInputView);

    }

    /**
     * 是否已经发送过短信验证码
     *
     * @param phone
     * @return true 已发送 false 没有发送过
     */
    public boolean hasSendSmsCode(String phone) {
        // A phone counts as sent only if its last successful send was at most 60,000 ms ago. A
        // send 59 s ago returns true, one 61 s ago returns false, and a phone with no entry
        // returns false.
        if (mLastSendSuccessCodeTimes.get(phone) == null) {
            return false;
        } else {
            if ((System.currentTimeMillis() - mLastSendSuccessCodeTimes.get(phone)) > 60 * 1000) {
                // 成功由发送短信，但是超过60s，重新发送短信
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 发送短信验证码，火星登录
     *
     * @param phone       手机号码
     * @param listener
     */
    public void sendBlackTagSmsCode(String phone, final PhoneCodeListener listener) {
        // When the config flag is off, nothing is sent and the listener is never called.
        if (CommonConfig.getInstance().isShowBlackTagLogin()) {
            showLoadingView();
            BlackTagLoginModel.getInstance().requestBlackTagSMSCode(phone, ConfigTask.getSMSType()).subscribe(new KwaiHttp.KwaiHttpSubscriber<BlackTagSMSCodeResult>() {

                @Override
                public void onFailure(Exception e) {
                    // The loading view shown above is hidden on both outcomes, before the release
                    // check.
                    dismissLoadingView();
                    if (listener != null) {
                        listener.onSendFailure(-1, Log.getStackTraceString(e));
                    }
                }

                @Override
                public void onResponse(BlackTagSMSCodeResult model) {
                    dismissLoadingView();
                    // After release the loading view is still hidden, but the listener hears
                    // nothing.
                    if (mHasRelease) {
                        return;
                    }
                    if (listener != null) {
                        if (model.isSuccess()) {
                            listener.onSendSuccess();
                        } else {
                            listener.onSendFailure(model.getResult(), model.getError_msg());
                        }
                    }
                }
            });
        }
    }

    /**
     * 发送短信验证码，快手登录
     *
     * @param phone       手机号码
     * @param listener
     */
    public void sendKwaiSmsCode(final String phone, final PhoneCodeListener listener) {
        // Runs the blocking send request on an AsyncTask worker. On a result of 1 it records the
        // send time, and it maps an empty reply to -10002 and a parse failure to 0.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String response = GameTokenManager.requestMobileCode(mActivity, DEFAULT_COUNTRY_CODE, phone);
                if (mHasRelease) {
                    return;
                }
                if (listener != null) {
                    if (TextUtils.isEmpty(response)) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSendFailure(-10002, "");
                            }
                        });
                    } else {
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (jsonObject.optInt("result") == 1) {
                                        // Time is stored in wall-clock milliseconds under the
                                        // exact phone string, so numbers formatted differently get
                                        // separate entries.
                                        mLastSendSuccessCodeTimes.put(phone, System.currentTimeMillis());
                                        listener.onSendSuccess();
                                    } else {
                                        listener.onSendFailure(jsonObject.optInt("result"), jsonObject.optString("error_msg"));
                                    }
                                }
                            });
                        } catch (final Exception e) {
                            com.kwai.opensdk.allin.internal.log.Log.e(TAG, e.getMessage());
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSendFailure(0, "" + e.getMessage());
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; no result handling is added here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void release() {
        // The base release runs first, then the flag is set that silences pending send-code
        // responses.
        super.release();
        mHasRelease = true;
    }

    /**
     * Hook that each login flow supplies to gotoLogin. It verifies an entered code, resends a
     * code, and reacts to the user closing the input view.
     */
    interface SmsInputEndListener {

        void inputEnd(PhoneSmsInputView smsInputView, String phone, String code, PhoneCodeInvalidListener listener1);

        void resendSmsCode(String phone, PhoneCodeListener listener1);

        void userCancel();
    }
}
