/*
 * Builds the one-tap phone login screen: the number fetched by the base class, a login button, a
 * link to switch to typed-number login, and an agreement line with tappable segments. The base
 * class reports results through onGetPhoneNum or onGetPhoneError, and the code handles these
 * arriving either before or after getMainLoginView inflates the views. The fetched number and the
 * built agreement text are cached in fields so that a later inflation can apply them, and views
 * that already exist are updated at once. The button calls login(), and the link replaces this
 * type with a PhoneLoginType through KwaiLoginTypeManager.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BasePhoneLoginType;
import com.kwai.opensdk.view.BlackTagPhoneBindView;

public class PhoneQuickLoginType extends BasePhoneLoginType {

    private LinearLayout mCTCCInfoLL;
    private TextView mPhoneNumTv;
    private TextView mProtocolTV;

    /**
     * Number passed to onGetPhoneNum, kept so that a view inflated afterwards can still show it.
     */
    private String mAutoGetPhoneNum;

    /**
     * Agreement text built by onGetPhoneNum and reapplied by getMainLoginView; onGetPhoneError
     * does not set it, so its text only reaches a view that already exists.
     */
    private SpannableString mProtocol;
    /**
     * Chooses the button text, the agreement format and which type the other-phone link switches
     * to.
     */
    private KwaiLoginType mKwaiLoginType;

    @Override
    public KwaiLoginType getLoginType() {
        return mKwaiLoginType;
    }

    @Override
    public String getTxtInMainLoginType() {
        return "";
    }

    public PhoneQuickLoginType(FrameView frameView, KwaiLoginType kwaiLoginType) {
        super(frameView, kwaiLoginType);

        mKwaiLoginType = kwaiLoginType;
    }

    @Override
    public View getMainLoginView() {
        // The base call runs for its side effects; its returned view is dropped and replaced by
        // this layout.
        super.getMainLoginView();
        View view = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(), "view_phone_quick_login"), null);

        mCTCCInfoLL = (LinearLayout) view.findViewById(ResourceManager.findIdByName(activity(), "ll_ctcc_info"));
        mPhoneNumTv = (TextView) view.findViewById(ResourceManager.findIdByName(activity(), "phone_num_tv"));
        // Only set when a number has already arrived; otherwise onGetPhoneNum fills the view
        // later.
        if (!TextUtils.isEmpty(mAutoGetPhoneNum)) {
            mPhoneNumTv.setText(mAutoGetPhoneNum);
        }

        if (mPhoneNumTv != null) {
            // The carrier info row is visible only when the base class detected CTCC, and hidden
            // for every other value.
            mCTCCInfoLL.setVisibility(mPWFreeType == PWFreeType.CTCC ? View.VISIBLE : View.GONE);
        }

        TextView loginBtn = (TextView) view.findViewById(ResourceManager.findIdByName(activity(), "phone_quick_login_btn"));
        String txt = null;
        // PHONE_QUICK gets the "_kwai" string variant; every other type, such as
        // BLACK_TAG_QUICK_LOGIN, gets the plain one.
        if (mKwaiLoginType == KwaiLoginType.PHONE_QUICK) {
            txt = ResourceManager.getString(activity(), "kwai_opensdk_phone_quick_login_kwai");
        } else {
            txt = ResourceManager.getString(activity(), "kwai_opensdk_phone_quick_login");
        }
        loginBtn.setText(txt);

        TextView anotherPassTV = (TextView) view.findViewById(ResourceManager.findIdByName(activity(), "phone_quick_login_another_phone"));
        // When black-tag login is off, the link text is replaced; otherwise the layout's own text
        // stays.
        if (!CommonConfig.getInstance().isShowBlackTagLogin()) {
            anotherPassTV.setText(ResourceManager.getString(activity(), "kwai_login_another_phone_login"));
        }
        anotherPassTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BLACK_TAG_QUICK_LOGIN falls back to BLACK_TAG, and any other type falls back to
                // PHONE.
                KwaiLoginTypeManager.getInstance().changeMainLoginType(new PhoneLoginType(frameView(), mKwaiLoginType == KwaiLoginType.BLACK_TAG_QUICK_LOGIN ? KwaiLoginType.BLACK_TAG : KwaiLoginType.PHONE));
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        mProtocolTV = (TextView) view.findViewById(ResourceManager.findIdByName(activity(), "kwai_user_proto_tip"));
        // Without LinkMovementMethod the ClickableSpans in the agreement text would not receive
        // taps.
        mProtocolTV.setMovementMethod(LinkMovementMethod.getInstance());
        if (null != mProtocol) {
            mProtocolTV.setText(mProtocol);
        }
        return view;
    }

    @Override
    public int getSubLoginBtnDrawable() {
        return ResourceManager.findDrawableByName(activity(), "kwai_sdk_phone");
    }

    @Override
    protected void onGetPhoneError(int errorCode, String errorContent) {
        String policy = ResourceManager.getString(activity(), "kwai_opensdk_phone_num_tip");
        SpannableString spannableString = new SpannableString(policy);

        final int startIndex = policy.lastIndexOf("《");
        int endIndex = policy.lastIndexOf("》");

        ClickableSpan userSpaan = new ClickableSpan() {
            // An empty override keeps the default link colour and underline off, so the colour
            // comes only from the ForegroundColorSpan.
            @Override
            public void updateDrawState(TextPaint ds) {

            }

            @Override
            public void onClick(View widget) {
                if (frameView() instanceof KwaiLoginView) {
                    KwaiLoginView kwaiLoginView = (KwaiLoginView) frameView();
                    kwaiLoginView.gotoShowPolicy();
                }
            }
        };

        spannableString.setSpan(userSpaan, startIndex, endIndex + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), startIndex, endIndex + 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        if (null != mProtocolTV) {
            mProtocolTV.setText(spannableString);
            mProtocolTV.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    protected void onGetPhoneNum(String phoneNum) {
        String protocolFormat = null;
        if (mKwaiLoginType == KwaiLoginType.PHONE_QUICK) {
            protocolFormat = ResourceManager.getString(activity(), "kwai_opensdk_phone_quick_login_tip_kwai");
        } else {
            protocolFormat = ResourceManager.getString(activity(), "kwai_opensdk_phone_quick_login_tip");
        }
        switch (mPWFreeType) {
            case CUCC:
                protocolFormat = String.format(protocolFormat, ResourceManager.getString(activity(), "kwai_opensdk_cucc"));
                break;
            case CMCC:
                protocolFormat = String.format(protocolFormat, ResourceManager.getString(activity(), "kwai_opensdk_cmcc"));
                break;
            case CTCC:
                protocolFormat = String.format(protocolFormat, ResourceManager.getString(activity(), "kwai_opensdk_ctcc"));
                break;
            default:
                break;
        }
        mAutoGetPhoneNum = phoneNum;
        if (null != mPhoneNumTv) {
            mPhoneNumTv.setText(phoneNum);
        }

        SpannableString spannableString = wrapProtocol(protocolFormat);

        // mProtocol is set on both branches so that a view inflated later reuses the same text.
        if (null != mProtocolTV) {
            mProtocol = spannableString;
            mProtocolTV.setText(spannableString);
            mProtocolTV.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            mProtocol = spannableString;
        }
    }

    /**
     * Makes the first 《…》 segment open the general policy and the last one open the operator
     * policy. For "A《x》B《y》", the first span covers [1, 4) and the second covers [5, 8). Only
     * KwaiLoginView and BlackTagPhoneBindView hosts react to taps.
     */
    public SpannableString wrapProtocol(String policy) {
        SpannableString spannableString = new SpannableString(policy);

        final int startIndex = policy.indexOf("《");
        int endIndex = policy.indexOf("》");

        ClickableSpan userSpaan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {

            }

            @Override
            public void onClick(View widget) {
                // The two instanceof checks run independently, and a frame of neither type ignores
                // the tap.
                if (frameView() instanceof KwaiLoginView) {
                    KwaiLoginView kwaiLoginView = (KwaiLoginView) frameView();
                    kwaiLoginView.gotoShowPolicy();
                }
                if (frameView() instanceof BlackTagPhoneBindView) {
                    BlackTagPhoneBindView kwaiLoginView = (BlackTagPhoneBindView) frameView();
                    kwaiLoginView.gotoShowPolicy();
                }
            }
        };

        spannableString.setSpan(userSpaan, startIndex, endIndex + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), startIndex, endIndex + 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        final int startIndex2 = policy.lastIndexOf("《");
        int endIndex2 = policy.lastIndexOf("》");

        ClickableSpan operatorSpaan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {

            }

            @Override
            public void onClick(View widget) {
                if (frameView() instanceof KwaiLoginView) {
                    KwaiLoginView kwaiLoginView = (KwaiLoginView) frameView();
                    // mPWFreeType is read when the user taps, not when the span is built.
                    kwaiLoginView.gotoShowOperatorPolicy(mPWFreeType);
                }
                if (frameView() instanceof BlackTagPhoneBindView) {
                    BlackTagPhoneBindView kwaiLoginView = (BlackTagPhoneBindView) frameView();
                    kwaiLoginView.gotoShowOperatorPolicy(mPWFreeType);
                }
            }
        };

        spannableString.setSpan(operatorSpaan, startIndex2, endIndex2 + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), startIndex2, endIndex2 + 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        return spannableString;
    }
}
