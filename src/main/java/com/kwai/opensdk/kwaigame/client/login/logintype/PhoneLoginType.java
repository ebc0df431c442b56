/*
 * Phone-number input login whose wording, layout and reported statistics depend on the
 * KwaiLoginType given at construction. BLACK_TAG gets its own hint and a "1" in the show event.
 * PHONE picks the Kwai-styled quick view, while any other kind gets the phone quick view. Tapping
 * the quick view starts login().
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BasePhoneLoginType;

import java.util.HashMap;

/**
 * 快手手机号登录, 手机号输入登录
 */
public class PhoneLoginType extends BasePhoneLoginType {

    /**
     * Kept here so getLoginType reports the exact kind this instance was built for.
     */
    private KwaiLoginType mKwaiLoginType;

    public PhoneLoginType(FrameView kwaiLoginView, KwaiLoginType loginType) {
        super(kwaiLoginView, loginType);
        mKwaiLoginType = loginType;
    }


    @Override
    public KwaiLoginType getLoginType() {
        return mKwaiLoginType;
    }

    /**
     * The hint is only set when the superclass created the input field. The show event is logged
     * on every call, with mobile_login_type "1" for BLACK_TAG and "0" otherwise.
     */
    @Override
    public View getMainLoginView() {
        View mainLoginView = super.getMainLoginView();
        EditText phoneNumET = mPhoneNumET;
        if (phoneNumET != null) {
            String prompt;
            if (mKwaiLoginType == KwaiLoginType.BLACK_TAG) {
                prompt = ResourceManager.getString(activity(), "kwai_opensdk_phone_input_num");
            } else {
                prompt = ResourceManager.getString(activity(), "kwai_opensdk_phone_input_hint");
            }
            phoneNumET.setHint(prompt);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG?"1":"0");
        Statics.logLoginShowOrClick("allin_sdk_login_phone_number_input_show",map);
        return mainLoginView;
    }

    /**
     * The superclass view is discarded; a layout is inflated here instead. PHONE uses
     * view_quick_login_kwai, and every other kind uses view_quick_login_phone.
     */
    @Override
    public View getQuickLoginView() {
        super.getQuickLoginView();
        View view;
        if (mKwaiLoginType == KwaiLoginType.PHONE) {
            view = LayoutInflater.from(activity())
                    .inflate(ResourceManager.findLayoutByName(activity(), "view_quick_login_kwai"), null);
        } else {
            view = LayoutInflater.from(activity())
                    .inflate(ResourceManager.findLayoutByName(activity(), "view_quick_login_phone"), null);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        return view;
    }

    @Override
    public int getSubLoginBtnDrawable() {
        return ResourceManager.findDrawableByName(activity(), "kwai_third_kwai");
    }

    @Override
    public View getSubLoginView() {
        return super.getSubLoginView();
    }

    /**
     * No label is shown in the main login type area.
     */
    @Override
    public String getTxtInMainLoginType() {
        return "";
    }

    /**
     * Errors from the phone-number fetch are ignored by this type.
     */
    @Override
    protected void onGetPhoneError(int status, String errorMassage) {
    }

    @Override
    protected void onGetPhoneNum(String phone) {

    }
}
