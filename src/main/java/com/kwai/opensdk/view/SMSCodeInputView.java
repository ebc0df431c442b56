/*
 * Shows the same six-box SMS code layout, but takes its countdown from outside. CountDownHandler
 * is registered with the event center in initData and unregistered in finish, and each
 * DownCountEvent carrying the matching key updates the resend link. attachActivity must run before
 * the view is used: it reads the phone from the Bundle, registers the handler and builds the
 * views. Each outcome goes back as a JSON string through the router's VIEW_SMS_INPUT callback:
 * result 1 with the code and phone once six characters are typed, or result -1 when close or back
 * is pressed. The view then finishes.
 */
package com.kwai.opensdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.log.Flog;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.bind.changephone.event.DownCountEvent;
import com.kwai.opensdk.bind.changephone.event.ReSendDownCountEvent;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe 短信验证码输入界面
 */
public class SMSCodeInputView extends FrameView implements TextWatcher, TextView.OnEditorActionListener {

    private static final String TAG = "SMSCodeInputView";

    private static final int COUNT_DOWN_START = 60;

    private static final int EDIT_ITEM_MARGIN = 8;  //单位dp

    /**
     * Bundle key for the phone number; initData reads it, and it is sent back together with the
     * code.
     */
    public static final String KEY_PHONE = "phone";

    /**
     * The key sent with resend requests, and the only key CountDownHandler reacts to; events with
     * any other key are ignored.
     */
    public static final int WHAT_UPDATE_COUNT_DOWN = 0x221;  //倒计时事件标识

    /**
     * The six digit boxes in order; the list size is the code length checked on every text change.
     */
    private List<TextView> mTextViews = new ArrayList<>();

    private EditText mSmsCodeInputET;

    private View mRootView;

    private String mPhone;  //用户手机号

    private final Bundle mParams;

    private TextView mDownCountTV;  // 倒计时显示

    /**
     * Created and registered in initData; finish unregisters it so countdown events stop reaching
     * this view once it is closed.
     */
    private CountDownHandler mCountDownHandler; //倒计时监听器

    public SMSCodeInputView(Activity activity, Bundle params) {
        super(activity, params);
        mParams = params;
    }

    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // initData must run first, because initView formats mPhone into the tip text.
        initData(mParams);
        initView();
    }

    @Override
    public void finish() {
        super.finish();
        if (mCountDownHandler != null) {
            mCountDownHandler.unRegister();
        }
    }

    /**
     * params must not be null, since getString is called on it directly; a missing key leaves
     * mPhone null.
     */
    private void initData(Bundle params) {
        mPhone = params.getString(KEY_PHONE);
        mCountDownHandler = new CountDownHandler();
        mCountDownHandler.register();
    }

    private void initView() {
        mRootView = LayoutInflater.from(getActivity()).inflate(ResourceManager.findLayoutByName(getActivity(), "view_kwai_sms_input"), null);
        LinearLayout numberInputArea = mRootView.findViewById(ResourceManager.findIdByName(getActivity(), "number_input_area"));
        // Six boxes 36 dp wide with 8 dp between them; this count sets the code length.
        for (int i = 0; i < 6; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(ResourceManager.findLayoutByName(getActivity(), "view_kwai_sms_input_item"), null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 36), ViewGroup.LayoutParams.MATCH_PARENT);
            if (i > 0) {
                params.leftMargin = DensityUtil.dip2px(getActivity(), EDIT_ITEM_MARGIN);
            }
            numberInputArea.addView(view, params);
            mTextViews.add((TextView) view);
        }
        mSmsCodeInputET = mRootView.findViewById(ResourceManager.findIdByName(getActivity(), "number_input_edt"));
        mSmsCodeInputET.addTextChangedListener(this);
        mSmsCodeInputET.setOnEditorActionListener(this);

        TextView handleTipTv = mRootView.findViewById(ResourceManager.findIdByName(getActivity(), "send_success_tip_tv"));
        handleTipTv.setText(String.format(ResourceManager.getString(getActivity(), "kwai_opensdk_please_send_sms_code_success"), mPhone));
        mDownCountTV = mRootView.findViewById(ResourceManager.findIdByName(getActivity(), "resend_tv"));
        // Asks the event center for a new code for mPhone; the countdown comes back through
        // CountDownHandler, which makes the link not clickable while the count is nonzero.
        mDownCountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //短信重新发送相应
                KwaiEventCenter.getInstance().post(ReSendDownCountEvent.class).resend(WHAT_UPDATE_COUNT_DOWN, mPhone);
            }
        });
        // Close and back behave the same way: they send result -1 to the router callback and then
        // finish.
        mRootView.findViewById(ResourceManager.findIdByName(getActivity(), "close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", "-1");
                } catch (JSONException e) {
                    Flog.e(TAG, Log.getStackTraceString(e));
                }
                KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_SMS_INPUT).callback(jsonObject.toString());
                finish();
            }
        });

        mRootView.findViewById(ResourceManager.findIdByName(getActivity(), "back_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", "-1");
                } catch (JSONException e) {
                    Flog.e(TAG, Log.getStackTraceString(e));
                }
                KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_SMS_INPUT).callback(jsonObject.toString());
                finish();
            }
        });
        mSmsCodeInputET.requestFocus();
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftKeyBoardUtils.showSoftKeyBoard(getActivity(), mSmsCodeInputET);
            }
        }, 200);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An overlong text is cut to six by updateSMSCodeInput, whose setText re-enters this
        // method. For "1234567", the nested call sees "123456", sends result 1 and finishes, and
        // this outer call skips sending.
        boolean isTruncated = mSmsCodeInputET.getText().length() > mTextViews.size();
        updateSMSCodeInput();
        if (!isTruncated && checkIsInputEnd()) {
            hideSoftKeyBoard();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", "1");
                jsonObject.put("code", mSmsCodeInputET.getText().toString());
                jsonObject.put("phone", mPhone);
            } catch (JSONException e) {
                Flog.e(TAG, Log.getStackTraceString(e));
                try {
                    jsonObject.put("result", "-1");
                } catch (JSONException e1) {
                    Flog.e(TAG, Log.getStackTraceString(e));
                }
            }
            KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_SMS_INPUT).callback(jsonObject.toString());
            finish();
        }
    }

    /**
     * Returns false so every keyboard action gets default handling; completion is only detected in
     * afterTextChanged.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    /**
     * Empty text clears every box; overlong text fills all six boxes and rewrites the EditText to
     * its first six characters; shorter text fills its positions and blanks the rest.
     */
    private void updateSMSCodeInput() {
        String str = mSmsCodeInputET.getText().toString();
        if (TextUtils.isEmpty(str)) {
            for (TextView textView : mTextViews) {
                textView.setText("");
            }
        } else if (str.length() > mTextViews.size()) {
            String newStr = str.substring(0, mTextViews.size());
            for (int i = 0; i < mTextViews.size(); i++) {
                mTextViews.get(i).setText(str.charAt(i) + "");
            }
            mSmsCodeInputET.setText(newStr);
        } else {
            for (int i = 0; i < str.length(); i++) {
                mTextViews.get(i).setText(str.charAt(i) + "");
            }
            for (int i = str.length(); i < mTextViews.size(); i++) {
                mTextViews.get(i).setText("");
            }
        }
    }

    private boolean checkIsInputEnd() {
        String smsCode = mSmsCodeInputET.getText().toString();
        // True only when the text has exactly as many characters as there are boxes, that is six.
        boolean isInputEnd = smsCode.length() == mTextViews.size();
        return isInputEnd;
    }

    private void hideSoftKeyBoard() {
        SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(), mSmsCodeInputET);
    }

    /**
     * 倒计时处理类
     */
    private class CountDownHandler extends KwaiEventHandler implements DownCountEvent {
        @Override
        public void downCount(int downCount, int key) {
            if (key == WHAT_UPDATE_COUNT_DOWN) {
                if (downCount != 0) {
                    mDownCountTV.setTextColor(Color.parseColor("#9C9C9C"));
                    mDownCountTV.setText(String.format(
                            ResourceManager.getString(getActivity(), "kwai_opensdk_please_resend_sms_code")
                            , downCount + ""));
                    mDownCountTV.setClickable(false);
                } else {
                    mDownCountTV.setTextColor(Color.parseColor("#FB5858"));
                    mDownCountTV.setText(ResourceManager.getString(getActivity(), "kwai_opensdk_please_resend_sms_code_now"));
                    mDownCountTV.setClickable(true);
                }
            }
        }
    }

}
