/*
 * A FrameView screen that asks the user to bind a phone number, built once an activity is
 * attached. It first asks the BLACK_TAG_QUICK_LOGIN login type for a phone number. On success it
 * shows that type's view with a tappable operator-policy link; on error it falls back to the
 * BLACK_TAG or PHONE login type, depending on config. KwaiLoginTypeManager is shared state: it
 * keeps the main login types that the back button pops, plus a change listener that swaps the
 * shown view, and finish releases it. Close and the result on request 1000 are reported as JSON
 * through the VIEW_PHONE_BIND router entry, after which the screen finishes.
 */
package com.kwai.opensdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.google.gson.Gson;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login.H5LoginResponse;
import com.kwai.opensdk.kwaigame.client.login.logintype.KwaiLoginTypeManager;
import com.kwai.opensdk.kwaigame.client.login.logintype.PhoneLoginType;
import com.kwai.opensdk.kwaigame.client.login.logintype.PhoneQuickLoginType;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BaseLoginType;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BasePhoneLoginType;

public class BlackTagPhoneBindView extends FrameView {

    private final Bundle mParams;
    /**
     * Set in attachActivity just before initView, which resolves layouts and ids through it; null
     * until then.
     */
    private Activity mActivity;

    private View mView;

    private View mContentView;
    private String mPhoneNum;
    private View mBacBtn;

    public BlackTagPhoneBindView(Activity activity, Bundle params) {
        super(activity, params);
        this.mParams = params;
    }

    private void initView() {
        // The shared manager is initialised with this activity before any getLoginType call below
        // relies on it.
        KwaiLoginTypeManager.getInstance().init(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Inflated without a parent; the base FrameView obtains the result through getView.
        mView = inflater.inflate(ResourceManager.findLayoutByName(mActivity, "layout_phone_bind"), null);
        mContentView = mView.findViewById(ResourceManager.findIdByName(mActivity, "layout_phone_bind_content_view"));

        final View closeBtn = mView.findViewById(ResourceManager.findIdByName(mActivity, "close_btn"));
        final LinearLayout phoneBindArea = mView.findViewById(ResourceManager.findIdByName(mActivity, "layout_phone_bind_area"));

        mBacBtn = mView.findViewById(ResourceManager.findIdByName(mActivity, "back_btn"));
        mBacBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the top main login type and shows its view in place of the current
                // one; a null pop leaves the area unchanged.
                BaseLoginType loginType = KwaiLoginTypeManager.getInstance().popTopMainLoginType();
                if (loginType != null) {
                    phoneBindArea.removeAllViews();
                    phoneBindArea.addView(loginType.getMainLoginView());
                }

                // The back button is hidden when exactly one legacy type remains and shown for any
                // other count. With no legacy type at all, its visibility is left as it was.
                if (KwaiLoginTypeManager.getInstance().hasLegacyMainLoginType()) {
                    mBacBtn.setVisibility(KwaiLoginTypeManager.getInstance().getLegacyMainLoginTypeCount() == 1 ?
                            View.GONE : View.VISIBLE);
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports error code 1014 with a fixed message through the VIEW_PHONE_BIND
                // callback before finishing, so the caller gets a result even when the user backs
                // out.
                GameLoginResponse loginResponse = new GameLoginResponse();
                loginResponse.setErrorCode(1014);
                loginResponse.setErrorMsg("bind cancel by user");
                KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_PHONE_BIND).callback(new Gson().toJson(loginResponse));
                finish();
            }
        });


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The cast assumes the manager returns a PhoneQuickLoginType for BLACK_TAG_QUICK_LOGIN.
        // The loading indicator shown next is dismissed in both onGetPhone and error.
        final PhoneQuickLoginType phoneQuickLoginType = (PhoneQuickLoginType) KwaiLoginTypeManager.getInstance()
                .getLoginType(KwaiLoginType.BLACK_TAG_QUICK_LOGIN, this);
        showLoading();
        phoneQuickLoginType.getPhoneNum(new BasePhoneLoginType.GetPhoneNumListener() {
            @Override
            public void onGetPhone(String phoneNum) {
                dismissLoading();
                mPhoneNum = phoneNum;
                View mainLoginView = phoneQuickLoginType.getMainLoginView();
                TextView view = mainLoginView.findViewById(ResourceManager.findIdByName(getActivity(),
                        "kwai_user_proto_tip"));

                final PWFreeType type = phoneQuickLoginType.getPWFreeType();
                String format = ResourceManager.getString(getActivity(), "kwai_opensdk_phone_quick_login_bind_tip_kwai");
                // Fills the tip format's placeholder with the operator name for CUCC, CMCC or
                // CTCC; any other PWFreeType leaves the format unformatted.
                switch (type) {
                    case CUCC:
                        format = String.format(format, ResourceManager.getString(getActivity(), "kwai_opensdk_cucc"));
                        break;
                    case CMCC:
                        format = String.format(format, ResourceManager.getString(getActivity(), "kwai_opensdk_cmcc"));
                        break;
                    case CTCC:
                        format = String.format(format, ResourceManager.getString(getActivity(), "kwai_opensdk_ctcc"));
                        break;
                    default:
                        break;
                }

                SpannableString spannableString = new SpannableString(format);
                // The link covers the text from 《 to 》 inclusive, hence endIndex + 1. For example,
                // with 《 at 10 and 》 at 15, the span runs from 10 to an exclusive end of 16. Both
                // marks must be in the string, or setSpan receives -1.
                int startIndex = format.indexOf("《");
                int endIndex = format.indexOf("》");
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {

                    }

                    @Override
                    public void onClick(View widget) {
                        gotoShowOperatorPolicy(type);
                    }
                };

                spannableString.setSpan(clickableSpan, startIndex, endIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF5000"));
                spannableString.setSpan(colorSpan, startIndex, endIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                view.setText(spannableString);
                // LinkMovementMethod is what delivers taps on the span to its onClick; without it
                // the text would not react.
                view.setMovementMethod(LinkMovementMethod.getInstance());

                // Appended rather than replacing; the change listener and the back button clear
                // the area before adding.
                phoneBindArea.addView(mainLoginView, params);

            }

            @Override
            public void error() {
                dismissLoading();
                PhoneLoginType phoneLoginType;
                // Fallback when no number is obtained: config picks the BLACK_TAG type or the
                // plain PHONE type, both cast to PhoneLoginType.
                if (CommonConfig.getInstance().isShowBlackTagLogin()) {
                    phoneLoginType = (PhoneLoginType) KwaiLoginTypeManager.getInstance().getLoginType(KwaiLoginType.BLACK_TAG, BlackTagPhoneBindView.this);
                } else {
                    phoneLoginType = (PhoneLoginType) KwaiLoginTypeManager.getInstance().getLoginType(KwaiLoginType.PHONE, BlackTagPhoneBindView.this);
                }
                phoneBindArea.addView(phoneLoginType.getMainLoginView());
            }
        });

        // Registered on the shared manager. On each main-type change, the area is cleared and
        // refilled with the new type's view, and the back button follows the same count rule as
        // above.
        KwaiLoginTypeManager.getInstance().setMainLoginTypeChangeListener(new KwaiLoginTypeManager.MainLoginTypeChangeListener() {
            @Override
            public void onMainLoginTypeChange(BaseLoginType loginType) {
                if (KwaiLoginTypeManager.getInstance().hasLegacyMainLoginType()) {
                    mBacBtn.setVisibility(KwaiLoginTypeManager.getInstance().getLegacyMainLoginTypeCount() == 1 ?
                            View.GONE : View.VISIBLE);
                }
                phoneBindArea.removeAllViews();
                View mainLoginView = loginType.getMainLoginView();
                phoneBindArea.addView(mainLoginView);
            }
        });
    }

    /**
     * Opens KwaiWebViewActivity with the title and URL under the extra_* keys, with its title bar
     * shown.
     */
    private void openWebView(String title, String url) {
        Intent intent = new Intent(getActivity(), KwaiWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_title", title);
        bundle.putString("extra_url", url);
        bundle.putBoolean("extra_need_show_title", true);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        this.mActivity = activity;
        // initView needs mActivity and an attached base, so it runs here after
        // super.attachActivity rather than in the constructor.
        initView();
    }

    @Override
    public void finish() {
        super.finish();

        // Releases the shared manager after the base finish, so the next screen must init it
        // again, as initView does.
        KwaiLoginTypeManager.getInstance().release();
    }

    @Override
    public View getView() {
        return mView;
    }

    /**
     * Opens the given operator's policy page with the operator name substituted into the title
     * format; null or any other type opens nothing.
     */
    public void gotoShowOperatorPolicy(PWFreeType type) {
        String title = ResourceManager.getString(getActivity(), "kwai_phone_protocol_title");
        if (type != null) {
            switch (type) {
                case CUCC:
                    openWebView(String.format(title, ResourceManager.getString(getActivity(), "kwai_opensdk_cucc")),
                            "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true");
                    break;
                case CMCC:
                    openWebView(String.format(title, ResourceManager.getString(getActivity(), "kwai_opensdk_cmcc")),
                            "https://wap.cmpassport.com/resources/html/contract.html");
                    break;
                case CTCC:
                    openWebView(String.format(title, ResourceManager.getString(getActivity(), "kwai_opensdk_ctcc")),
                            "https://e.189.cn/sdk/agreement/detail.do?hidetop=true");
                    break;
                default:
                    break;
            }
        }
    }

    public void gotoShowPolicy() {
        openWebView(ResourceManager.getString(getActivity(), "kwai_opensdk_user_proto"),
                "https://sdk-portal.example/policy");
    }

    @Override
    public void hide() {
        // hide and show toggle only the content view, leaving mView itself in place.
        mContentView.setVisibility(View.GONE);
        mView.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager receives every result first; this view then acts only on request code 1000
        // with non-null data.
        KwaiLoginTypeManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && null != data) {
            // The response is built off the UI thread; the router callback and finish are posted
            // back with runOnUiThread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    GameLoginResponse response = new GameLoginResponse();
                    H5LoginResponse h5Response = new H5LoginResponse(data);
                    // The error message is copied only when the H5 response has no code; the
                    // channel and tokens are set either way.
                    if (TextUtils.isEmpty(h5Response.getCode())) {
                        response.setErrorMsg(h5Response.getErrorMsg());
                    }
                    mPhoneNum = data.getStringExtra("PHONE");

                    response.setChannel("passport");
                    // The game token comes from KwaiUserDispatcher's login state when present; the
                    // service token comes from the Intent extra.
                    if (KwaiUserDispatcher.getInstance().getLoginGameToken() != null) {
                        response.setGameToken(KwaiUserDispatcher.getInstance().getLoginGameToken());
                    }
                    response.setServiceToken(data.getStringExtra("SERVICE_TOKEN"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_PHONE_BIND)
                                    .callback(new Gson().toJson(response));
                            finish();

                        }
                    });
                }
            });
        }
    }

    @Override
    public void show() {
        mContentView.setVisibility(View.VISIBLE);
        mView.invalidate();
    }
}
