/*
 * Shows and drives an account-binding screen for the phone ("passport"), "ks", "wechat" and "qq"
 * channels of the current game account. attachActivity loads the already-bound accounts into
 * mHadBindChannels and inflates one row per channel. refreshViews redraws the rows from that list.
 * Routed sub-views, third-party logins returning through onActivityResult, and the H5 login all
 * end in onLoginResponse, which sends the bind request; outcomes go out as JSON through
 * bindResultCallBack. When the bundle names a single user type, the view stays out of the layout,
 * binds that channel on its own and closes after the first reported result.
 */
package com.kwai.opensdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.event.event.LogoutEvent;
import com.google.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.mock.user.bean.PlatformAccountBean;
import com.kwai.common.mock.user.request.UserInfoRequest;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.User;
import com.kwai.common.user.UserType;
import com.kwai.common.view.ThrottleClickView;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.internal.bind.GameBindKwaiResponse;
import com.kwai.opensdk.allin.login.ILoginHandler;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.bind.model.BindChannelsList;
import com.kwai.opensdk.bind.model.BindRequestResult;
import com.kwai.opensdk.bind.model.UnBindRequestResult;
import com.kwai.opensdk.bind.request.KwaiBindRequest;
import com.kwai.opensdk.bind.request.KwaiUnBindRequest;
import com.kwai.opensdk.coupon.CouponManager;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginPresenter;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameKwaiLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login.H5LoginResponse;
import com.kwai.opensdk.kwaigame.client.login.logintype.KwaiLoginTypeManager;
import com.kwai.opensdk.platform.PlatformManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the login handler in attachActivity, so third-party login results arrive at
 * onLoginResponse here; showLoading, dismissLoading, runOnUiThread and getActivity are inherited.
 */
public class AccountManagerView extends FrameView implements ILoginHandler {


    public static final String KEY_GAME_TOKEN = "game_token";
    public static final String KEY_GAME_ID = "game_id";
    /**
     * Passed together with VALUE_BIND_FROM as an extra on the "ks" bind route.
     */
    public static final String KEY_BIND_FROM = "key_bind_from";
    public static final String VALUE_BIND_FROM = "AccountManagerView";
    /**
     * Bundle key for the user type: empty or "default" opens the full manager, and any other value
     * switches to single-channel mode (see isSingleChannelBind).
     */
    public static final String KEY_USER_TYPE = "user_type";
    private static final String TAG = "AccountManagerView";
    /**
     * Request codes handed to the third-party login for "wechat" and "qq"; onActivityResult uses
     * them to tag the result with its channel.
     */
    private static final int REQUEST_CODE_WX = 1;
    private static final int REQUEST_CODE_QQ = 2;

    /**
     * Read once in the constructor and never reassigned, so the mode chosen at creation holds for
     * the whole life of the view.
     */
    private String mUserType;

    private String mGameId;
    private String mGameToken;

    private View mPhone;
    private View mKwai;
    private View mWX;
    private View mQQ;

    private TextView mPhoneTV;
    private TextView mKwaiTV;
    private TextView mWXTV;
    private TextView mQQTV;

    private View mPhoneNext;
    private View mKwaiNext;
    private View mWXNext;
    private View mQQNext;

    private Bundle mBundle;

    private View mRootView;

    private Activity mActivity;

    /**
     * Set by bindResultCallBack once a bind outcome has been delivered; the close button reports a
     * user cancel (1014) only while this is still false, so closing after a result does not report
     * twice.
     */
    private boolean isBindResultCallback = false;

    /**
     * Bound accounts keyed by the channel strings "passport", "ks", "wechat" and "qq". The
     * user-info response and bind responses fill it, and unbinds trim it. It is what refreshViews
     * draws from.
     */
    private BindChannelsList mHadBindChannels = new BindChannelsList();

    private EventHandler mEventHandler;


    /**
     * The bundle must be non-null because it is read here and kept for initData; views and data
     * are built later, in attachActivity.
     */
    public AccountManagerView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        this.mBundle = bundle;
        mUserType = bundle.getString(KEY_USER_TYPE);
        Flog.e(TAG, "user_type: " + mUserType);
    }

    private void initData(Bundle bundle) {
        // Redraws the rows whenever the bound-account list reports a change, on top of the
        // explicit refreshViews calls after each update.
        mHadBindChannels.setListModifiedListener(new BindChannelsList.ListModifiedListener() {
            @Override
            public void modified(PlatformAccountBean threadInfo, int modifyType) {
                refreshViews();
            }
        });

        mGameId = bundle.getString(KEY_GAME_ID);
        mGameToken = bundle.getString(KEY_GAME_TOKEN);

        // Registered here and unregistered in finish, so a logout while the screen is open closes
        // it.
        mEventHandler = new EventHandler();
        mEventHandler.register();

        // Must come after mGameId and mGameToken are set, since requestUserInfo returns without
        // loading anything when either is empty.
        requestUserInfo();

    }


    /**
     * Looks up the layout and row ids by resource name. Must run before any refreshViews call,
     * because refreshViews dereferences every row view.
     */
    private void initView() {
        mRootView = LayoutInflater.from(mActivity).inflate(ResourceManager.findLayoutByName(mActivity, "layout_account_manager"), null);
        mRootView.findViewById(ResourceManager.findIdByName(mActivity, "close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBindResultCallback) {
                    bindResultCallBack(1014, "bind cancel by user", "");
                }
                finish();
            }
        });

        mPhone = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_phone"));
        mPhoneNext = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_phone_next"));
        mPhoneTV = (TextView) mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_phone_num"));
        ThrottleClickView.with(mPhone).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View view) {
                // A bound phone row opens the change-phone view with the currently shown text
                // instead of starting a bind; the result JSON carries "code" and, when that is
                // "1", the new number.
                if (mHadBindChannels.contains("passport")) {
                    KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_CHANGE_PHONE).with("phone", mPhoneTV.getText().toString()).request(new KwaiRouter.RouterResponse() {
                        @Override
                        public void handleResponse(String result) {
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                String code = resultObj.getString("code");
                                if (code.equals("1")) {
                                    ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_change_phone_success"));
                                    String phone = resultObj.optString("phone");
                                    // Only an 11-character number is masked: "12345678901" keeps
                                    // indices 0-2 and 7-10 and shows "123****8901". Any other
                                    // length leaves the text as it was, and a missing "code" key
                                    // throws JSONException, which is only logged.
                                    if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                                        mPhoneTV.setText(phone.substring(0, 3) + "****" + phone.substring(7, 11));
                                    }
                                }
                            } catch (JSONException e) {
                                Flog.e(TAG, Log.getStackTraceString(e));
                            }
                        }
                    });
                } else {
                    bindPhoneAccount();
                }

            }
        });


        mKwai = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_kwai"));
        mKwaiNext = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_kwai_next"));
        mKwaiTV = (TextView) mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_kwai_tv"));
        ThrottleClickView.with(mKwai).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View view) {
                // An unbound row starts a bind and a bound row asks to confirm an unbind; the
                // "wechat" and "qq" rows below follow the same pattern.
                if (!mHadBindChannels.contains("ks")) {
                    bindKSAccount();
                } else {
                    showUnbindConfirmDialog("ks");
                }
                // clickType is read after the bind or unbind call has been started, so it is "1"
                // whenever the channel is in the list at that moment.
                reportClick("ks", mHadBindChannels.contains("ks") ? "1" : "0");
            }
        });


        mWX = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_weixin"));
        mWXNext = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_weixin_next"));
        mWXTV = (TextView) mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_weixin_tv"));
        ThrottleClickView.with(mWX).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View view) {
                if (!mHadBindChannels.contains("wechat")) {
                    bindWXAccoount();
                } else {
                    showUnbindConfirmDialog("wechat");
                }
                reportClick("wechat", mHadBindChannels.contains("wechat") ? "1" : "0");
            }
        });

        mQQ = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_qq"));
        mQQNext = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_qq_next"));
        mQQTV = (TextView) mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_qq_tv"));
        ThrottleClickView.with(mQQ).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View view) {
                if (!mHadBindChannels.contains("qq")) {
                    bindQQAccount();
                } else {
                    showUnbindConfirmDialog("qq");
                }
                reportClick("qq", mHadBindChannels.contains("qq") ? "1" : "0");
            }
        });

        refreshViews();
        SDKReport.report("allin_sdk_account_mannagement_show", Collections.<String, String>emptyMap());
    }


    /**
     * Maps the channel to the bingType value: "passport" to "0", "ks" to "1", "wechat" to "2",
     * "qq" to "3", and any other string to an empty value.
     */
    private void reportClick(final String channel, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("bingType",
                channel.equals("ks") ? "1" :
                        channel.equals("qq") ? "3" :
                                channel.equals("wechat") ? "2" :
                                        channel.equals("passport") ? "0" : "");
        params.put("clickType", type);
        SDKReport.report("allin_sdk_account_mannagement_click", params);
    }


    /**
     * Loads the bound channels using the current parasitic app id plus the game id and token from
     * the bundle. If either is empty it only logs, so the list stays empty and the single-channel
     * bind never starts.
     */
    private void requestUserInfo() {
        if (TextUtils.isEmpty(mGameId)) {
            Flog.e(TAG, "initParams:gameId is empty");
            return;
        }
        if (TextUtils.isEmpty(mGameToken)) {
            Flog.e(TAG, "initParams:gameToken is empty");
            return;
        }
        KwaiHttp.ins().create(UserInfoRequest.class).requestUserInfo(MultiGame.getInstance().getCurrentParasiticAppId(), mGameId, mGameToken).subscribe(new KwaiHttp.KwaiHttpSubscriber<User>() {
            @Override
            public void onFailure(Exception e) {
                // On a network failure the screen shows a toast and closes itself.
                ToastManager.showToast(getActivity(), "网络错误，请重新进入");
                finish();
            }

            @Override
            public void onResponse(User response) {
                // An unsuccessful response is ignored, and the rows keep their empty-list state.
                if (response.isSuccess()) {
                    final List<PlatformAccountBean> bindChannels = response.getPlatform_account();
                    // The list update, redraw and single-channel bind run on the UI thread, in
                    // that order, so bindSingleChannel's already-bound checks see the server's
                    // data.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHadBindChannels.addAll(bindChannels);
                            refreshViews();
                            bindSingleChannel();
                        }
                    });
                }
            }
        });
    }

    /**
     * Draws nothing in single-channel mode, since the view is not in the layout there. Row
     * visibility follows config and platform support; clickability and the arrows depend on how
     * many channels are bound.
     */
    private void refreshViews() {
        if (isSingleChannelBind()) {
            return;
        }
        mPhone.setVisibility(CommonConfig.getInstance().isShowBlackTagLogin()
                ? View.VISIBLE : View.GONE);
        mKwai.setVisibility(CommonConfig.getInstance().isShowKwaiLogin()
                ? View.VISIBLE : View.GONE);
        mWX.setVisibility(
                PlatformManager.getInstance().isSupport(KwaiLoginType.WEIXIN, KwaiAPIFactory.getContext())
                        ? View.VISIBLE : View.GONE);
        mQQ.setVisibility(
                PlatformManager.getInstance().isSupport(KwaiLoginType.QQ, KwaiAPIFactory.getContext())
                        ? View.VISIBLE : View.GONE);
        mPhoneNext.setVisibility(View.VISIBLE);
        // With exactly one bound channel, that channel's row is made unclickable and its arrow
        // hidden while the other rows stay open. For example, with only "wechat" bound, the WeChat
        // row is inert and the "ks" and "qq" rows keep their arrows.
        if (mHadBindChannels.size() == 1) {
            mKwai.setClickable(!mHadBindChannels.contains("ks"));
            mWX.setClickable(!mHadBindChannels.contains("wechat"));
            mQQ.setClickable(!mHadBindChannels.contains("qq"));

            mKwaiNext.setVisibility(
                    mHadBindChannels.contains("ks")
                            ? View.INVISIBLE : View.VISIBLE);
            mWXNext.setVisibility(
                    mHadBindChannels.contains("wechat")
                            ? View.INVISIBLE : View.VISIBLE);
            mQQNext.setVisibility(
                    mHadBindChannels.contains("qq")
                            ? View.INVISIBLE : View.VISIBLE);
        } else if (mHadBindChannels.size() != 0) {
            mKwai.setClickable(true);
            mWX.setClickable(true);
            mQQ.setClickable(true);

            mKwaiNext.setVisibility(View.VISIBLE);
            mWXNext.setVisibility(View.VISIBLE);
            mQQNext.setVisibility(View.VISIBLE);
        }
        // Each row shows the bound account's nickname, or the shared "kwai_unbind" string when its
        // channel is not in the list.
        String unbindText = ResourceManager.getString(getActivity(), "kwai_unbind");
        if (!mHadBindChannels.contains("passport")) {
            mPhoneTV.setText(unbindText);
        } else {
            PlatformAccountBean bean = mHadBindChannels.get("passport");
            mPhoneTV.setText(bean.getNickname());
        }

        if (!mHadBindChannels.contains("qq")) {
            mQQTV.setText(unbindText);
        } else {
            PlatformAccountBean bean = mHadBindChannels.get("qq");
            if (null != bean) {
                mQQTV.setText(bean.getNickname());
            }
        }

        if (!mHadBindChannels.contains("wechat")) {
            mWXTV.setText(unbindText);
        } else {
            PlatformAccountBean bean = mHadBindChannels.get("wechat");
            if (null != bean) {
                mWXTV.setText(bean.getNickname());
            }
        }

        if (!mHadBindChannels.contains("ks")) {
            mKwaiTV.setText(unbindText);
        } else {
            PlatformAccountBean bean = mHadBindChannels.get("ks");
            if (null != bean) {
                mKwaiTV.setText(bean.getNickname());
            }
        }


    }


    /**
     * Reports 1018 as a side effect when the channel is already bound, so callers only need to
     * return when this gives true.
     */
    private boolean isChannelHasBind(String channel) {
        if (mHadBindChannels.contains(channel)) {
            bindResultCallBack(1018, " the account has bean bind", channel);
            return true;
        }
        return false;
    }

    /**
     * Reports 10191 as a side effect when the platform does not support the login type, so callers
     * only need to return when this gives false.
     */
    private boolean isThirdAppInstall(KwaiLoginType type, String channel) {
        boolean isSupport = PlatformManager.getInstance().isSupport(type, KwaiAPIFactory.getContext());
        if (!isSupport) {
            bindResultCallBack(10191, "app uninstall", channel);
        }
        return isSupport;
    }


    /**
     * When the app is installed, the routed bind view performs the bind and returns a
     * GameBindKwaiResponse as JSON. Otherwise an H5 login request is started, and its result is
     * handled by the requestCode 1000 branch of onActivityResult.
     */
    private void bindKSAccount() {
        if (KwaiLoginTypeManager.getInstance().isKwaiAppInstall()) {
            KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_BIND)
                    .with("channel", "ks")
                    .with(KEY_BIND_FROM, VALUE_BIND_FROM)
                    .request(new KwaiRouter.RouterResponse() {
                        @Override
                        public void handleResponse(String result) {
                            GameBindKwaiResponse response = new Gson().fromJson(result, GameBindKwaiResponse.class);
                            // Error code 1 with an empty account list still counts as a failure:
                            // the message is shown in a dialog and reported as 1015. A non-empty
                            // list is merged, redrawn and reported as 1017.
                            if (response.getErrorCode() == 1) {
                                if (response.getPlatformAccountBeans().size() == 0) {
                                    showErrorDialog(response.getErrorMsg());
                                    bindResultCallBack(1015, response.getErrorMsg(), "ks");
                                } else {
                                    mHadBindChannels.addAll(response.getPlatformAccountBeans());
                                    refreshViews();

                                    bindResultCallBack(1017, "bind success", "ks");
                                }
                            } else {
                                // Any other code collapses to 1015 unless it is 1014, which passes
                                // through; for example, 1002 is reported as 1015.
                                int code = response.getErrorCode() == 1014 ? 1014 : 1015;
                                bindResultCallBack(code, response.getErrorMsg(), "ks");
                            }
                        }
                    });
        } else {
            new GameKwaiLoginRequest(CommonConfig.getInstance().getLoginScope(), CommonConfig.STATE, CommonConfig.TYPE, KwaiLoginType.H5).execute(getActivity());
        }
    }

    /**
     * Routes to the phone-bind view, and an empty result reports nothing. Otherwise the response
     * is tagged "passport" and set to code 1 unless it is 1014. onLoginResponse then either sends
     * the bind request or, for 1014, reports a cancel in single-channel mode.
     */
    private void bindPhoneAccount() {
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_PHONE_BIND).request(new KwaiRouter.RouterResponse() {
            @Override
            public void handleResponse(String result) {
                if (!TextUtils.isEmpty(result)) {
                    GameLoginResponse response = new Gson().fromJson(result, GameLoginResponse.class);
                    response.setChannel("passport");
                    if (response.getErrorCode() == 1014) {
                        response.setErrorCode(response.getErrorCode());
                    } else {
                        response.setErrorCode(1);
                    }
                    onLoginResponse(response);
                }
            }
        });
    }

    /**
     * Starts the third-party login with this view as handler and REQUEST_CODE_WX; onActivityResult
     * picks up the result by that request code.
     */
    private void bindWXAccoount() {
        KwaiLoginType type = KwaiLoginType.WEIXIN;
        Statics.logLoginShowOrClick("allin_sdk_QQ_login_click", new HashMap<String, String>());
        KwaiLoginPresenter.getInstance().executeThirdLoginReqeuest(type, this, REQUEST_CODE_WX);
    }

    /**
     * Same flow as bindWXAccoount but with REQUEST_CODE_QQ, so onActivityResult tags the result
     * "qq".
     */
    private void bindQQAccount() {
        KwaiLoginType type = KwaiLoginType.QQ;
        Statics.logLoginShowOrClick("allin_sdk_QQ_login_click", new HashMap<String, String>());
        KwaiLoginPresenter.getInstance().executeThirdLoginReqeuest(type, this, REQUEST_CODE_QQ);
    }

    /**
     * Single-channel mode is any non-empty user type other than "default": null or "default" gives
     * the full manager, while "QQ" (UserType.Login.QQ.name()) binds only "qq".
     */
    private boolean isSingleChannelBind() {
        return !TextUtils.isEmpty(mUserType) && !"default".equals(mUserType);
    }

    /**
     * Runs after the user info loads and matches the user type against the UserType.Login names.
     * Each branch either starts a bind or reports a result, and in this mode any report closes the
     * view. An unknown type reports 1019 with the type itself as the channel.
     */
    private void bindSingleChannel() {
        if (this.isSingleChannelBind()) {
            if (UserType.Login.KS.name().equals(mUserType)) {
                if (CommonConfig.getInstance().isShowKwaiLogin() == false) {
                    Flog.e(TAG, "bindSingleChannel: " + mUserType + " " + CommonConfig.getInstance().isShowKwaiLogin());
                    bindResultCallBack(1019, "channel unsupported", "ks");
                    return;
                }
                bindKSAccount();
            } else if (UserType.Login.PHONE.name().equals(mUserType)) {
                if (this.isChannelHasBind("passport")) {
                    return;
                }
                if (CommonConfig.getInstance().isShowBlackTagLogin() == false) {
                    Flog.e(TAG, "bindSingleChannel:  " + CommonConfig.getInstance().isShowBlackTagLogin());
                    bindResultCallBack(1019, "channel unsupported", "passport");
                    return;
                }
                bindPhoneAccount();
            } else if (UserType.Login.WEIXIN.name().equals(mUserType)) {
                if (this.isChannelHasBind("wechat")) {
                    return;
                }
                if (!this.isThirdAppInstall(KwaiLoginType.WEIXIN, "wechat")) {
                    return;
                }
                // Loading is shown before the third-party login; bindResultCallBack or
                // onLoginResponse dismisses it when the flow ends.
                showLoading();
                bindWXAccoount();
            } else if (UserType.Login.QQ.name().equals(mUserType)) {
                if (this.isChannelHasBind("qq")) {
                    return;
                }
                if (!this.isThirdAppInstall(KwaiLoginType.QQ, "qq")) {
                    return;
                }
                showLoading();
                bindQQAccount();
            } else {
                bindResultCallBack(1019, "channel unsupported", mUserType);
            }
        }
    }


    /**
     * After the base finish, unregisters the logout handler and removes the router callback. The
     * close button, a logout, a user-info failure and any single-channel result all close through
     * here.
     */
    @Override
    public void finish() {
        super.finish();
        if (mEventHandler != null) {
            mEventHandler.unRegister();
        }
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_ACCOUNT_MANAGER).removeCallBack();
    }

    /**
     * Builds {"action":"bind","errorCode","message","channel"} and delivers it through the
     * account-manager router callback. Codes 1017, 10191, 1002/1014, 1019 and 1018 get fixed
     * messages, 1015 keeps the caller's message, and any other code, such as 1016 or 1, gets the
     * fixed failure text.
     */
    private void bindResultCallBack(int errorCode, String errorMsg, String channel) {
        try {
            Flog.e(TAG, "code:" + errorCode + " message:" + errorMsg + " channel: " + channel);
            // A "ks" success also adds "ks" to the dispatcher's current user and refreshes the
            // coupon hint; when there is no current user this step is skipped.
            if (errorCode == 1017) {
                if ("ks".equals(channel)) {

                    User kwaiUser = KwaiUserDispatcher.getInstance().getUserInfo();
                    if (null != kwaiUser) {
                        kwaiUser.getBind_channel().add("ks");
                        CouponManager.getInstance().showCouponHint(kwaiUser, false, null);
                    }
                }
            }

            // 1015 keeps the message passed in; other codes map to a fixed text
            switch (errorCode) {
                case 1017:
                    errorMsg = "绑定成功";
                    break;
                case 10191:
                    errorMsg = "应用未安装";
                    break;
                case 1002:
                case 1014:
                    errorMsg = "用户取消";
                    break;
                case 1019:
                    errorMsg = "渠道暂不支持";
                    break;
                case 1018:
                    errorMsg = "账号已经绑定";
                    break;
                case 1015:
                    break;
                default:
                    errorMsg = "绑定失败";
                    break;
            }
            // A null or empty channel is sent as "".
            channel = TextUtils.isEmpty(channel) ? "" : channel;
            JSONObject json = new JSONObject();
            json.put("action", "bind");
            json.put("errorCode", errorCode);
            json.put("message", errorMsg);
            json.put("channel", channel);
            // Marked before delivery, so the close button never adds a cancel after a result.
            isBindResultCallback = true;
            KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_ACCOUNT_MANAGER).callbackUnRemove(json.toString());
            // In single-channel mode any result, success or failure, hides the loading indicator
            // and closes the view.
            if (isSingleChannelBind()) {
                dismissLoading();
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same JSON shape as bindResultCallBack, with "action" set to "unbind". It neither marks
     * isBindResultCallback nor closes the view.
     */
    private void unBindResultCallBack(int errorCode, String errorMsg, String channel) {
        try {
            Flog.e(TAG, "code:" + errorCode + " message:" + errorMsg + " channel: " + channel);
            // A "ks" unbind removes "ks" from the dispatcher's current user, if present, before
            // refreshing the coupon hint.
            if (errorCode == 1020) {
                if ("ks".equals(channel)) {

                    User kwaiUser = KwaiUserDispatcher.getInstance().getUserInfo();
                    if (null != kwaiUser) {
                        if (kwaiUser.getBind_channel().contains("ks")) {
                            kwaiUser.getBind_channel().remove("ks");
                        }
                        CouponManager.getInstance().showCouponHint(kwaiUser, false, null);
                    }
                }
            }

            // 1022 keeps the server message passed in
            switch (errorCode) {
                case 1020:
                    errorMsg = "解绑成功";
                    break;
                case 1022:
                    break;
                default:
                    errorMsg = "绑定失败";
                    break;
            }
            channel = TextUtils.isEmpty(channel) ? "" : channel;
            JSONObject json = new JSONObject();
            json.put("action", "unbind");
            json.put("errorCode", errorCode);
            json.put("message", errorMsg);
            json.put("channel", channel);
            KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_ACCOUNT_MANAGER).callbackUnRemove(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until attachActivity has run initView.
     */
    @Override
    public View getView() {
        return this.mRootView;
    }

    /**
     * Returns false in single-channel mode, so the rows are never placed in the layout there;
     * refreshViews returns early to match.
     */
    @Override
    public boolean neeAddToLayout() {
        return !isSingleChannelBind();
    }

    /**
     * The activity is stored before initView inflates with it. This view becomes the login handler
     * before any bind can start. initData runs before initView, and its user-info result is
     * applied later on the UI thread.
     */
    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        this.mActivity = activity;
        KwaiAPIFactory.setLoginHandler(this);
        this.initData(this.mBundle);
        this.initView();
    }

    /**
     * Each result goes to the login-type manager first. This view then turns "wechat" and "qq"
     * results into a code-1 response and H5 results into a "ks" response, and hands both to
     * onLoginResponse.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KwaiLoginTypeManager.getInstance().onActivityResult(requestCode, resultCode, data);
        // Results for the two request codes that carry no data, or no extras, are dropped without
        // any report.
        if ((requestCode == REQUEST_CODE_WX || requestCode == REQUEST_CODE_QQ) && (data != null)) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                final GameLoginResponse response = new GameLoginResponse();
                // The game token comes from the dispatcher's current login, not from the bundle.
                response.setGameToken(KwaiUserDispatcher.getInstance().getLoginGameToken());

                Map<String, String> map = new HashMap<>();
                // Each extra is read with getString, so a non-String value becomes null in the map
                // sent with the bind request.
                for (String key : bundle.keySet()) {
                    map.put(key, bundle.getString(key));
                }
                if (requestCode == REQUEST_CODE_WX) {
                    response.setChannel("wechat");
                } else {
                    response.setChannel("qq");
                }
                response.setExtras(map);
                response.setErrorCode(1);
                onLoginResponse(response);

            }
        } else if (requestCode == 1000) {
            // result of the Kwai H5 login
            if (data != null) {
                showLoading();
                // Parsing the H5 response and caching its code happen off the UI thread, so
                // onLoginResponse also runs on this background thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        H5LoginResponse response = new H5LoginResponse(data);
                        String code = response.getCode();
                        if (TextUtils.isEmpty(code)) {
                            new GameLoginResponse().setErrorMsg(response.getErrorMsg());
                        }

                        MultiGame.getInstance().cacheOAuthCode(code);

                        final GameLoginResponse gameLoginResponse = new GameLoginResponse();
                        gameLoginResponse.setGameToken(KwaiUserDispatcher.getInstance().getLoginGameToken());
                        gameLoginResponse.setChannel("ks");
                        gameLoginResponse.setOAuthCode(code);
                        gameLoginResponse.setErrorCode(1);
                        onLoginResponse(gameLoginResponse);

                    }
                });
            } else {
                // Without data, only a 1014 result code is reported, as a "ks" cancel; other codes
                // are dropped.
                if (resultCode == 1014) {
                    bindResultCallBack(1014, "bind cancel by user", "ks");
                }
            }
        }
    }


    /**
     * Code 1 means the login step succeeded and a bind request is due. Any other code is reported
     * only in single-channel mode, so failed logins stay silent in the full manager.
     */
    @Override
    public void onLoginResponse(final GameLoginResponse response) {
        super.onLoginResponse(response);
        if (response.getErrorCode() != 1) {
            if (this.isSingleChannelBind()) {
                bindResultCallBack(response.getErrorCode(), response.getErrorMsg(), response.getChannel());
            }
        } else {
            // The bind request needs the game token carried by the response; channel, OAuth code,
            // service token and extras are passed on as the login flow set them.
            if (response.getGameToken() != null) {
                KwaiHttp.ins().create(KwaiBindRequest.class).requestBind(response.getChannel(),
                        MultiGame.getInstance().getCurrentParasiticAppId(),
                        response.getGameToken().getGameId(),
                        response.getGameToken().getGameToken(),
                        response.getOAuthCode(),
                        response.getServiceToken(),
                        response.getExtras()).subscribe(new KwaiHttp.KwaiHttpSubscriber<BindRequestResult>() {
                    @Override
                    public void onFailure(Exception e) {
                        // A transport failure reports 1016, which bindResultCallBack turns into
                        // the fixed failure text.
                        dismissLoading();
                        bindResultCallBack(1016, "bind error ", response.getChannel());
                    }

                    @Override
                    public void onResponse(BindRequestResult bindResponse) {
                        dismissLoading();
                        if (bindResponse.isSuccess()) {
                            mHadBindChannels.addAll(bindResponse.getPlatform_account());

                            refreshViews();
                            bindResultCallBack(1017, "bind success", response.getChannel());

                            SDKReport.report("allin_sdk_account_bind_successful", Collections.<String, String>emptyMap());
                            ToastManager.showToast(getActivity(), "绑定成功");
                        } else {
                            // A server rejection reports 1015 so the server's message is kept; the
                            // message is also shown in a dialog, and the result code is reported.
                            bindResultCallBack(1015, bindResponse.getError_msg(), response.getChannel());
                            showErrorDialog(bindResponse.getError_msg());

                            Map<String, String> params = new HashMap<>();
                            params.put("code", "" + bindResponse.getResult());
                            params.put("msg", bindResponse.getError_msg());
                            SDKReport.report("allin_sdk_account_bind_failed", params);
                        }
                    }
                });
            } else {
                // Without a game token, the response's own code (1 on this path) is reported and
                // mapped to the fixed failure text. The loading dismissal is posted to the UI
                // thread because this path can run on the H5 background thread.
                if (response != null) {

                    bindResultCallBack(response.getErrorCode(), response.getErrorMsg(), response.getChannel());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }

        }
    }


    /**
     * Closes the screen on logout; it is registered in initData and unregistered in finish.
     */
    private class EventHandler extends KwaiEventHandler implements LogoutEvent {

        @Override
        public void logout() {
            finish();
        }
    }


    private void showErrorDialog(String msg) {
        TipDialog.showSimpleTip(getActivity(), "提示", msg, "我知道了", null);
    }


    /**
     * Names the channel in the confirm text; any channel other than "ks", "wechat" or "qq" gets an
     * empty name.
     */
    private void showUnbindConfirmDialog(final String channel) {
        String channelName =
                channel.equals("ks") ? "快手账号" :
                        channel.equals("wechat") ? "微信" :
                                channel.equals("qq") ? "QQ" : "";

        String message = String.format(ResourceManager.getString(getActivity(), "kwai_unbind_confirm_message"), channelName);
        SDKReport.report("allin_sdk_account_unbind_dialog_show", Collections.<String, String>emptyMap());
        // Both listeners report a click; only the second, which reports button "0", starts the
        // unbind.
        TipDialog.showTip(getActivity(), "提示", message, "取消", "解除绑定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("button", "1");
                SDKReport.report("allin_sdk_account_unbind_dialog_click", map);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("button", "0");
                SDKReport.report("allin_sdk_account_unbind_dialog_click", map);
                unbind(channel);
            }
        });
    }

    /**
     * Sends the unbind with the current parasitic app id, game id and game token from MultiGame
     * rather than the bundle values. A failure reports 1021, and a server rejection reports 1022
     * with the server's message.
     */
    private void unbind(final String channel) {
        KwaiHttp.ins().create(KwaiUnBindRequest.class)
                .unBindRequest(channel,
                        MultiGame.getInstance().getCurrentParasiticAppId(),
                        MultiGame.getInstance().getParasiticGameToken().getGameId(),
                        MultiGame.getInstance().getCurrentParasiticGameToken())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<UnBindRequestResult>() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        unBindResultCallBack(1021, "unbind fail", channel);

                    }

                    @Override
                    public void onResponse(UnBindRequestResult unBindResponse) {
                        if (unBindResponse.isSuccess()) {

                            // Only these three channels are removed from the list; any other
                            // channel string leaves it unchanged, though the rows are still
                            // redrawn and success is still reported.
                            if (channel.equals("qq")) {
                                mHadBindChannels.remove("qq");
                            } else if (channel.equals("wechat")) {
                                mHadBindChannels.remove("wechat");
                            } else if (channel.equals("ks")) {
                                mHadBindChannels.remove("ks");
                            }
                            refreshViews();
                            unBindResultCallBack(1020, "unbind success", channel);
                            ToastManager.showToast(getActivity(), "解绑成功");

                            SDKReport.report("allin_sdk_account_unbind_successful", Collections.<String, String>emptyMap());
                        } else {
                            unBindResultCallBack(1022, unBindResponse.getMsg(), channel);

                            SDKReport.report("allin_sdk_account_unbind_failed", Collections.<String, String>emptyMap());
                        }

                    }
                });
    }


}
