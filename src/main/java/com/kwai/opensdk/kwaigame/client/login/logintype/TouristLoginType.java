/*
 * Offers guest login as a quick-login tile and as the main view, and both call login(). That
 * method logs a click event, shows the frame's loading state, and sends a GameTouritLoginRequest
 * through KwaiLoginPresenter when the host frame is a KwaiLoginView. The main view hides the base
 * class's link to phone login.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import android.view.LayoutInflater;
import android.view.View;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginPresenter;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameTouritLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BaseLoginType;

import java.util.HashMap;

public class TouristLoginType extends BaseLoginType {

    @Override
    public String getTxtInMainLoginType() {
        return "游客授权登录";
    }

    @Override
    public KwaiLoginType getLoginType() {
        return KwaiLoginType.VISITOR;
    }


    public TouristLoginType(FrameView frameView) {
        super(frameView);
    }

    @Override
    public View getMainLoginView() {
        View view = super.getMainLoginView();
        // Hides the link to phone login for this type; this is skipped when the base class did not
        // create it.
        if (mAnotherPhoneLoginView != null) {
            mAnotherPhoneLoginView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getQuickLoginView() {
        View view = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(), "view_quick_login_tourist"), null);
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
        return ResourceManager.findDrawableByName(activity(), "kwai_sdk_tourist");
    }

    @Override
    public void login() {
        HashMap<String, String> map = new HashMap<>();
        // The event is tagged with position "2" whichever view called login().
        map.put("position", "2");
        Statics.logLoginShowOrClick("allin_sdk_guest_login_click", map);

        // Loading is shown before the frame type is checked.
        frameView().showLoading();

        // The presenter call takes a KwaiLoginView, so the guest request is sent only for that
        // host type.
        if (frameView() instanceof KwaiLoginView) {
            GameTouritLoginRequest gameTouritLoginRequest = new GameTouritLoginRequest(null);
            KwaiLoginPresenter.getInstance().executeTouriteLoginReqeuest((KwaiLoginView) frameView(), gameTouritLoginRequest);
        }
    }
}
