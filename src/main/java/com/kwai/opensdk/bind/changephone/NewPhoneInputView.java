/*
 * Builds a fresh layout on every getContentView call: a phone field capped at 11 characters and a
 * confirm button. As a side effect, it sets the screen title through the presenter. The button
 * sends the trimmed number to mPresenter.requestNewPhoneSMSCode after closing the keyboard. getTag
 * returns TAG_NEW_PHONE_INPUT, the tag the presenter uses to find this step.
 */
package com.kwai.opensdk.bind.changephone;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;

/**
 * The change-phone step where the user types the new phone number; "next" asks the presenter to
 * send the SMS code to it.
 */
public class NewPhoneInputView extends BaseChangePhoneView {
    private final ChangePhonePresenter mPresenter;

    public NewPhoneInputView(FrameView changePhoneView, ChangePhonePresenter presenter) {
        super(changePhoneView);
        mPresenter = presenter;
    }

    @Override
    public View getContentView() {
        Activity activity = activity();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 16, 32, 16);

        final EditText phone = new EditText(activity);
        phone.setHint(ResourceManager.getString(activity, "kwai_opensdk_phone_input_hint"));
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        // Caps typed or pasted input at 11 characters. No other length or format check is made
        // here, so a shorter number is still sent.
        phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phone.setTextColor(Color.BLACK);
        root.addView(phone, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView next = new TextView(activity);
        next.setText(ResourceManager.getString(activity, "kwai_opensdk_sure"));
        next.setGravity(Gravity.CENTER);
        next.setTextColor(Color.WHITE);
        next.setBackgroundColor(Color.rgb(0xFF, 0x55, 0x00));
        next.setPadding(16, 16, 16, 16);
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nextParams.topMargin = 24;
        root.addView(next, nextParams);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means spaces alone count as empty; an empty field does nothing and
                // shows no message.
                String number = phone.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    return;
                }
                SoftKeyBoardUtils.hideSoftKeyBoard(activity(), phone);
                mPresenter.requestNewPhoneSMSCode(number);
            }
        });
        // The title changes whenever the content is built, which is not necessarily when it is
        // shown.
        mPresenter.changeTitle(ResourceManager.getString(activity, "kwai_bind_phone"));
        return root;
    }

    @Override
    public String getTag() {
        return ChangePhonePresenter.TAG_NEW_PHONE_INPUT;
    }
}
