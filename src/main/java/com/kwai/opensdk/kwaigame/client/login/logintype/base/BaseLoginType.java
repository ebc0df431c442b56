/*
 * Base for one login option shown inside a FrameView host. Subclasses supply the login type, the
 * label text, the sub-button drawable and the login action, and this class builds the views that
 * trigger that action. getMainLoginView inflates a full panel whose click calls login() and whose
 * policy text links back to the host. getSubLoginView builds an icon button that calls the same
 * login(), and getQuickLoginView returns an empty View unless overridden. activity() is read from
 * the host on each call rather than stored.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype.base;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.view.BlackTagPhoneBindView;

public abstract class BaseLoginType {

    /**
     * Host frame, used for its activity and for deciding which gotoShowPolicy handler a policy tap
     * reaches.
     */
    private FrameView mFrameView;
    /**
     * Null until getMainLoginView runs, then replaced by the entry found in each newly inflated
     * panel.
     */
    protected View mAnotherPhoneLoginView;

    public BaseLoginType(FrameView frameView) {
        mFrameView = frameView;
    }

    public abstract KwaiLoginType getLoginType();

    protected Activity activity() {
        return mFrameView.getActivity();
    }

    protected FrameView frameView() {
        return mFrameView;
    }

    public View getMainLoginView() {
        View loginView = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(), "view_normal_login"), null);
        TextView kwaiTipTv = (TextView) loginView.findViewById(ResourceManager.findIdByName(activity(), "view_normal_login_tv"));
        kwaiTipTv.setText(getTxtInMainLoginType());
        // The whole inflated panel is the click target, so a tap anywhere on it starts login().
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        // 用户协议隐私权政策
        TextView userPolicyTV= (TextView) loginView.findViewById(ResourceManager.findIdByName(activity(), "kwai_user_proto_tip"));
        userPolicyTV.setText(compilePolicy());
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan set up
        // in compilePolicy.
        userPolicyTV.setMovementMethod(LinkMovementMethod.getInstance());

        // 使用其他手机号登录的入口
        mAnotherPhoneLoginView = loginView.findViewById(ResourceManager.findIdByName(activity(), "phone_quick_login_another_phone"));

        return loginView;
    }

    public abstract String getTxtInMainLoginType();

    public abstract void login();


    /**
     * 为隐私政策设置点击跳转和颜色
     **/
    protected SpannableString compilePolicy() {
        String loginTips = ResourceManager.getString(activity(),"kwai_opensdk_phone_num_tip");
        SpannableString spanText = new SpannableString(loginTips);
        // The resource string must contain a 《 before the last 》. For "ab《cd》", startIndex is 2
        // and endIndex is 5 + 1 = 6, so both spans cover "《cd》", brackets included.
        int startIndex = loginTips.lastIndexOf("《");// 最后一个"《"存在的index值
        int endIndex = loginTips.lastIndexOf("》") + 1;
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // 不使用默认的链接样式
            }

            @Override
            public void onClick(View widget) {
                // The two checks are independent; for a host of any other type a tap on the policy
                // text does nothing.
                if (mFrameView instanceof KwaiLoginView){
                    ((KwaiLoginView) mFrameView).gotoShowPolicy();
                }
                if (mFrameView instanceof BlackTagPhoneBindView){
                    ((BlackTagPhoneBindView) mFrameView).gotoShowPolicy();
                }
            }
        };
        spanText.setSpan(span, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")),
                startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spanText;
    }

    public abstract int getSubLoginBtnDrawable() ;

    public View getQuickLoginView() {
        // Default is an empty View; subclasses that offer a quick-login entry override this.
        return new View(activity());
    }

    public View getSubLoginView() {
        ImageView loginView = new ImageView(mFrameView.getActivity());
        // A drawable id of 0 means none, so the ImageView is still returned and clickable but
        // shows no image.
        if (getSubLoginBtnDrawable() != 0){
            loginView.setImageResource(getSubLoginBtnDrawable());
        }
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        return loginView;
    }

}
