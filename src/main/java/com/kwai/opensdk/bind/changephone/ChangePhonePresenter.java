/*
 * Drives the flow that replaces an account's bound phone. The user verifies an SMS code sent to
 * the current phone, then enters a new number, receives a code for it, and submits both codes
 * together. Screens are kept on a stack keyed by tag, and the host view shows the top one, with a
 * back button when more than one is stacked. A main-looper Handler runs one countdown per message
 * what and broadcasts each tick as a DownCountEvent, which screens use for their resend labels.
 * Each server call first needs a black-tag login token; without one, a tip dialog logs the user
 * out.
 */
package com.kwai.opensdk.bind.changephone;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.kwai.common.antiaddict.AllInAntiAddictDelegate;
import com.kwai.common.antiaddict.KwaiAntiAddictionDispatcher;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.event.event.LogoutEvent;
import com.kwai.common.internal.log.Flog;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.login.model.BlackTagLoginToken;
import com.kwai.common.utils.DeviceUtil;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.bind.changephone.event.DownCountEvent;
import com.kwai.opensdk.bind.changephone.event.ReSendDownCountEvent;
import com.kwai.opensdk.bind.model.RequestSMSCodeResult;
import com.kwai.opensdk.bind.model.VerifyBindPhoneSMSCodeResult;
import com.kwai.opensdk.bind.model.VerifyNewPhoneSMSCodeResult;
import com.kwai.opensdk.bind.request.BindPhoneSMSCodeRequest;
import com.kwai.opensdk.bind.request.VerifyBindPhoneSMSCodeRequest;
import com.kwai.opensdk.bind.request.VerifyNewPhoneSMSCodeRequest;
import com.kwai.opensdk.kwaigame.client.login.model.BlackTagLoginModel;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagSMSCodeResult;
import com.kwai.opensdk.view.ChangePhoneView;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhonePresenter {

    private final static String TAG = "ChangePhonePresenter";

    public static final String TAG_NEW_PHONE_INPUT = "new_phone_input";
    public static final String TAG_VERIFY_BIND_PHONE_VIEW = "verify_bind_phone_view";
    public static final String TAG_ROOT_VIEW = "root_view";


    /**
     * Registered in the constructor and unregistered in release; it re-requests a new-phone code
     * when a resend event arrives.
     */
    private EventHandler mEventHandler;
    /**
     * Screens in navigation order with the visible one on top; tags stay unique because
     * updateContentView reuses a stacked screen instead of pushing a second one with the same tag.
     */
    private Stack<BaseChangePhoneView> mContentViewStack;
    private ChangePhoneView mChangePhoneView;
    /**
     * Created lazily by startDownCount on the activity's main looper; it stays null until the
     * first countdown starts.
     */
    private CountDownHandler mCountDownHandler;
    /**
     * Set only after the bound phone's code is verified, and sent as the old code in
     * verifyNewPhoneSMSCode.
     */
    private String mOldSmsCode;

    /**
     * The first tick fires at once with 59 and then one per second down to 2. The message that
     * would carry 1 reports 0 instead, so a countdown ends about 58 seconds after it starts.
     */
    public static final int START_COUNT_DOWN = 59;


    /**
     * The event handler is registered immediately, so release must be called to unregister it.
     */
    public ChangePhonePresenter(ChangePhoneView changePhoneView) {
        mChangePhoneView = changePhoneView;
        mContentViewStack = new Stack<>();
        mEventHandler = new EventHandler();
        mEventHandler.register();
    }

    public void changeTitle(String text) {
        if (mChangePhoneView != null) {
            mChangePhoneView.changeTitle(text);
        }
    }

    public void dismissLoading() {
        mChangePhoneView.dismissLoading();
    }

    public String getBindPhone() {
        return mChangePhoneView.getBindPhone();
    }

    /**
     * Pops and releases the top screen, then shows the new top; if the stack is left empty, the
     * content area is not changed. Stack.pop on an empty stack throws EmptyStackException.
     */
    public void goback() {
        BaseChangePhoneView baseChangePhoneView = mContentViewStack.pop();
        baseChangePhoneView.release();
        if (mContentViewStack.isEmpty()) {
            refreshBackBtn();
        } else {
            BaseChangePhoneView view = mContentViewStack.peek();
            mChangePhoneView.updateContentView(view.getContentView());
            refreshBackBtn();
        }
    }

    /**
     * Clearing with a null token removes every pending countdown message, which stops all
     * countdowns; the stacked screens themselves are not released here.
     */
    public void release() {
        if (mCountDownHandler != null) {
            mCountDownHandler.removeCallbacksAndMessages(null);
            mCountDownHandler.removeMessages(VerifyBindPhoneView.WHAT_VERIFY_BIND_PHONE);
        }
        if (mEventHandler != null) {
            mEventHandler.unRegister();
        }
    }

    /**
     * The router's JSON reply shows this view again. Only when result is "1" are the entered code
     * and the phone from the reply submitted for final verification.
     */
    private void enterSMSInputView(final String phone) {
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_SMS_INPUT).with("phone", phone).request(new KwaiRouter.RouterResponse() {
            @Override
            public void handleResponse(String json) {

                mChangePhoneView.show();
                SMSCodeInputResult inputResult = new SMSCodeInputResult(json);
                if (inputResult.isSuccess()) {
                    verifyNewPhoneSMSCode(inputResult.smsCode, inputResult.phone);
                }
            }

        });
    }

    /**
     * Asks the server to text a code to the bound phone. On success it starts the countdown under
     * WHAT_VERIFY_BIND_PHONE (1), which VerifyBindPhoneView listens for; a network failure only
     * dismisses loading.
     */
    public void requestBindPhoneSMSCode() {
        BlackTagLoginToken blackTagLoginToken = KwaiUserDispatcher.getInstance().getBlackTagToken();
        if (null == blackTagLoginToken) {
            Flog.e(TAG, "requestBindPhoneSMSCode():blackTagToken is null");
            showLoginTipDialog();
            return;
        }
        showLoading();
        KwaiHttp.ins().create(BindPhoneSMSCodeRequest.class).requestSMSCode(ConfigTask.getChangeBindPhoneSMSType(), ConfigTask.getPassportSID(),
                DeviceUtil.getDeviceId(mChangePhoneView.getActivity()), blackTagLoginToken.getPassToken()
                , "" + blackTagLoginToken.getUserId()).subscribe(new KwaiHttp.KwaiHttpSubscriber<RequestSMSCodeResult>() {
            @Override
            public void onFailure(Exception exception) {
                dismissLoading();
            }

            @Override
            public void onResponse(RequestSMSCodeResult model) {
                dismissLoading();
                if (model.isSuccess()) {
                    startDownCount(VerifyBindPhoneView.WHAT_VERIFY_BIND_PHONE);
                } else {
                    mChangePhoneView.showToast("短信验证码错误，请重新输入");
                }
            }
        });
    }

    /**
     * An empty phone does nothing. While the 545 countdown is still queued, no new code is
     * requested and the input screen just reopens, so a resend inside the countdown window relies
     * on the code already sent.
     */
    public void requestNewPhoneSMSCode(final String phone) {

        if (TextUtils.isEmpty(phone)) {
            return;
        }

        if (null != mCountDownHandler && mCountDownHandler.hasMessages(545)) {
            enterSMSInputView(phone);
            return;
        }

        showLoading();
        BlackTagLoginModel.getInstance().requestBlackTagSMSCode(phone, ConfigTask.getChangeBindPhoneSMSType()).subscribe(new KwaiHttp.KwaiHttpSubscriber<BlackTagSMSCodeResult>() {
            @Override
            public void onFailure(Exception exception) {
                dismissLoading();
            }

            @Override
            public void onResponse(BlackTagSMSCodeResult model) {
                dismissLoading();
                if (model.isSuccess()) {
                    // This view is hidden while the router's input screen is up and is shown again
                    // in enterSMSInputView's response.
                    mChangePhoneView.hide();
                    enterSMSInputView(phone);
                    // 开始倒计时
                    startDownCount(545);
                } else {
                    ToastManager.showToast(mChangePhoneView.getActivity(), model.getError_msg());
                }
            }
        });

    }

    /**
     * The back button is shown only with at least two stacked screens, for example the root plus
     * the verify screen.
     */
    private void refreshBackBtn() {
        if (mContentViewStack.size() > 1) {
            mChangePhoneView.showBackBtn();
        } else {
            mChangePhoneView.hideBackBtn();
        }
    }

    public void showLoading() {
        mChangePhoneView.showLoading();
    }

    /**
     * The root layout is inflated again on each getContentView call; its button pushes the verify
     * screen, and its release does nothing.
     */
    public void showRootContentView() {
        updateContentView(new BaseChangePhoneView(mChangePhoneView) {
            @Override
            public View getContentView() {
                View view = LayoutInflater.from(mChangePhoneView.getActivity()).inflate(ResourceManager.findLayoutByName(mChangePhoneView.getActivity(), "view_change_phone_auto_get_phone")
                        , null);
                TextView oldPhone = (TextView) view.findViewById(ResourceManager.findIdByName(mChangePhoneView.getActivity(), "view_change_phone_auto_get_phone_tv"));

                // The bound phone is shown only when it is non-empty; otherwise the layout's own
                // text stays.
                if (!TextUtils.isEmpty(mChangePhoneView.getBindPhone())) {
                    oldPhone.setText(mChangePhoneView.getBindPhone());
                }

                view.findViewById(ResourceManager.findIdByName(mChangePhoneView.getActivity(), "view_change_phone_auto_get_phone_btn")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VerifyBindPhoneView verifyBindPhoneView = new VerifyBindPhoneView(mChangePhoneView, ChangePhonePresenter.this);
                        updateContentView(verifyBindPhoneView);
                    }
                });

                changeTitle(ResourceManager.getString(activity(), "kwai_bind_phone"));

                return view;
            }

            @Override
            public void release() {
            }

            @Override
            public String getTag() {
                return TAG_ROOT_VIEW;
            }
        });

    }

    /**
     * Does nothing if a message with the same what is already queued, so a repeated request does
     * not start parallel ticks; countdowns with different what values run independently.
     */
    public void startDownCount(int what) {
        if (null == mCountDownHandler) {
            mCountDownHandler = new CountDownHandler(mChangePhoneView.getActivity().getMainLooper());
        }

        if (!mCountDownHandler.hasMessages(what)) {
            Message msg = mCountDownHandler.obtainMessage(what);
            msg.what = what;
            msg.arg1 = START_COUNT_DOWN;
            mCountDownHandler.sendMessage(msg);
        }
    }

    /**
     * When a screen with the same tag is already stacked, the passed instance is dropped and the
     * stacked one is redisplayed without changing stack order. For example, tapping the root
     * button twice still leaves one verify screen.
     */
    public void updateContentView(BaseChangePhoneView contentView) {
        if (!isContainView(contentView.getTag())) {
            mContentViewStack.push(contentView);
        } else {
            contentView = getViewByTag(contentView.getTag());
        }

        if (null != contentView) {
            refreshBackBtn();
            // getContentView runs on each display, so the shown screen inflates a fresh layout
            // every time.
            mChangePhoneView.updateContentView(contentView.getContentView());
        }
    }

    /**
     * Returns the first stacked screen whose non-null tag equals the given tag, or null if none
     * does.
     */
    private BaseChangePhoneView getViewByTag(String tag) {
        for (BaseChangePhoneView view : mContentViewStack) {
            if (null != view.getTag() && view.getTag().toString().equals(tag)) {
                return view;
            }
        }
        return null;
    }

    private boolean isContainView(String tag) {
        for (BaseChangePhoneView view : mContentViewStack) {
            if (null != view.getTag() && view.getTag().toString().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On success, stops the bound-phone countdown, then on the UI thread swaps the verify screen
     * for the new-phone input screen, so going back from there returns to the root. On failure,
     * shows the server's message.
     */
    public void verifyBindPhoneMSMCode(final String code) {
        BlackTagLoginToken blackTagLoginToken = KwaiUserDispatcher.getInstance().getBlackTagToken();
        if (null == blackTagLoginToken) {
            Flog.e(TAG, "verifyBindPhoneMSMCode():blackTagToken is null");
            showLoginTipDialog();
            return;
        }
        showLoading();
        KwaiHttp.ins().create(VerifyBindPhoneSMSCodeRequest.class).verifySMSCode(blackTagLoginToken.getSid(), code, DeviceUtil.getDeviceId(mChangePhoneView.getActivity()), blackTagLoginToken.getPassToken(),
                "" + blackTagLoginToken.getUserId())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<VerifyBindPhoneSMSCodeResult>() {
                    @Override
                    public void onFailure(Exception exception) {
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(VerifyBindPhoneSMSCodeResult model) {
                        dismissLoading();
                        if (model.isSuccess()) {
                            if (mCountDownHandler != null) {
                                mCountDownHandler.removeMessages(VerifyBindPhoneView.WHAT_VERIFY_BIND_PHONE);
                            }

                            // Stack and view changes are posted to the activity's UI thread.
                            mChangePhoneView.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Assumes the verify screen is on top, since it is the screen
                                    // that started this call.
                                    BaseChangePhoneView topView = mContentViewStack.pop(); // 清掉VerifyBindPhone
                                    topView.release();
                                    mOldSmsCode = code;
                                    NewPhoneInputView newPhoneInputView = new NewPhoneInputView(mChangePhoneView, ChangePhonePresenter.this);
                                    updateContentView(newPhoneInputView); // 进入NewPhoneInput
                                }
                            });

                        } else {
                            mChangePhoneView.showToast(model.getError_msg());
                        }
                    }
                });

    }

    /**
     * The final step sends the session id, a fixed "+86" prefix, the new phone and its code, and
     * the stored old code. Success and failure both stop the 545 countdown and report result "0"
     * or "1" along with the server's code and message.
     */
    public void verifyNewPhoneSMSCode(final String smsCode, final String newPhone) {

        BlackTagLoginToken blackTagLoginToken = KwaiUserDispatcher.getInstance().getBlackTagToken();

        if (null == blackTagLoginToken) {
            Flog.e(TAG, "verifyBindPhoneMSMCode():blackTagToken is null");
            showLoginTipDialog();
            return;
        }

        showLoading();
        KwaiHttp.ins().create(VerifyNewPhoneSMSCodeRequest.class).verifySMSCode(blackTagLoginToken.getSid(), "+86", newPhone, smsCode
                , mOldSmsCode, DeviceUtil.getDeviceId(mChangePhoneView.getActivity()), blackTagLoginToken.getPassToken(),
                "" + blackTagLoginToken.getUserId())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<VerifyNewPhoneSMSCodeResult>() {
                    @Override
                    public void onFailure(Exception exception) {
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(VerifyNewPhoneSMSCodeResult model) {
                        dismissLoading();
                        Map<String, String> params = new HashMap<>();
                        if (model.isSuccess()) {
                            // The user id is passed on as a string built by concatenation.
                            mChangePhoneView.changePhoneSuccess("" + model.getUserId(), newPhone);
                            params.put("result", "0");
                        } else {
                            mChangePhoneView.showDialog(model.getError_msg());
                            params.put("result", "1");
                        }

                        if (null != mCountDownHandler) {
                            mCountDownHandler.removeMessages(545);
                        }

                        params.put("error_code", "" + model.getResult());
                        params.put("error_msg", model.getError_msg());


                        SDKReport.report("allin_sdk_change_phone_result", params);
                    }
                });
    }


    /**
     * Confirming the tip finishes the view, posts a logout event, and also forces a logout through
     * the anti-addiction delegate when one is set.
     */
    private void showLoginTipDialog() {
        TipDialog.showSimpleTip(mChangePhoneView.getActivity(), "提示", ResourceManager.getString(mChangePhoneView.getActivity(), "kwai_change_phone_login_tip"), "我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChangePhoneView.finish();
                //退出快手登陆
                KwaiEventCenter.getInstance().post(LogoutEvent.class).logout();
                //退出游戏登陆
                AllInAntiAddictDelegate delegate = KwaiAntiAddictionDispatcher.getIns().getDelegate();
                if (delegate != null) {
                    delegate.forceLogout();
                }

            }
        });
    }


    // 倒计时Handler
    private class CountDownHandler extends Handler {

        public CountDownHandler(Looper looper) {
            super(looper);
        }


        /**
         * arg1 holds the remaining count. Tracing arg1 3: it posts 3 and requeues 2, then posts 2
         * and requeues 1; the message with 1 posts 0 and stops.
         */
        @Override
        public void handleMessage(Message msg) {
            int count = msg.arg1;
            if (count > 1) {
                KwaiEventCenter.getInstance().post(DownCountEvent.class).downCount(count, msg.what);
                msg.arg1 -= 1;
                // A new message is sent because the Looper recycles the handled one after
                // handleMessage returns.
                Message cahce = obtainMessage(msg.what);
                cahce.copyFrom(msg);
                sendMessageDelayed(cahce, 1000);
            } else {
                // Clears any other queued tick with the same what, so the countdown ends cleanly.
                this.removeMessages(msg.what);
                KwaiEventCenter.getInstance().post(DownCountEvent.class).downCount(0, msg.what);
            }
        }
    }

    /**
     * Any resend event, whatever its cmd, goes to the new-phone code request with the given phone.
     */
    private class EventHandler extends KwaiEventHandler implements ReSendDownCountEvent {
        @Override
        public void resend(int cmd, String phone) {
            requestNewPhoneSMSCode(phone);
        }
    }

    /**
     * Parses the router's reply; on a parse error the fields keep their defaults, and resultCode
     * "0" makes isSuccess false.
     */
    private class SMSCodeInputResult {
        String resultCode = "0";
        String smsCode = "";
        String phone = "";

        public SMSCodeInputResult(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                resultCode = jsonObject.optString("result");
                smsCode = jsonObject.optString("code");
                phone = jsonObject.optString("phone");
            } catch (JSONException e) {
                Flog.e(TAG, Log.getStackTraceString(e));
            }
        }

        public String getSmsCode() {
            return smsCode;
        }

        public boolean isSuccess() {
            // Only the exact string "1" is a success; optString gives "" for a missing key, so a
            // missing result also fails.
            return resultCode.equals("1");
        }
    }

}
