/*
 * Login type for signing in through the Kwai app, used by the login screen managed by
 * KwaiLoginTypeManager. It supplies the main view, the compact quick view, the sub-button icon and
 * the label, and the clickable parts of the views all lead to login. login uses app OAuth through
 * KwaiLoginPresenter when the Kwai app is installed. Otherwise it starts an H5 login or switches
 * to phone login. The main view's other-phone link tries phone quick login first and falls back to
 * manual phone login when no number can be read.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginPresenter;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameKwaiLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BaseLoginType;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BasePhoneLoginType;

import java.util.HashMap;
import java.util.Map;

public class KwaiAppLoginType extends BaseLoginType {

    public KwaiAppLoginType(FrameView view) {
        super(view);
    }

    @Override
    public KwaiLoginType getLoginType() {
        return KwaiLoginType.APP;
    }

    @Override
    public View getMainLoginView() {
        compilePolicy();
        View rootView = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(),
                "view_normal_login"), null);
        TextView loginTv = rootView.findViewById(ResourceManager.findIdByName(activity(),
                "view_normal_login_tv"));
        loginTv.setText(ResourceManager.getString(activity(),
                "kwai_opensdk_kwai_oauth_login"));
        rootView.findViewById(ResourceManager.findIdByName(activity(), "phone_quick_login_another_phone"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        frameView().showLoading();
                        final PhoneQuickLoginType phoneQuickLoginType = new PhoneQuickLoginType(frameView(),
                                KwaiLoginType.PHONE_QUICK);
                        phoneQuickLoginType.getPhoneNum(new BasePhoneLoginType.GetPhoneNumListener() {
                            @Override
                            public void error() {
                                // Failing to read the number leads to manual phone entry with a
                                // new PhoneLoginType.
                                frameView().dismissLoading();
                                PhoneLoginType phoneLoginType = new PhoneLoginType(frameView(), KwaiLoginType.PHONE);
                                KwaiLoginTypeManager.getInstance().changeMainLoginType(phoneLoginType);
                            }

                            @Override
                            public void onGetPhone(String phone) {
                                frameView().dismissLoading();
                                KwaiLoginTypeManager.getInstance().changeMainLoginType(phoneQuickLoginType);
                            }
                        });
                    }
                });
        TextView policyTv = rootView.findViewById(ResourceManager.findIdByName(activity(),
                "kwai_user_proto_tip"));
        policyTv.setText(compilePolicy());
        // Without LinkMovementMethod, link spans in the policy text would show but not respond to
        // taps.
        policyTv.setMovementMethod(LinkMovementMethod.getInstance());
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        return rootView;
    }

    @Override
    public View getQuickLoginView() {
        View rootView = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(),
                "view_quick_login_kwai"), null);
        // The whole inflated quick view is the tap target; it has no separate button.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        return rootView;
    }

    @Override
    public int getSubLoginBtnDrawable() {
        return ResourceManager.findDrawableByName(activity(), "kwai_third_kwai");
    }

    @Override
    public String getTxtInMainLoginType() {
        return ResourceManager.getString(activity(),
                "kwai_opensdk_kwai_oauth_login");
    }

    @Override
    public void login() {
        if (KwaiLoginTypeManager.getInstance().isKwaiAppInstall()) {
            Map<String, String> param = new HashMap<>();
            // Position "1" is sent with the click statistic, and it is logged before the view
            // check below.
            param.put("position", "1");
            Statics.logLoginShowOrClick(
                    "allin_sdk_kwai_quick_login_click",
                    param);
            // The presenter needs a KwaiLoginView. If the frame is any other view, only the
            // statistic is logged and no login starts.
            if (frameView() instanceof KwaiLoginView) {
                // The configured login scope is passed as the scope, and toBundle appends that
                // same scope again. A configured scope "S" therefore reaches the request as "S,S".
                KwaiLoginPresenter.getInstance().executeRequest(new GameKwaiLoginRequest(
                                CommonConfig.getInstance().getLoginScope(), CommonConfig.STATE,
                                CommonConfig.TYPE, KwaiLoginType.APP), activity(),
                        (KwaiLoginView) frameView());
            }
        } else {
            // Without the Kwai app, fall back to H5 login or phone login
            if (CommonConfig.getInstance().isShowBlackTagLogin()) {
                // The H5 request is executed directly, not through KwaiLoginPresenter, and its
                // always-true return value is ignored.
                new GameKwaiLoginRequest(CommonConfig.getInstance().getLoginScope(),
                        CommonConfig.STATE, CommonConfig.TYPE, KwaiLoginType.H5)
                        .execute(activity());
            } else {
                // When the H5 option is turned off in the config, the screen switches to manual
                // phone login instead.
                PhoneLoginType phoneLoginType = new PhoneLoginType(frameView(), KwaiLoginType.PHONE);
                KwaiLoginTypeManager.getInstance().changeMainLoginType(phoneLoginType);
            }
        }
    }
}
