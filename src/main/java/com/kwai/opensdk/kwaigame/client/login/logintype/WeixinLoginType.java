/*
 * Offers login through KwaiLoginType.WEIXIN as a quick-login tile and as the main view. Both lead
 * to login(), which first checks that the platform is supported on this device. If it is, login()
 * logs a click event and asks KwaiLoginPresenter to run the third-party login for the current
 * frame; if not, it shows an error toast.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import android.view.LayoutInflater;
import android.view.View;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginPresenter;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BaseLoginType;
import com.kwai.opensdk.platform.PlatformManager;

import java.util.HashMap;

public class WeixinLoginType extends BaseLoginType {

    @Override
    public String getTxtInMainLoginType() {
        return "微信授权登录";
    }

    @Override
    public KwaiLoginType getLoginType() {
        return KwaiLoginType.WEIXIN;
    }


    public WeixinLoginType(FrameView frameView) {
        super(frameView);
    }

    @Override
    public View getMainLoginView() {
        View view = super.getMainLoginView();
        // Hides the base view's link to phone login; this is skipped when the base class did not
        // create the link.
        if (mAnotherPhoneLoginView != null) {
            mAnotherPhoneLoginView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getQuickLoginView() {
        View view = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(), "view_quick_login_weixin"), null);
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
        return ResourceManager.findDrawableByName(activity(), "kwai_sdk_third_wechat");
    }

    @Override
    public void login() {
        // The support check comes before logging, so an unsupported device logs no click event and
        // only shows the error toast.
        if (PlatformManager.getInstance().isSupport(KwaiLoginType.WEIXIN, KwaiAPIFactory.getContext())) {
            // The click event is sent with an empty map, so it carries no extra fields.
            HashMap<String, String> map = new HashMap<>();
            Statics.logLoginShowOrClick("allin_sdk_wechat_login_click", map);
            KwaiLoginPresenter.getInstance().executeThirdLoginReqeuest(KwaiLoginType.WEIXIN, frameView());
        } else {
            ToastManager.showToast(activity(), ResourceManager.getString(activity(), "kwai_wx_login_error"));
        }
    }
}
