/*
 * Builds a phone-number-and-SMS-code login dialog in code, forwards its button clicks to a
 * presenter, and shows the follow-up UI that the presenter requests through the IKwaiMockLogin
 * callbacks. login(Activity) must run first, because it stores the Activity and creates the input
 * fields that onClick reads, and showMultiUserSelect and showWelcome do nothing while no Activity
 * is stored. Logout and token refresh call the MockLoginModel singleton directly, and a refreshed
 * login re-enters the presenter's normal result dispatch.
 */
package com.kwai.common.mock.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.bean.LogoutBean;
import com.kwai.common.mock.login.bean.MobileTokenBean;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.mock.login.presenter.MockLoginPresenter;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.utils.KwaiUtil;

import java.util.List;

public class KwaiMockLogin implements View.OnClickListener, IKwaiMockLogin {
    /**
     * Width in dp shared by every input and button; each widget converts it to pixels with
     * KwaiUtil.dp2px.
     */
    private static final int LOGIN_WIDGET_WIDTH = 300;

    /**
     * Created with this object as its view, so the presenter can call back into
     * showMultiUserSelect and showWelcome.
     */
    private MockLoginPresenter mLoginPresenter = new MockLoginPresenter(this);

    private Dialog mLoginDialog;

    /**
     * Replaced by each login call and kept afterwards; the account picker and welcome toast are
     * built on it.
     */
    private Activity mActivity;

    /**
     * Filled by View.generateViewId in login; onClick compares the clicked view's id with these to
     * tell the two buttons apart.
     */
    private int mSmsBtnId;
    private int mLoginBtnId;
    private EditText mPhoneNumInputET;
    private EditText mSmsCodeInputET;

    /**
     * Lazy holder idiom: the JVM creates INSTANCE on first access to KwaiMockLoginHolder, so the
     * first call builds the object and later calls return that same one.
     */
    public static KwaiMockLogin getInstance() {
        return KwaiMockLoginHolder.INSTANCE;
    }

    /**
     * Each call builds a fresh dialog and overwrites the stored Activity, fields and button ids,
     * so onClick only recognises the buttons of the newest dialog.
     */
    public void login(Activity activity) {
        mActivity = activity;

        mLoginDialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        mLoginDialog.setTitle("登录");

        mPhoneNumInputET = new EditText(activity);
        mPhoneNumInputET.setHint("请输入电话号码");
        root.addView(mPhoneNumInputET,
                new LinearLayout.LayoutParams(KwaiUtil.dp2px(LOGIN_WIDGET_WIDTH), LinearLayout.LayoutParams.WRAP_CONTENT));

        Button smsBtn = new Button(activity);
        mSmsBtnId = View.generateViewId();
        smsBtn.setId(mSmsBtnId);
        smsBtn.setOnClickListener(this);
        smsBtn.setText("获取验证码");
        root.addView(smsBtn, new LinearLayout.LayoutParams(KwaiUtil.dp2px(LOGIN_WIDGET_WIDTH), LinearLayout.LayoutParams.WRAP_CONTENT));

        mSmsCodeInputET = new EditText(activity);
        mSmsCodeInputET.setHint("请输入验证码");
        root.addView(mSmsCodeInputET, new LinearLayout.LayoutParams(KwaiUtil.dp2px(LOGIN_WIDGET_WIDTH), LinearLayout.LayoutParams.WRAP_CONTENT));

        Button loginBtn = new Button(activity);
        mLoginBtnId = View.generateViewId();
        loginBtn.setId(mLoginBtnId);
        loginBtn.setOnClickListener(this);
        loginBtn.setText("登录");
        root.addView(loginBtn, new LinearLayout.LayoutParams(KwaiUtil.dp2px(LOGIN_WIDGET_WIDTH), LinearLayout.LayoutParams.WRAP_CONTENT));

        mLoginDialog.addContentView(root, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Touches outside do not close the dialog; the login button path dismisses it.
        mLoginDialog.setCanceledOnTouchOutside(false);
        mLoginDialog.show();
    }

    public void loginOut() {
        // A null describer means no request was sent, and then no listener is told anything.
        KwaiHttp.KwaiHttpDescriber<LogoutBean> describer = MockLoginModel.getInstance().requestLoginOut();
        if (describer != null) {
            describer.subscribe(new KwaiHttp.KwaiHttpSubscriber<LogoutBean>() {
                @Override
                public void onResponse(LogoutBean response) {
                    // On success the model's loginOut runs before the listener's onLogout;
                    // otherwise the reply's result code and message go to onError, and a missing
                    // listener is skipped in both cases.
                    if (response.isSuccess()) {
                        MockLoginModel.getInstance().loginOut();

                        AllInUserListener userListener = KwaiUserDispatcher.getInstance().getListener();
                        if (userListener != null) {
                            userListener.onLogout();
                        }
                    } else {
                        AllInUserListener userListener = KwaiUserDispatcher.getInstance().getListener();
                        if (userListener != null) {
                            userListener.onError(response.getResult(), response.getError_msg());
                        }
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                }
            });
        }
    }

    /**
     * Both branches return silently on empty input: the SMS request needs a phone number, and the
     * login request needs both phone and code.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mSmsBtnId) {
            String phone = mPhoneNumInputET.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                return;
            }
            mLoginPresenter.requestMobileCode(phone);
        } else if (v.getId() == mLoginBtnId) {
            String smsCode = mSmsCodeInputET.getText().toString();
            String phone = mPhoneNumInputET.getText().toString();
            if (TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(phone)) {
                return;
            }

            mLoginPresenter.smsCodeLogin(phone, smsCode);

            // The dialog closes as soon as the request is handed to the presenter, without waiting
            // for its result.
            if (mLoginDialog != null) {
                mLoginDialog.dismiss();
            }
        }
    }

    /**
     * Asks the model for a new login; on success, the result is passed into the presenter's
     * dispatch, and a failure triggers no action here.
     */
    public void refreshToken() {
        MockLoginModel.getInstance().refreshToken(new MockLoginModel.LoginCallback() {

            @Override
            public void loginSuccess(GameLoginBean gameLoginBean) {
                mLoginPresenter.dispatchLoginResult(gameLoginBean);
            }

            @Override
            public void loginFailed(String errMsg) {
            }
        });
    }

    /**
     * Entries read userId:name in list order, so the tapped index maps back to the same element;
     * for example, user 42 named Ann shows as 42:Ann. The dialog cannot be cancelled, and the
     * chosen numeric id is sent as a string along with the phone number and multi-user token.
     */
    @Override
    public void showMultiUserSelect(List<MobileTokenBean.UserInfosBean> userInfosBeanList, String phoneNum,
                                    String multiUserToken) {
        if (mActivity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        int size = userInfosBeanList.size();
        final String[] accList = new String[size];
        for (int i = 0; i < size; i++) {
            MobileTokenBean.UserInfosBean t = userInfosBeanList.get(i);
            accList[i] = t.getUserId() + ":" + t.getName();
        }
        builder.setTitle("选择账号");
        builder.setItems(accList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MobileTokenBean.UserInfosBean userInfosBean = userInfosBeanList.get(which);
                mLoginPresenter.multiUserSelect(phoneNum, multiUserToken, String.valueOf(userInfosBean.getUserId()));
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void showWelcome(String uid) {
        // The toast needs an Activity, so it is skipped if login has never been called.
        if (mActivity != null) {
            ToastManager.showToast(mActivity, "欢迎：" + uid);
        }
    }

    private static class KwaiMockLoginHolder {
        private static KwaiMockLogin INSTANCE = new KwaiMockLogin();
    }

    private KwaiMockLogin() {
    }
}
