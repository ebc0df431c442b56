/*
 * Shows the screen where the user verifies the currently bound phone: the number appears in the
 * title, a label requests an SMS code, and the entered code goes to the presenter. It reacts only
 * to countdown events for WHAT_VERIFY_BIND_PHONE. During the countdown it shows the seconds left
 * and disables the label, and at 0 it makes the label clickable again. The event listener
 * registered in the constructor is removed only by release, which the presenter calls when it pops
 * this screen.
 */
package com.kwai.opensdk.bind.changephone;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.bind.changephone.event.DownCountEvent;

import java.util.Collections;

public class VerifyBindPhoneView extends BaseChangePhoneView {

    private final static String TAG = "VerifyBindPhoneView";

    /**
     * Shared with the presenter as this screen's countdown key; it has to differ from the 545 used
     * for the new-phone countdown.
     */
    public final static int WHAT_VERIFY_BIND_PHONE = 1;

    private ChangePhonePresenter mChangePhonePresenter;
    private DownCountEventHandler mDownCountEventHandler;
    /**
     * Assigned each time getContentView inflates a layout, so countdown updates go to the most
     * recently inflated label.
     */
    private TextView mDownCountTV;

    public VerifyBindPhoneView(FrameView changePhoneView, ChangePhonePresenter presenter) {
        super(changePhoneView);
        this.mChangePhonePresenter = presenter;
        mDownCountEventHandler = new DownCountEventHandler();
        mDownCountEventHandler.register();
    }

    @Override
    public View getContentView() {
        View view = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(), "view_change_phone_bind_phone_sms_verify"), null);
        ((TextView) view.findViewById(ResourceManager.findIdByName(activity(), "view_change_phone_binded_phone_sms_verify_title_tv"))).
                setText(String.format(ResourceManager.getString(activity(), "kwai_verify_bind_phone_title_txt"), mChangePhonePresenter.getBindPhone()));
        final EditText et = (EditText) view.findViewById(ResourceManager.findIdByName(activity(), "view_change_phone_binded_phone_sms_verify_et"));
        mDownCountTV = (TextView) view.findViewById(ResourceManager.findIdByName(activity(), "view_change_phone_binded_phone_sms_verify_count_down_tv"));
        // A tap reports the click, focuses the input, shows the keyboard 200 ms later and asks the
        // presenter to send a code; countdown events then disable the label until they reach 0.
        mDownCountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKReport.report("allin_sdk_phone_authentication_OTP_click", Collections.<String, String>emptyMap());
                // 延迟弹出软键盘
                et.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SoftKeyBoardUtils.showSoftKeyBoard(activity(), et);
                    }
                }, 200);
                et.requestFocus();
                mChangePhonePresenter.requestBindPhoneSMSCode();
            }
        });

        // After reporting the click, empty input is ignored; otherwise the code goes to
        // verifyBindPhoneMSMCode, which replaces this screen on success.
        view.findViewById(ResourceManager.findIdByName(activity(), "view_change_phone_binded_phone_sms_verify_next_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKReport.report("allin_sdk_phone_authentication_next_step_click", Collections.<String, String>emptyMap());
                String text = et.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    return;
                }

                mChangePhonePresenter.verifyBindPhoneMSMCode(text);

            }
        });
        // The show event is reported on each inflation, including each time the presenter
        // redisplays this screen.
        SDKReport.report("allin_sdk_phone_authentication_show", Collections.<String, String>emptyMap());
        mChangePhonePresenter.changeTitle(ResourceManager.getString(activity(), "kwai_verify_phone"));
        return view;
    }

    @Override
    public void release() {
        if (mDownCountEventHandler != null) {
            mDownCountEventHandler.unRegister();
        }
    }

    @Override
    public String getTag() {
        return ChangePhonePresenter.TAG_VERIFY_BIND_PHONE_VIEW;
    }

    /**
     * Events with any other cmd, such as the 545 new-phone countdown, are ignored. A nonzero count
     * is formatted into the label as seconds left, and 0 switches the label to the resend-now
     * text.
     */
    private class DownCountEventHandler extends KwaiEventHandler implements DownCountEvent {
        @Override
        public void downCount(int count, int cmd) {
            if (cmd == WHAT_VERIFY_BIND_PHONE) {
                if (count != 0) {
                    mDownCountTV.setText(String.format(ResourceManager.getString(activity(), "kwai_opensdk_please_resend_sms_code"),
                            count + ""));
                    mDownCountTV.setClickable(false);
                } else {
                    mDownCountTV.setText(ResourceManager.getString(activity(), "kwai_opensdk_please_resend_sms_code_now"));
                    mDownCountTV.setClickable(true);
                }
            }
        }
    }

}
