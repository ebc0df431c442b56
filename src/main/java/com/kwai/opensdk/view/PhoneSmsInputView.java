/*
 * Shows a six-box SMS code entry screen. One EditText takes the typed characters, and
 * afterTextChanged copies them into the boxes one character per box through updateTextView,
 * cutting anything past six. attachActivity must run first: it inflates the layout, reads the
 * phone number and remaining seconds from the Bundle, and then initView builds the boxes and
 * listeners. A java.util.Timer lowers mLastTime once a second and posts updateLastSendTime to the
 * UI thread, which keeps the resend link disabled until the count reaches zero and then cancels
 * the timer. When six characters are present, the code goes to UserInputSmsCodeListener.onInputEnd
 * together with mPhoneCodeInvalidListener, whose callbacks either clear the boxes for another try
 * or close the view.
 */
package com.kwai.opensdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;
import com.kwai.opensdk.phonelogin.phonecode.PhoneCodeInvalidListener;
import com.kwai.opensdk.phonelogin.phonecode.PhoneCodeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * describe 手机验证码输入view
 */
public class PhoneSmsInputView extends FrameView implements TextWatcher, TextView.OnEditorActionListener {

    /**
     * Bundle key for the phone number that processParams reads and the sent tip displays.
     */
    public static final String EXTRA_PHONE_NUM = "extra_phone_num";

    /**
     * Bundle key for the seconds left before resend is allowed; when the key is absent,
     * processParams falls back to SMS_CODE_SEND_INTERVAL.
     */
    public static final String EXTRA_LAST_TIME = "extra_last_time";

    private static final int EDIT_ITEM_MARGIN = 8;   //单位dp

    /**
     * Seconds the resend link stays disabled, used both as the default countdown and as the
     * restart value after a successful resend.
     */
    public static final int SMS_CODE_SEND_INTERVAL = 60; //单位s

    /**
     * Serves as both the first delay and the period of the countdown timer, so each tick takes one
     * second off mLastTime.
     */
    private static final int SMS_CODE_SEND_DELAY = 1000;   //单位ms

    private static final String TAG = "PhoneSmsInputView";

    /**
     * Null when the two-argument constructor is used; then close and back only finish, resend
     * never requests a code, and a full code is not submitted.
     */
    private UserInputSmsCodeListener mListener;

    private LinearLayout mNumberInputArea;

    private EditText mEditText;

    /**
     * The digit boxes in display order; its size, six after initView, is the code length used by
     * the truncation and completion checks.
     */
    private List<TextView> mTextViews = new ArrayList<>();

    private String mPhoneNumber;

    private TextView mResendTv;

    private ImageView mCloseBtn;

    private ImageView mBackBtn;

    private View mView;

    private final Bundle mParams;

    private TextView mSuccessTipTv;

    /**
     * Seconds left until resend; the timer thread decrements it and the UI thread reads it in
     * updateLastSendTime and the resend click.
     */
    private int mLastTime;

    /**
     * A cancelled Timer cannot take new tasks, so every cancel also nulls this field and
     * getSendCodeTimer creates a fresh one on demand.
     */
    private Timer mSendCodeTimer = new Timer();

    /**
     * Only compared with BLACK_TAG, to set the mobile_login_type stat to "1" or otherwise "0"; a
     * null value counts as "0".
     */
    private KwaiLoginType mKwaiLoginType;//登录事件类型

    /**
     * Leaves mListener and mKwaiLoginType null.
     */
    public PhoneSmsInputView(Activity activity, Bundle params) {
        super(activity, params);
        mParams = params;
    }

    public PhoneSmsInputView(Activity context, Bundle params, UserInputSmsCodeListener listener, KwaiLoginType kwaiLoginType) {
        super(context, params);
        mListener = listener;
        mKwaiLoginType = kwaiLoginType;
        mParams = params;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // Inflated here because getView and initView both need mView; getView returns null until
        // this runs.
        mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(getActivity(), "view_kwai_sms_input"), null);
        // Must come before initView, which formats mPhoneNumber into the tip and starts the
        // countdown from mLastTime.
        processParams(mParams);
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Detaches the EditText listeners, empties the box list and stops the countdown so no
        // timer task keeps ticking after the view closes.
        super.finish();
        mEditText.setOnKeyListener(null);
        mEditText.removeTextChangedListener(this);
        mEditText.setOnEditorActionListener(null);
        mTextViews.clear();
        if (mSendCodeTimer != null) {
            mSendCodeTimer.cancel();
            mSendCodeTimer = null;
        }
    }

    @Override
    public void processParams(Bundle bundle) {
        // With a null bundle the number stays null and mLastTime stays 0, so the resend link is
        // enabled from the start.
        if (bundle != null) {
            mPhoneNumber = bundle.getString(EXTRA_PHONE_NUM);
            mLastTime = bundle.getInt(EXTRA_LAST_TIME, SMS_CODE_SEND_INTERVAL);
        }
    }

    private void initView() {
        mCloseBtn = mView.findViewById(ResourceManager.findIdByName(getActivity(), "close_btn"));
        mBackBtn = mView.findViewById(ResourceManager.findIdByName(getActivity(), "back_btn"));
        mNumberInputArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "number_input_area"));
        mSuccessTipTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "send_success_tip_tv"));
        mResendTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "resend_tv"));
        mEditText = mView.findViewById(ResourceManager.findIdByName(getActivity(), "number_input_edt"));
        // Builds six boxes 36 dp wide, each after the first with an 8 dp left margin; this count
        // fixes the code length for every later check.
        for (int i = 0; i < 6; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(ResourceManager.findLayoutByName(getActivity(), "view_kwai_sms_input_item"), null);
            LinearLayout.LayoutParams params = new LinearLayout
                    .LayoutParams(DensityUtil.dip2px(getActivity(), 36), ViewGroup.LayoutParams.MATCH_PARENT);
            if (i > 0) {
                params.leftMargin = DensityUtil.dip2px(getActivity(), EDIT_ITEM_MARGIN);
            }
            mNumberInputArea.addView(view, params);
            // The cast expects the root of the item layout to be a TextView.
            mTextViews.add((TextView) view);
        }

        mEditText.addTextChangedListener(this);
        mEditText.setOnEditorActionListener(this);
        // Shared by close and back. The view tag set below becomes the stats event name, so a
        // button without a tag still closes but is not logged.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onUserCancel();
                }
                hideSoftKeyBoard();
                finish();
                if (v.getTag() != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
                    Statics.logLoginShowOrClick(v.getTag() + "", map);
                }
            }
        };
        mCloseBtn.setTag("allin_sdk_login_enter_OTP_cancel_click");
        mBackBtn.setTag("allin_sdk_enter_OTP_return_click");
        mCloseBtn.setOnClickListener(closeListener);
        mBackBtn.setOnClickListener(closeListener);
        // String.valueOf turns a missing number into the text "null" instead of throwing.
        mSuccessTipTv.setText(String.format(ResourceManager.getString(getActivity(), "kwai_opensdk_please_send_sms_code_success"), String.valueOf(mPhoneNumber)));
        // Shows the starting count before the first tick, which comes one SMS_CODE_SEND_DELAY
        // later; with 60 the link reads 60 at once and 59 after one second.
        updateLastSendTime();
        getSendCodeTimer().schedule(getTimerTask(), SMS_CODE_SEND_DELAY, SMS_CODE_SEND_DELAY);

        mResendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click is logged, even during the countdown; a new code is requested only
                // when a listener is set and mLastTime has dropped to zero or below.
                Map<String, String> map = new HashMap<>();
                map.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
                Statics.logLoginShowOrClick("allin_sdk_resend_OTP_click", map);
                //此处需要重新获取一个当前时间的短信验证码
                if (mListener != null && mLastTime <= 0) {
                    mListener.onResendCode(mPhoneNumber, new PhoneCodeListener() {
                        @Override
                        public void onSendFailure(int errCode, String errMsg) {
                            Map<String, String> map = new HashMap<>();
                            map.put("result", "" + errCode);
                            map.put("errorMsg", errMsg);
                            map.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
                            Statics.logLoginShowOrClick("allin_sdk_mobile_number_send_code_result", map);
                            // Shows the message from the send failure when there is one, otherwise
                            // a generic send-error string.
                            if (!TextUtils.isEmpty(errMsg)) {
                                ToastManager.showToast(getActivity(), errMsg);
                            } else {
                                ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_opensdk_kwai_sms_send_error"));
                            }
                        }

                        @Override
                        public void onSendSuccess() {
                            Map<String, String> map = new HashMap<>();
                            map.put("result", "1");
                            map.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
                            Statics.logLoginShowOrClick("allin_sdk_mobile_number_send_code_result", map);
                            // Restarts the countdown. The old timer was cancelled when the count
                            // hit zero, so getSendCodeTimer makes a new one; with zero delay the
                            // first tick runs at once, turning 60 into 59 immediately.
                            mLastTime = SMS_CODE_SEND_INTERVAL;
                            getSendCodeTimer().schedule(getTimerTask(), 0, SMS_CODE_SEND_DELAY);
                        }
                    });
                }
            }
        });
        // Focus is taken now, and the keyboard is opened 200 ms later on the same EditText.
        mEditText.requestFocus();
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftKeyBoardUtils.showSoftKeyBoard(getActivity(), mEditText);
            }
        }, 200);
        //上报页面展示点
        Map<String, String> map = new HashMap<>();
        map.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
        Statics.logLoginShowOrClick("allin_sdk_enter_OTP_page_show", map);
    }

    private void hideSoftKeyBoard() {
        SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(), mEditText);
    }

    /**
     * Returns the current timer, or a new one after finish or updateLastSendTime has cancelled and
     * cleared it.
     */
    private Timer getSendCodeTimer() {
        if (mSendCodeTimer != null) {
            return mSendCodeTimer;
        }
        mSendCodeTimer = new Timer();
        return mSendCodeTimer;
    }

    /**
     * A fresh TimerTask is built for each schedule call, since a TimerTask can be scheduled only
     * once.
     */
    private TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; only the text update is moved to the UI thread.
                mLastTime--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLastSendTime();
                    }
                });
            }
        };
    }

    /**
     * Above zero, disables the link and shows the remaining seconds. At zero or below, enables the
     * link and cancels the timer so the ticks stop.
     */
    private void updateLastSendTime() {
        if (mLastTime > 0) {
            mResendTv.setEnabled(false);
            mResendTv.setClickable(false);
            mResendTv.setText(String.format(ResourceManager.getString(getActivity(), "kwai_opensdk_please_resend_sms_code"), mLastTime));
        } else {
            mResendTv.setText(ResourceManager.getString(getActivity(), "kwai_opensdk_please_resend_sms_code_now"));
            mResendTv.setEnabled(true);
            mResendTv.setClickable(true);
            // The timer may already be gone, for example when a queued update runs after finish.
            if (mSendCodeTimer != null) {
                mSendCodeTimer.cancel();
                mSendCodeTimer = null;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Overlong input is cut back by updateTextView, whose setText runs this method again with
        // the shorter text. That nested call completes the check, so this outer call stops here.
        boolean isTruncated = s.length() > mTextViews.size();
        // For a paste of "1234567", the boxes get 1 to 6 and the EditText is reset to "123456".
        // The nested call then sees six characters and submits them, so the code is sent once.
        updateTextView();
        if (isTruncated) {
            return;
        }
        checkIsInputEnd();
        // The first text change that is not an overlong paste is reported once per view; clearing
        // after a failed check does not report it again.
        if (!mHasStaticsInputCode) {
            Map<String, String> map = new HashMap<>();
            map.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
            Statics.logLoginShowOrClick("allin_sdk_enter_OTP_click", map);
            mHasStaticsInputCode = true;
        }
    }

    private boolean mHasStaticsInputCode = false;//code输入上报标识

    /**
     * Submits only when the length exactly equals the box count of six. The listener receives this
     * view, the number, the code and mPhoneCodeInvalidListener to report the result.
     */
    private void checkIsInputEnd() {
        String str = mEditText.getText().toString();
        boolean isInputEnd = str.length() == mTextViews.size();
        if (isInputEnd && mListener != null) {
            hideSoftKeyBoard();
            mListener.onInputEnd(this, mPhoneNumber, str, mPhoneCodeInvalidListener);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's Next action repeats the completion check and consumes the event; other
        // actions get default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            checkIsInputEnd();
            return true;
        }
        return false;
    }

    /**
     * Empty text clears every box. Text longer than the box count fills all boxes from its first
     * six characters and rewrites the EditText, which re-enters afterTextChanged. Otherwise the
     * typed positions are filled and the rest cleared: "123" fills boxes 1 to 3 and blanks 4 to 6.
     */
    private void updateTextView() {
        String str = mEditText.getText().toString();
        if (TextUtils.isEmpty(str)) {
            for (TextView textView : mTextViews) {
                textView.setText("");
            }
        } else if (str.length() > mTextViews.size()) {
            String newStr = str.substring(0, mTextViews.size());
            for (int i = 0; i < mTextViews.size(); i++) {
                mTextViews.get(i).setText(str.charAt(i) + "");
            }
            mEditText.setText(newStr);
        } else {
            for (int i = 0; i < str.length(); i++) {
                mTextViews.get(i).setText(str.charAt(i) + "");
            }
            for (int i = str.length(); i < mTextViews.size(); i++) {
                mTextViews.get(i).setText("");
            }
        }
    }

    /**
     * Passed to the listener with each completed code. Both callbacks move their work to the UI
     * thread, so they can be called from any thread.
     */
    private PhoneCodeInvalidListener mPhoneCodeInvalidListener = new PhoneCodeInvalidListener() {
        @Override
        public void onFailure() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Setting the EditText to empty text goes through afterTextChanged, which
                    // already blanks the boxes; the loop below clears them directly as well.
                    mEditText.setText("");
                    for (TextView textView : mTextViews) {
                        textView.setText("");
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("result", "0");
                    map.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
                    Statics.logLoginShowOrClick("allin_sdk_mobile_number_verify", map);
                    // Shows the view again and reopens the keyboard after 200 ms so the user can
                    // type the code again.
                    getView().setVisibility(View.VISIBLE);
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoftKeyBoardUtils.showSoftKeyBoard(getActivity(), mEditText);
                        }
                    }, 200);
                    ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_opensdk_please_sms_verify_error"));
                }
            });
        }

        @Override
        public void onSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is told before the stat is logged and the view is closed;
                    // finish also stops the countdown.
                    if (mListener != null) {
                        mListener.onVerifySuccess();
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("result", "1");
                    map.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
                    Statics.logLoginShowOrClick("allin_sdk_mobile_number_verify", map);
                    finish();
                }
            });
        }
    };

    /**
     * Callbacks from this view to its owner; in the shown code each one is made on the UI thread.
     */
    public interface UserInputSmsCodeListener {

        /**
         * Receives a six-character code. The owner reports the result through the given listener:
         * onFailure clears the boxes for a retry, and onSuccess closes the view.
         */
        void onInputEnd(PhoneSmsInputView phoneSmsInputView, String phoneNumber, String smsCode, PhoneCodeInvalidListener listener);

        void onUserCancel();

        /**
         * The PhoneCodeListener passed in restarts the countdown on onSendSuccess and shows a
         * toast on onSendFailure.
         */
        void onResendCode(String phoneNumber, PhoneCodeListener listener);

        void onVerifySuccess();
    }
}
