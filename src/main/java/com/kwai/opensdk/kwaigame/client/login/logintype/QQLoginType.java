/*
 * Offers login through KwaiLoginType.QQ as a quick-login tile and as the main view. Both lead to
 * login(), which checks that the platform is supported on this device, logs a click event and asks
 * KwaiLoginPresenter to run the third-party login for the current frame. An unsupported device
 * gets an error toast instead.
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

public class QQLoginType extends BaseLoginType {

    @Override
    public String getTxtInMainLoginType() {
        return "QQ授权登录";
    }

    @Override
    public KwaiLoginType getLoginType() {
        return KwaiLoginType.QQ;
    }


    public QQLoginType(FrameView frameView) {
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
        View view = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(), "view_quick_login_qq"), null);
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
        return ResourceManager.findDrawableByName(activity(), "kwai_sdk_third_qq");
    }

    @Override
    public void login() {
        // The support check comes before logging, so an unsupported device logs no click and only
        // sees the toast.
        if (PlatformManager.getInstance().isSupport(KwaiLoginType.QQ, KwaiAPIFactory.getContext())) {
            // The click event carries no extra fields.
            HashMap<String, String> map = new HashMap<>();
            Statics.logLoginShowOrClick("allin_sdk_QQ_login_click", map);
            KwaiLoginPresenter.getInstance().executeThirdLoginReqeuest(KwaiLoginType.QQ, frameView());
        } else {
            ToastManager.showToast(activity(), ResourceManager.getString(activity(), "kwai_qq_login_error"));
        }
    }
}
