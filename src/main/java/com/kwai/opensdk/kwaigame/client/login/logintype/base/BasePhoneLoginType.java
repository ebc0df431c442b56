/*
 * Phone-number login option covering both SMS-code login with a typed number and operator login
 * with a number fetched from the device. getMainLoginView shows an input panel whose next button
 * either calls the login flow directly when a code was already sent to that number, or asks
 * PhoneCodeLoginManager to send one and lets MyPhoneCodeListener start the flow once sending
 * succeeds. getPhoneNum fetches the device number through the manager from
 * getPhonePWFreeLoginManager, stores the result, and passes it to the subclass hook, the caller's
 * listener and the supported-types list. The isSubLoginNow flag, set by whichever view builder ran
 * last, decides what login() does. Black-tag types go to the black-tag flows, the rest to the Kwai
 * flows.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype.base;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.view.ThrottleClickView;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameKwaiLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.logintype.KwaiLoginTypeManager;
import com.kwai.opensdk.phonelogin.PhoneCodeLoginManager;
import com.kwai.opensdk.phonelogin.PhoneLoginListener;
import com.kwai.opensdk.phonelogin.phonecode.PhoneCodeListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;

import java.util.HashMap;

/**
 * 手机验证码登录
 */
public abstract class BasePhoneLoginType extends BaseLoginType {
    private static final String TAG = "BasePhoneQuickLoginType";

    /**
     * Replaced on each getMainLoginView call; the next-button handler reads whichever field was
     * inflated last.
     */
    protected EditText mPhoneNumET;
    /**
     * Created and initialised once per instance, so the host must already have an activity when
     * this option is constructed.
     */
    private PhoneCodeLoginManager mPhoneCodeLoginManager;
    private KwaiLoginType mKwaiLoginType;
    /**
     * Holds only the listener from the latest getPhoneNum call; an earlier listener is dropped and
     * gets no result.
     */
    private GetPhoneNumListener mGetPhoneNumListener;

    /**
     * True after getQuickLoginView or getSubLoginView, false after getMainLoginView; login()
     * branches on it.
     */
    private boolean isSubLoginNow;

    protected PWFreeType mPWFreeType;
    /**
     * Number returned by the last successful getPhoneNum, set together with mPWFreeType.
     */
    private String mAutoGetPhoneNum;

    public BasePhoneLoginType(FrameView frameView, KwaiLoginType kwaiLoginType) {
        super(frameView);
        mPhoneCodeLoginManager = new PhoneCodeLoginManager();
        mPhoneCodeLoginManager.init(activity());
        this.mKwaiLoginType = kwaiLoginType;
    }

    /**
     * For each getPhoneNum result either onGetPhone or error is called, after the subclass hook
     * for the same result.
     */
    public interface GetPhoneNumListener {

        void onGetPhone(String phone);

        void error();

    }

    protected abstract void onGetPhoneNum(String phone);

    protected abstract void onGetPhoneError(int code, String msg);

    @Override
    public View getMainLoginView() {
        // Reset so that login() called while this panel is the main view takes the quick-login
        // branch.
        isSubLoginNow = false;
        View view = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(), "view_phone_login"), null);
        View mPhoneNumNextBtn = view.findViewById(ResourceManager.findIdByName(activity(), "phone_num_next_btn"));
        mPhoneNumET = (EditText) view.findViewById(ResourceManager.findIdByName(activity(), "phone_num_input_edt"));

        TextView mTvUserPolicy = (TextView) view.findViewById(ResourceManager.findIdByName(activity(), "kwai_user_proto_tip"));
        mTvUserPolicy.setText(compilePolicy());
        mTvUserPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        // The extra tip is shown only for the PHONE type and hidden for every other type.
        view.findViewById(ResourceManager.findIdByName(activity(), "kwai_phone_login_ks_tip")).setVisibility(mKwaiLoginType == KwaiLoginType.PHONE ? View.VISIBLE : View.GONE);


        ThrottleClickView.with(mPhoneNumNextBtn).timeOut(1500).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View v) {
                frameView().dismissLoading();
                String phone = mPhoneNumET.getText().toString();
                HashMap<String, String> params = new HashMap<String, String>();
                // sendHistory is "1" when a code was already sent to this number;
                // mobile_login_type is "1" only for BLACK_TAG.
                params.put("sendHistory", mPhoneCodeLoginManager.hasSendSmsCode(phone) ? "1" : "0");
                params.put("mobile_login_type", mKwaiLoginType != KwaiLoginType.BLACK_TAG ? "0" : "1");
                Statics.logLoginShowOrClick("allin_sdk_mobile_number_login_next_step_click", params);


                // The typed number is saved before any request, so it is kept even if it is empty
                // or sending fails.
                PreferenceUtil.saveLastInputPhoneNum(activity(), "kwai", phone);
                String scope = CommonConfig.getInstance().getLoginScope();

                // A number that already has a code skips sending and goes straight to the login
                // flow; otherwise the flow starts only from MyPhoneCodeListener.onSendSuccess.
                if (mPhoneCodeLoginManager.hasSendSmsCode(phone)) {
                    // Hides the host frame while the third view is shown and shows it again when
                    // that view is hidden, so the two are never visible together.
                    PhoneLoginListener stateListener = new PhoneLoginListener() {
                        @Override
                        public void onHideThirdView() {
                            frameView().show();
                        }

                        @Override
                        public void onShowThirdView() {
                            frameView().hide();
                        }
                    };
                    if (mKwaiLoginType == KwaiLoginType.BLACK_TAG) {
                        mPhoneCodeLoginManager.gotoBlackTagLogin(
                                1000,
                                phone, scope, stateListener
                        );
                    } else {
                        mPhoneCodeLoginManager.gotoKwaiLogin(
                                1000,
                                phone, scope, stateListener
                        );
                    }
                } else {
                    // Phone and scope are captured at click time, so edits to the field after the
                    // click do not change which number logs in.
                    PhoneCodeListener listener = new MyPhoneCodeListener(phone, scope);
                    if (mKwaiLoginType == KwaiLoginType.BLACK_TAG) {
                        mPhoneCodeLoginManager.sendBlackTagSmsCode(phone, listener);
                    } else {
                        mPhoneCodeLoginManager.sendKwaiSmsCode(phone, listener);
                    }
                }

            }
        });

        return view;
    }

    public PWFreeType getPWFreeType() {
        return mPWFreeType;
    }

    public void getPhoneNum(final GetPhoneNumListener listener) {
        Log.d(TAG,"getPhoneNum");
        this.mGetPhoneNumListener = listener;
        // onSuccess is posted to the UI thread, while onError runs on whatever thread the manager
        // calls it from.
        KwaiLoginTypeManager.getInstance().getPhonePWFreeLoginManager().getPhoneNum(new GetPhoneListener() {
            @Override
            public void onError(PWFreeType type, int operatorCode, int errorCode, String errorMsg) {
                Log.e(TAG, " getPhoneNum error type:" + type + " code:" + errorCode + " msg:" + errorMsg);
                // Order is subclass hook, then listener, then statistics; the stored type and
                // number are left unchanged on error.
                onGetPhoneError(errorCode, errorMsg);
                if (mGetPhoneNumListener != null) {
                    mGetPhoneNumListener.error();
                }
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("result", String.valueOf(errorCode));
                params.put("errorMsg", errorMsg);
                if (type != null) {
                    params.put("operator", "" + type.getValue());
                }
                // Here "1" marks only BLACK_TAG_QUICK_LOGIN, unlike the SMS path where it marks
                // BLACK_TAG.
                params.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG_QUICK_LOGIN ? "1" : "0");
                // 0: 从运营商取号阶段, 1: 运营商结果阶段
                if (operatorCode == 0) {
                    // An operatorCode other than 0 or 1 logs no event, though the callbacks above
                    // still run.
                    Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_get_number_result", params);
                } else if (operatorCode == 1) {
                    Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_operator_result", params);

                }
            }

            @Override
            public void onSuccess(final PWFreeType type, final String phone) {
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "getPhoneNum->onSuccess");
                        // Stored before the callbacks so getPWFreeType already returns the new
                        // type inside onGetPhoneNum and onGetPhone.
                        mPWFreeType = type;
                        mAutoGetPhoneNum = phone;
                        onGetPhoneNum(phone);
                        if (mGetPhoneNumListener != null) {
                            mGetPhoneNumListener.onGetPhone(phone);
                        }
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("result", "1");
                        if (type != null) {
                            params.put("operator", "" + type.getValue());
                        }
                        params.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG_QUICK_LOGIN ? "1" : "0");
                        Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_get_number_result", params);
                        // The option becomes a supported login type only after a number was
                        // actually obtained.
                        KwaiLoginTypeManager.getInstance().getSupportLoginType().add(getLoginType());
                    }
                });
            }
        });

    }


    @Override
    public View getQuickLoginView() {
        // Marks the next login() as coming from a quick-login entry, before the base class builds
        // the view.
        isSubLoginNow = true;
        return super.getQuickLoginView();
    }

    @Override
    public View getSubLoginView() {
        isSubLoginNow = true;
        return super.getSubLoginView();
    }

    @Override
    public void login() {
        // From a sub or quick entry, PHONE opens web login when black-tag login is enabled;
        // otherwise changeMainLoginType(this) is called with this option, and no login request is
        // sent.
        if (isSubLoginNow) {
            // 判断快手是否开启网页登录
            if (CommonConfig.getInstance().isShowBlackTagLogin() && mKwaiLoginType == KwaiLoginType.PHONE) {
                new GameKwaiLoginRequest(CommonConfig.getInstance().getLoginScope(),
                        CommonConfig.STATE,
                        CommonConfig.TYPE,
                        KwaiLoginType.H5).execute(activity());
            } else {
                KwaiLoginTypeManager.getInstance().changeMainLoginType(this);
            }
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            // The operator is known only after getPhoneNum has succeeded; before that the event is
            // logged without it.
            if (getPWFreeType() != null) {
                params.put("operator", String.valueOf(getPWFreeType().getValue()));
            }
            params.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG_QUICK_LOGIN ? "1" : "0");
            Statics.logLoginShowOrClick("allin_sdk_mobile_number_quick_login_click", params);

            PhoneLoginListener stateListener = new PhoneLoginListener() {
                @Override
                public void onHideThirdView() {
                    frameView().show();
                }

                @Override
                public void onShowThirdView() {
                    frameView().hide();
                }
            };
            // A type outside these four values logs the click event but starts no login flow.
            if (mKwaiLoginType == KwaiLoginType.BLACK_TAG || mKwaiLoginType == KwaiLoginType.BLACK_TAG_QUICK_LOGIN) {
                KwaiLoginTypeManager.getInstance().getPhonePWFreeLoginManager().gotoBlackTagLogin(
                        1000, CommonConfig.getInstance().getLoginScope(), stateListener
                );
            } else if (mKwaiLoginType == KwaiLoginType.PHONE || mKwaiLoginType == KwaiLoginType.PHONE_QUICK) {
                KwaiLoginTypeManager.getInstance().getPhonePWFreeLoginManager().gotoKwaiLogin(
                        1000, CommonConfig.getInstance().getLoginScope(), stateListener
                );
            }
        }

    }

    /**
     * Continues the SMS path once a code request finishes, holding the phone and scope chosen when
     * the next button was clicked.
     */
    private class MyPhoneCodeListener implements PhoneCodeListener {
        private String mPhone;
        private String mScope;

        public MyPhoneCodeListener(String phone, String scope) {
            mPhone = phone;
            mScope = scope;
        }

        @Override
        public void onSendFailure(int errorCode, String errorMsg) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("result", String.valueOf(errorCode));
            params.put("errorMsg", errorMsg);
            params.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
            Statics.logLoginShowOrClick("allin_sdk_mobile_number_send_code_result", params);

            // Falls back to the SDK's own send-error text when the server message is null or
            // empty.
            if (TextUtils.isEmpty(errorMsg)) {
                ToastManager.showToast(activity(), ResourceManager.getString(activity(), "kwai_opensdk_kwai_sms_send_error"));
            } else {
                ToastManager.showToast(activity(), errorMsg);
            }
        }

        @Override
        public void onSendSuccess() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("result", "1");
            params.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
            Statics.logLoginShowOrClick("allin_sdk_mobile_number_send_code_result", params);
            PhoneLoginListener stateListener = new PhoneLoginListener() {
                @Override
                public void onHideThirdView() {
                    frameView().show();
                }

                @Override
                public void onShowThirdView() {
                    frameView().hide();
                }
            };
            // Same routing as the direct path in the next-button handler: only BLACK_TAG uses the
            // black-tag flow, every other type the Kwai flow.
            if (mKwaiLoginType == KwaiLoginType.BLACK_TAG) {
                mPhoneCodeLoginManager.gotoBlackTagLogin(1000,
                        mPhone, mScope, stateListener);
            } else {
                mPhoneCodeLoginManager.gotoKwaiLogin(1000,
                        mPhone, mScope, stateListener);
            }
        }
    }

}
