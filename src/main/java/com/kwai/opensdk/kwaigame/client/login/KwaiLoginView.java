/*
 * Runs a login panel hosted as a FrameView: attachActivity inflates the layout, reads the request
 * Bundle, resets the login-type manager, registers this view as the global login handler, and then
 * either builds the panel or, for the UI-less login types, starts the matching request behind a
 * transparent view. Login types supply their own views, and a change listener refills the main and
 * sub areas on the UI thread. Every result ends in onLoginResponse, either from the requests or
 * from onActivityResult for request 1000. Success hands the token to KwaiLoginPresenter and
 * finishes. Failure notifies client listeners and finishes, except for the qq and wechat channels,
 * which leave the panel open. finish uses mIsLoginSuccess, mIsErrorQuit, mRequestCode and
 * mHasSwitchAccount to decide whether to report a user cancel.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.login.KwaiTouristsUserInfo;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.allin.login.ILoginHandler;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.certification.AntiAddictionSystem;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameKwaiLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameTouritLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login.H5LoginResponse;
import com.kwai.opensdk.kwaigame.client.login.logintype.KwaiLoginTypeManager;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BaseLoginType;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.phonelogin.PhoneCodeLoginManager;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class KwaiLoginView extends FrameView implements ILoginHandler, TextWatcher {

    private static final String TAG = "KwaiLoginView";

    /**
     * Bundle keys read by processParams. EXTRA_CODE becomes mRequestCode and defaults to 0.
     * IS_TOURIST_ALLOW defaults to KwaiAPIFactory.isTouristAllow(). EXTRA_CODE_LOGIN_V2_TYPE is
     * compared against KwaiLoginType ordinals, and its default of -1 matches none of them, so the
     * full panel is shown.
     */
    public static final String EXTRA_CODE = "EXTRA_CODE";
    public static final String IS_TOURIST_ALLOW = "IS_TOURIST_ALLOW";
    public static final String EXTRA_CODE_LOGIN_V2_TYPE = "EXTRA_CODE_LOGIN_V2_TYPE";

    /**
     * Inflated in attachActivity before processParams runs, because processParams may already call
     * getView().setAlpha; getView returns it and is null before attach.
     */
    private View mView;
    /**
     * 登录失败后退出，结束时不再回调用户取消登录
     */
    private boolean mIsErrorQuit = false;
    /**
     * 监听这个变量，如果为true。结束时就不调用取消登陆了
     */
    private boolean mIsLoginSuccess = false;
    /**
     * Created in processParams, so logoff only works after the view has been attached.
     */
    private IKwaiAPI mKwaiApi;
    private ImageView mCloseBtn;
    /**
     * Holds a KwaiLoginType ordinal, or -1 when the caller gave none; noNeedUI and the H5 checks
     * read it.
     */
    private int mLoginType = -1;
    /**
     * Starts from the Bundle or SDK default, is forced to false for request 3002 and for H5, and
     * the final value is handed to KwaiLoginTypeManager in attachActivity.
     */
    private boolean mTouristAllow;
    private LinearLayout mSubLoginTypeArea;
    private LinearLayout mMainLoginArea;
    private TextView mUserProtoTipTv;
    private View mBackBtn;
    /**
     * Set by a successful request 1000 under request code 3001, or externally through
     * onHasSwitchAccount; it chooses RESULT_OK over RESULT_CANCELED on close and back, and stops
     * finish from reporting a cancel for 3001.
     */
    private boolean mHasSwitchAccount;
    /**
     * 模拟快手未安装状态
     */
    private boolean mockKwaiAppNoInstall = false;
    /**
     * Last field passed to showKeyBoard; both the delayed mRunnable and hideKeyBoard act on it.
     */
    private EditText mEditText;
    /**
     * Initialised in attachActivity, given every activity result, and released in finish.
     */
    private PhoneCodeLoginManager mPhoneCodeLoginManager = new PhoneCodeLoginManager();
    /**
     * Guards uploadShowStatics so the popup-show event is logged at most once per view, even
     * though assembleLoginType runs on every main-type change.
     */
    private boolean mHasUploadStatics;
    private ImageView mLogoIV;
    /**
     * Kept from the constructor and only parsed in attachActivity, where getActivity and the
     * inflated view are available to processParams.
     */
    private final Bundle mParams;

    /**
     * The manager may report a new main type from any thread, so the rebuild is posted to the
     * activity's UI thread; with no activity the change is dropped. The back button shows only
     * when legacy main types exist and their count is not exactly 1.
     */
    KwaiLoginTypeManager.MainLoginTypeChangeListener mMainLoginTypeChangeListener = new KwaiLoginTypeManager.MainLoginTypeChangeListener() {
        @Override
        public void onMainLoginTypeChange(final BaseLoginType mainLoginType) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        assembleLoginType(mainLoginType);
                        mBackBtn.setVisibility(KwaiLoginTypeManager.getInstance().hasLegacyMainLoginType()
                                &&
                                KwaiLoginTypeManager.getInstance().getLegacyMainLoginTypeCount() != 1 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }
    };

    /**
     * 实例化
     *
     * @param activity activity
     * @param data     数据
     */
    public KwaiLoginView(Activity activity, Bundle data) {
        super(activity, data);
        mParams = data;
    }

    /**
     * 展示登录模块
     *
     * @param loginType 主登录方式
     */
    private void assembleLoginType(BaseLoginType loginType) {
        // Fills the main area first, then the sub area, then logs statistics; the logging call
        // does nothing after its first success.
        assembleMainLoginType(loginType);
        assembleSubLoginTypes();
        uploadShowStatics();
    }

    private void assembleMainLoginType(BaseLoginType loginType) {
        // Clearing first means a new main type replaces the previous one's view instead of
        // stacking below it.
        mMainLoginArea.removeAllViews();
        mMainLoginArea.addView(loginType.getMainLoginView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void assembleSubLoginTypes() {
        mSubLoginTypeArea.removeAllViews();
        // The sub types are built against this view, which they receive as their handler.
        List<BaseLoginType> types = KwaiLoginTypeManager.getInstance().getSubLoginTypes(this);
        for (BaseLoginType t : types) {
            /**
             * 登录方式不超过两个时，居中等距排列快捷登录图标
             */
            if (types.size() <= 2) {
                mSubLoginTypeArea.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = layoutParams.rightMargin = KwaiUtil.dp2px(10);
                layoutParams.gravity = Gravity.CENTER;
                mSubLoginTypeArea.addView(t.getQuickLoginView(), layoutParams);
            } else {
                // With three or more types each entry gets width 0 and weight 1, so the row splits
                // evenly; for example 4 types take a quarter each, all 40dp tall.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, KwaiUtil.dp2px(40));
                layoutParams.weight = 1;
                mSubLoginTypeArea.addView(t.getSubLoginView(), layoutParams);
            }
        }
    }

    /**
     * 在主线程通知所有客户端登录监听登录失败
     *
     * @param code   错误码
     * @param errMsg 错误信息
     */
    private void callError(final int code, final String errMsg) {
        // Each listener gets its own Runnable posted to the main looper, so onFail runs after this
        // method returns, one per listener in list order. A null or empty list sends nothing.
        List<ILoginListener> list = KwaiAPIFactory.getClientLoginListenerList();
        if (list != null && list.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final ILoginListener item : list) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        item.onFail(code, errMsg);
                    }
                });
            }
        }
    }


    private void checkTouristState(KwaiTouristsUserInfo gameToken) {
        showTouristsView(gameToken);
    }


    private void initView() {
        // UI-less login types return before any view lookup, so mCloseBtn, mMainLoginArea,
        // mSubLoginTypeArea and the other view fields stay null in that mode.
        if (noNeedUI()) {
            return;
        }

        mCloseBtn = (ImageView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "close_btn"));
        mBackBtn = mView.findViewById(ResourceManager.findIdByName(getActivity(), "back_btn"));
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the current main type off the manager's stack and rebuilds both areas from
                // the one now on top; null means nothing is left to show and the areas are kept.
                BaseLoginType type = KwaiLoginTypeManager.getInstance().popTopMainLoginType();
                if (type != null) {
                    assembleMainLoginType(type);
                    assembleSubLoginTypes();
                }

                // 只剩一个历史登录方式时隐藏返回按钮
                if (KwaiLoginTypeManager.getInstance().hasLegacyMainLoginType()) {
                    mBackBtn.setVisibility(KwaiLoginTypeManager.getInstance().getLegacyMainLoginTypeCount() == 1 ?
                            View.GONE : View.VISIBLE);
                }
            }
        });
        mMainLoginArea = (LinearLayout) mView.findViewById(ResourceManager.findIdByName(getActivity(), "login_area"));
        mUserProtoTipTv = (TextView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_user_proto_tip"));
        mSubLoginTypeArea = (LinearLayout) mView.findViewById(ResourceManager.findIdByName(getActivity(), "sub_login_type_area"));
        mLogoIV = (ImageView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "logo_iv"));
        // The logo is hidden whenever CommonConfig reports the black-tag flag.
        mLogoIV.setVisibility(CommonConfig.getInstance().isBlackTag() ? View.GONE : View.VISIBLE);


        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For 3001 the result is RESULT_OK only if an account switch already succeeded,
                // otherwise RESULT_CANCELED. 3002 always cancels, and any other code sets no
                // result. finish then decides whether to report a user cancel.
                if (mRequestCode == 3001) {
                    if (mHasSwitchAccount) {
                        setResult(RESULT_OK, null);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                } else if (mRequestCode == 3002) {
                    setResult(RESULT_CANCELED);
                }

                Statics.logLoginShowOrClick("allin_sdk_login_popup_cancel_click", new HashMap<String, String>());
                finish();
            }
        });

        // The first main login type arrives through the listener, which is how the main and sub
        // areas get filled for the first time.
        KwaiLoginTypeManager.getInstance().peekTopMainLoginType(this, mMainLoginTypeChangeListener);

        Statics.logLoginShowOrClick("allin_sdk_login_view_show_v2", new HashMap<String, String>());
    }

    /**
     * 初始化网页
     *
     * @param title 标题
     * @param url   网址
     */
    private void openWebView(String title, String url) {
        // Opens KwaiWebViewActivity with a visible title bar; the extras keys are the ones this
        // activity is given for title, URL and title visibility.
        Intent intent = new Intent(getActivity(), KwaiWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_title", title);
        bundle.putString("extra_url", url);
        bundle.putBoolean("extra_need_show_title", true);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * 显示消息，仅调试模式下显示
     *
     * @param title 标题
     * @param msg   消息内容
     */
    private void showMsg(String title, String msg) {
        // Outside debug mode the message is dropped silently.
        if (!KwaiAPIFactory.iSDebug()) {
            return;
        }

        TipDialog.showSimpleTip(getActivity(), title, msg,
                ResourceManager.getString(getActivity(), "kwai_opensdk_sure"), null);
    }

    private void showTouristsView(KwaiTouristsUserInfo token) {
        // Hides this panel rather than finishing it, then stacks a KwaiTouristsLoginView on the
        // current FrameViewContainer, creating a container if none exists. The tourist user name
        // and password travel in the Bundle.
        dismissLoading();
        getView().setVisibility(View.GONE);
        Bundle touristsParams = new Bundle();
        touristsParams.putString("user_name", token.getUser());
        touristsParams.putString("user_psd", token.getPassword());
        // Passes the UI-less flag on, so the tourist view knows whether this login started without
        // the panel.
        touristsParams.putBoolean("no_need_ui", noNeedUI());

        KwaiTouristsLoginView view = new KwaiTouristsLoginView(getActivity(), touristsParams);
        FrameViewContainer container = FrameViewContainer.getCurrent();
        if (container == null) {
            container = FrameViewContainer.newInstance(getActivity());
        }
        container.addFrame(view);
        Statics.logLoginShowOrClick("allin_sdk_tourist_account_dialog_show", null);
    }


    /**
     * The dialog's title and button texts are fixed strings, and its confirm button triggers the
     * anti-addiction system's forced-logout callback.
     */
    private void showUserBannedDialog(String msg) {
        TipDialog.showSimpleTip(getActivity(), "提示", msg,
                "确定", (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AntiAddictionSystem.getInstance().getGamingStatusCallBack().onForceLogout();
                    }
                }));
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);

        mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(getActivity(),
                "view_kwai_login"), null);

        processParams(mParams);
        // Releasing before init drops any state a previous login view left in the singleton
        // manager.
        KwaiLoginTypeManager.getInstance().release();
        KwaiLoginTypeManager.getInstance().init(activity);
        KwaiLoginTypeManager.getInstance().allowTouristLogin(mTouristAllow);
        mPhoneCodeLoginManager.init(activity);
        // From here login responses are routed to this view; finish clears the registration again.
        KwaiAPIFactory.setLoginHandler(this);
        initView();
        // Registered again after initView, so later main-type changes from the manager also
        // rebuild the areas.
        KwaiLoginTypeManager.getInstance().setMainLoginTypeChangeListener(mMainLoginTypeChangeListener);
    }


    /**
     * 关闭登录界面，未登录成功时回调用户取消登录并释放资源
     */
    @Override
    public void finish() {
        super.finish();
        // Cleared right after the base finish, so results that arrive later no longer reach this
        // closed view.
        KwaiAPIFactory.setLoginHandler(null);
        // 成功了不用做错误处理
        if (mIsLoginSuccess) {
            // A successful login returns here, so it skips the cancel callback and also the
            // manager release, stack clearing and keyboard hiding below.
            return;
        }

        // A cancel is reported unless an error already quit the flow. For 3001 it is reported only
        // when no account switch happened. For example, 3001 with mHasSwitchAccount true reports
        // nothing, while code 0 with no error reports a cancel.
        if (mRequestCode != 3001 &&
                !mIsErrorQuit) {
            KwaiLoginPresenter.getInstance().callLoginByUser();
        } else if (mRequestCode == 3001 && !mHasSwitchAccount
                && !mIsErrorQuit) {
            KwaiLoginPresenter.getInstance().callLoginByUser();
        } else if (mRequestCode == 3002
                && !mIsErrorQuit) {
            KwaiLoginPresenter.getInstance().callLoginByUser();
        }

        KwaiLoginTypeManager.getInstance().release();
        mPhoneCodeLoginManager.release();

        // Also removes any pending delayed keyboard show, so the keyboard cannot pop up after the
        // panel closes.
        hideKeyBoard();
        KwaiLoginTypeManager.getInstance().clearMainLoginTypeStack();
    }

    @Override
    public View getView() {
        return mView;
    }

    public void gotoShowOperatorPolicy(PWFreeType pwFreeType) {
        // urlTitle is a format string; the carrier's display name string is put into it. A null
        // type, or a value outside the three cases, opens nothing.
        String urlTitle = ResourceManager.getString(getActivity(), "kwai_phone_protocol_title");
        if (pwFreeType != null) {
            switch (pwFreeType) {
                case CTCC:
                    openWebView(String.format(urlTitle, ResourceManager.getString(getActivity(),
                            "kwai_opensdk_ctcc")), "https://e.189.cn/sdk/agreement/detail.do?hidetop=true");
                    break;
                case CUCC:
                    openWebView(String.format(urlTitle, ResourceManager.getString(getActivity(),
                            "kwai_opensdk_cucc")), "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true");
                    break;
                case CMCC:
                    openWebView(String.format(urlTitle, ResourceManager.getString(getActivity(),
                            "kwai_opensdk_cmcc")), "https://wap.cmpassport.com/resources/html/contract.html");
                    break;
            }
        }
    }

    /**
     * 跳转到用户协议
     */
    public void gotoShowPolicy() {
        openWebView(ResourceManager.getString(getActivity(),
                "kwai_opensdk_user_proto"), "https://policy.example/game/gmpolicy");
    }

    public void hideKeyBoard() {
        // Removing mRunnable cancels a show scheduled by showKeyBoard that has not fired yet;
        // otherwise the keyboard could open after it was hidden.
        getView().removeCallbacks(mRunnable);
        if (mEditText != null) {
            SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(), mEditText);
        }
    }

    public void logoff() {
        mKwaiApi.logoff();
    }

    public boolean noNeedUI() {
        // True for exactly six types: APP, WEIXIN, QQ, STAND_ALONE, QRCODE and VISITOR. These run
        // without the panel. H5 and the default -1 return false and get the full UI.
        return mLoginType == KwaiLoginType.APP.ordinal() || mLoginType == KwaiLoginType.WEIXIN.ordinal()
                || mLoginType == KwaiLoginType.QQ.ordinal() || mLoginType == KwaiLoginType.STAND_ALONE.ordinal() ||
                mLoginType == KwaiLoginType.QRCODE.ordinal() || mLoginType == KwaiLoginType.VISITOR.ordinal();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Both managers see every activity result first, whatever its request code, before this
        // view handles request 1000.
        mPhoneCodeLoginManager.onActivityResult(requestCode, resultCode, data);
        KwaiLoginTypeManager.getInstance().onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000 && data != null) {
            // GameTokenManager.loginByKwai is called synchronously and returns its result, so the
            // work runs on an AsyncTask thread; onLoginResponse then moves the outcome back to the
            // UI thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String code;
                    String channel;
                    // A BLACK_TAG login sends an empty code on channel "passport". Every other
                    // result is parsed by H5LoginResponse and sent with channel "ks".
                    if (data.getSerializableExtra("LOGIN_TYPE") == KwaiLoginType.BLACK_TAG) {
                        // 访客登录不需要传code
                        code = "";
                        channel = "passport";
                    } else {
                        // 客户端登录业务
                        H5LoginResponse response = new H5LoginResponse(data);
                        code = response.getCode();
                        if (TextUtils.isEmpty(code)) {
                            GameLoginResponse loginResponse = new GameLoginResponse();
                            loginResponse.setErrorMsg(response.getErrorMsg());
                        }
                        channel = "ks";
                    }

                    // The OAuth code is cached only when the multi-game helper reports this is not
                    // a parasitic game.
                    if (!MultiGame.getInstance().isInParasiticGame()) {
                        MultiGame.getInstance().cacheOAuthCode(code);
                    }

                    // Captured before the new login so the two game ids can be compared
                    // afterwards.
                    final GameToken previous = KwaiAPIFactory.getGameToken();
                    final GameLoginResponse result = GameTokenManager.loginByKwai(getActivity(),
                            channel, KwaiAPIFactory.getAppId(), code);
                    if (result.isSuccess()) {
                        // A channel ending in "passport" records BLACK_TAG and anything else
                        // records PHONE; for example "ks" records PHONE.
                        KwaiLoginTypeManager.getInstance().currentPhoneLoginType(!channel.endsWith("passport")
                                ? KwaiLoginType.PHONE : KwaiLoginType.BLACK_TAG);
                        if (mRequestCode == 3001) {
                            mHasSwitchAccount = true;

                            // During an account switch (3001), the previous token is logged off
                            // when the newly logged-in game id differs from its game id.
                            if (previous != null
                                    && !previous.getGameId().equals(result.getGameToken().getGameId())) {
                                GameTokenManager.logoff(KwaiAPIFactory.getContext(), KwaiAPIFactory.getAppId(),
                                        previous.getGameId(), previous.getGameToken());
                            }
                        }
                    }

                    onLoginResponse(result);
                }
            });
        } else if (requestCode == 1000 && resultCode == RESULT_CANCELED && mLoginType == KwaiLoginType.H5.ordinal()) {
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Only the result is set here and only for 3001; this method does not call finish itself.
        if (mRequestCode == 3001) {
            if (mHasSwitchAccount) {
                setResult(RESULT_OK, null);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
    }

    public void onHasSwitchAccount(boolean hasSwitchAccount) {
        this.mHasSwitchAccount = hasSwitchAccount;
    }

    /**
     * 登录结果回调，在主线程处理成功、失败及无响应的情况
     */
    @Override
    public void onLoginResponse(final GameLoginResponse response) {
        // Results that arrive while the view is detached are only logged and change no state.
        if (mIsAttach) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (response != null) {
                        // An error code of 1 is the only value treated as success here.
                        if (response.getErrorCode() == 1) {

                            GameToken token = response.getGameToken();
                            /**
                             * 游客不是自动登录且账号存在时，展示游客账号界面
                             */
                            if (KwaiTouristsLoginView.isTouristNotAutoLogin(token)
                                    && token.getTouristsUserInfo() != null) {
                                // Returns before mIsLoginSuccess is set; showTouristsView
                                // dismisses the loading indicator itself.
                                checkTouristState(token.getTouristsUserInfo());
                                return;
                            }

                            // Set before the presenter is called, so the finish below skips the
                            // cancel callback.
                            mIsLoginSuccess = true;

                            if (mRequestCode == 3002) {
                                // 标记是自动登录
                                response.getGameToken().setLoginByRefreshToken(true);
                            }

                            // The presenter gets the token, whether this is request 3001, and this
                            // view; onLoginResult lets it change mIsLoginSuccess afterwards.
                            KwaiLoginPresenter.getInstance().callLoginResultIfGameTokenNotExpire(getActivity(),
                                    response.getGameToken(), mRequestCode == 3001, KwaiLoginView.this);


                            if (mRequestCode == 3001) {
                                Intent intent = new Intent();
                                // For 3001 the caller gets the login response packed into the
                                // result Intent.
                                response.toIntent(intent);
                                setResult(RESULT_OK, intent);
                            }
                            finish();
                            // Returns before dismissLoading below, because finish has already
                            // closed the view.
                            return;
                        } else {
                            // The displayed message comes from GameTokenManager.getErrorMsg, built
                            // from the error code and the server message.
                            String errorMsg = GameTokenManager.getErrorMsg(response.getErrorCode(), response.getErrorMsg());

                            // Marks the failure so finish does not also report a user cancel.
                            mIsErrorQuit = true;

                            callError(response.getErrorCode(), errorMsg);

                            // Code 100201116 additionally shows the dialog built by
                            // showUserBannedDialog, on top of the failure callbacks already sent.
                            if (response.getErrorCode() == 100201116) {
                                showUserBannedDialog(errorMsg);
                            }

                            if (response.getChannel().equals("qq") || response.getChannel().equals("wechat")) {
                                return;
                            }

                            // Other channels close the panel after a 10 ms post on the view, not
                            // synchronously inside this UI-thread runnable.
                            getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 10);
                        }
                    } else {
                        // A null response leaves the panel open; the network hint appears only in
                        // debug builds, through showMsg, and never for STAND_ALONE.
                        if (mLoginType != KwaiLoginType.STAND_ALONE.ordinal()) {
                            showMsg(ResourceManager.getString(getActivity(),
                                    "kwai_opensdk_login_fail"), ResourceManager.getString(getActivity(),
                                    "kwai_opensdk_check_network"));
                        }
                    }
                    // Reached for failures and null responses; the success path has already
                    // returned.
                    dismissLoading();

                }
            });
        } else {

            Log.e("testLogin:", "重复收到登录结果：" + (response != null && response.isSuccess()));
        }
    }

    public void onLoginResult(boolean isSuccess) {
        // Lets the presenter override the success flag, which decides whether finish reports a
        // cancel.
        this.mIsLoginSuccess = isSuccess;
    }

    @Override
    public void processParams(Bundle data) {
        mKwaiApi = KwaiAPIFactory.createKwaiAPI();
        mRequestCode = data.getInt(EXTRA_CODE, 0);
        mTouristAllow = data.getBoolean(IS_TOURIST_ALLOW, KwaiAPIFactory.isTouristAllow());

        // For example, with EXTRA_CODE 3002 and IS_TOURIST_ALLOW true, tourist login still ends up
        // disabled.
        if (mRequestCode == 3002) {
            // 自动登录时不允许游客登录
            mTouristAllow = false;
        }

        mLoginType = data.getInt(EXTRA_CODE_LOGIN_V2_TYPE, -1);
        // Each UI-less branch hides the panel with alpha 0 instead of removing it, then starts its
        // login. The requests that are given this view deliver their outcome to onLoginResponse.
        // Only VISITOR also shows a loading indicator.
        if (noNeedUI()) {
            if (mLoginType == KwaiLoginType.APP.ordinal()) {
                getView().setAlpha(0);
                KwaiLoginPresenter.getInstance().executeRequest(new GameKwaiLoginRequest(CommonConfig.getInstance().getLoginScope(),
                        CommonConfig.STATE, CommonConfig.TYPE, KwaiLoginType.APP), getActivity(), this);
            } else if (mLoginType == KwaiLoginType.VISITOR.ordinal()) {
                getView().setAlpha(0);
                showLoading();
                KwaiLoginPresenter.getInstance().executeTouriteLoginReqeuest(this, new GameTouritLoginRequest
                        (KwaiLoginType.VISITOR));
            } else if (mLoginType == KwaiLoginType.STAND_ALONE.ordinal()) {
                getView().setAlpha(0);
                KwaiLoginPresenter.getInstance().executeTouriteLoginReqeuest(this, new GameTouritLoginRequest
                        (KwaiLoginType.STAND_ALONE));
            } else if (mLoginType == KwaiLoginType.QQ.ordinal()) {
                getView().setAlpha(0);
                KwaiLoginPresenter.getInstance().executeThirdLoginReqeuest(KwaiLoginType.QQ, this);

            } else if (mLoginType == KwaiLoginType.WEIXIN.ordinal()) {
                getView().setAlpha(0);
                KwaiLoginPresenter.getInstance().executeThirdLoginReqeuest(KwaiLoginType.WEIXIN, this);

            } else if (mLoginType == KwaiLoginType.QRCODE.ordinal()) {
                getView().setAlpha(0);
                // The QR code flow opens a web page through the router with a fixed title, asking
                // it not to change orientation.
                KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                        .with("extra_url", KwaiGameConstant.getQRCodeLoginUrl())
                        .with("extra_title", "扫码登录游戏")
                        .with("isRequestedOrientation", false)
                        .request();
            }

        } else {
            // H5方式,即使安装了快手，也模拟设备未安装快手
            if (mLoginType == KwaiLoginType.H5.ordinal()) {
                // Tourist login is also turned off for H5, so either H5 or request 3002 disables
                // it before the value reaches the manager.
                mTouristAllow = false;
                mockKwaiAppNoInstall = true;
            }
        }
    }


    /**
     * 延时弹出软键盘
     *
     * @param editText EditText
     */
    public void showKeyBoard(EditText editText) {
        mEditText = editText;
        // Shows the keyboard after 200ms; a second call before then posts another run, and both
        // runs use the latest field.
        getView().postDelayed(mRunnable, 200);
    }

    // 延时展示软键盘
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mEditText != null) {
                SoftKeyBoardUtils.showSoftKeyBoard(getActivity(), mEditText);
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void uploadShowStatics() {
        // Joins the non-empty values of the supported types with commas and drops the trailing
        // comma; for example values a and b build "a,b," and log "a,b".
        Set<KwaiLoginType> supportLoginType = KwaiLoginTypeManager.getInstance().getSupportLoginType();

        // Logs only once per view, and only when at least one login type is supported.
        if (supportLoginType.size() > 0 && !mHasUploadStatics) {
            HashMap<String, String> param = new HashMap<>();
            StringBuilder value = new StringBuilder();
            for (KwaiLoginType loginType : supportLoginType) {
                if (!TextUtils.isEmpty(loginType.value())) {
                    value.append(loginType.value()).append(",");
                }
            }
            value.deleteCharAt(value.length() - 1);
            param.put("loginType", value.toString());
            Statics.logLoginShowOrClick("allin_sdk_login_popup_show", param);
            mHasUploadStatics = true;
        }
    }
}
