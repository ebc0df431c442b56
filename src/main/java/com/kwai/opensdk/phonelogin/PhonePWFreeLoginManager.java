/*
 * Drives carrier-based password-free phone login on top of BasePhoneLoginManager. init creates one
 * BasePWFree implementation (CMCC, CUCC or CTCC), but only when the detected Chinese operator is
 * both in the configured operator list and in the parameter map; support() reports whether that
 * happened. getPhoneNum asks the chosen operator for the masked number. When READ_PHONE_STATE is
 * missing, it first goes through a permission activity. gotoKwaiLogin and gotoBlackTagLogin both
 * fetch a carrier token and exchange it with the server: the first for an auth code shown in a web
 * view, the second for black-tag account tokens handed to the top frame. Both report their outcome
 * through the same final-result statistics event.
 */
package com.kwai.opensdk.phonelogin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.login.model.BlackTagLoginToken;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.SystemUtil;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.bind.KwaiBindView;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.kwaigame.client.login.model.BlackTagLoginModel;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagPhoneQuickLoginResult;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.phonelogin.pwfree.CMCCPWFree;
import com.kwai.opensdk.phonelogin.pwfree.CTCCPWFree;
import com.kwai.opensdk.phonelogin.pwfree.CUCCPWFree;
import com.kwai.opensdk.phonelogin.pwfree.PhoneStateRequestActivity;
import com.kwai.opensdk.phonelogin.pwfree.base.BasePWFree;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetTokenListener;
import com.kwai.opensdk.phonelogin.pwfree.base.PWAuthInfo;
import com.kwai.opensdk.view.BlackTagPhoneBindView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhonePWFreeLoginManager extends BasePhoneLoginManager {

    private static final String TAG = "PhonePWFreeManager";
    /**
     * Null until init finds a matching, configured operator. release() releases the operator but
     * keeps the reference, so support() still returns true afterwards.
     */
    private BasePWFree mPWFreeOperator;

    /**
     * Shared failure path: it hides the loading view, shows the error tip, then logs the
     * final-result event with the error code as "result". mobile_login_type is "1" only for
     * BLACK_TAG and "0" for any other login type. The operator key is omitted when type is null.
     */
    private void getTokenFailed(PWFreeType type, int errorCode, String msg, KwaiLoginType loginType) {
        dismissLoadingView();
        showErrorTip(errorCode, msg);
        HashMap<String, String> params = new HashMap<String, String>();
        if (type != null) {
            params.put("operator", type.getValue() + "");
        }
        params.put("result", "" + errorCode);
        params.put("errorMsg", msg);

        // 拼接黑标异常参数
        params.put("mobile_login_type", loginType == KwaiLoginType.BLACK_TAG ? "1" : "0");

        Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", params);
    }

    /**
     * Results come back only through listener. -10015 means init chose no operator, and -10016
     * means the user refused the permission; both pass a null type. The operator's getPhoneInfo is
     * always started on AsyncTask's executor, not on the calling thread.
     */
    public void getPhoneNum(final GetPhoneListener listener) {
        if (!support()) {
            if (listener != null) {
                listener.onError(null, 0, -10015, "");
            }
            return;
        }

        if (PermissionUtil.checkPermission(mActivity, Manifest.permission.READ_PHONE_STATE)) {
            // 已经允许获取手机状态权限
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    mPWFreeOperator.getPhoneInfo(listener);
                }
            });
        } else {
            // 尚未允许获取手机状态权限，弹出运营商弹窗，先拿取权限
            PhoneStateRequestActivity.startActivity(mActivity, new PhoneStateRequestActivity.PhoneStateRequestListener() {
                @Override
                public void onGrant() {
                    // 允许获取手机状态权限，开始执行获取免密号码操作
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            mPWFreeOperator.getPhoneInfo(listener);
                        }
                    });
                }

                @Override
                public void onReject() {
                    // 拒绝获取手机状态权限，直接通知 onError
                    if (listener != null) {
                        listener.onError(null, 0, -10016, "please set read phone state permission");
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pw free had no others to do right now.
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // With no detected operator, mPWFreeOperator stays null, so support() is false and
        // getPhoneNum fails with -10015.
        PWFreeType currentOperator = SystemUtil.getChineseOperator(activity);
        if (currentOperator == null) {
            com.kwai.opensdk.allin.internal.log.Log.d(TAG, " getChineseOperator is null");
            return;
        }
        com.kwai.opensdk.allin.internal.log.Log.d(TAG, " getChineseOperator is " + currentOperator);
        PWFreeType[] operators = CommonConfigManager.getPWFreeOperators();
        Map<PWFreeType, PWFreeParam> paramMap = CommonConfigManager.getPWFreeParams();
        if (operators != null && null != paramMap) {
            // Only the first configured entry equal to the current operator is considered, and the
            // break ends the loop whether or not that entry has parameters. For example, operators
            // [CMCC, CTCC] on a CTCC SIM with no CTCC key in paramMap leave no operator.
            for (PWFreeType operator : operators) {
                if (operator.equals(currentOperator)) {
                    if (paramMap.containsKey(operator)) {
                        com.kwai.opensdk.allin.internal.log.Log.d(TAG, " paramMap container " + operator);
                        switch (operator) {
                            case CMCC:
                                mPWFreeOperator = new CMCCPWFree();
                                break;
                            case CUCC:
                                mPWFreeOperator = new CUCCPWFree();
                                break;
                            case CTCC:
                                mPWFreeOperator = new CTCCPWFree();
                                break;
                            // Any other PWFreeType leaves the field unset, so no init call is
                            // made.
                            default:
                                break;
                        }
                        if (mPWFreeOperator != null) {
                            // The operator keeps this PWFreeParam; its passport app id is read
                            // back later for the server exchange.
                            mPWFreeOperator.init(activity, paramMap.get(operator));
                        }
                    }
                    break;
                }
            }
        }

    }

    /**
     * 通过运营商免密 token 换取授权码并展示授权页
     * @param requestCode
     * @param scope
     * @param listener
     */
    public void gotoKwaiLogin(final int requestCode, final String scope, final PhoneLoginListener listener) {
        // The base class records requestCode and listener before the loading view appears. Each
        // failure branch dismisses loading; the success branch makes no dismiss call here and
        // hands off to showAuthWebView.
        super.gotoLogin(requestCode, listener);
        showLoadingView();

        // mPWFreeOperator is used without a support() check, so init must have selected an
        // operator before this method is called.
        mPWFreeOperator.getToken(new GetTokenListener() {
            @Override
            public void onError(final PWFreeType type, int errorCode, String msg) {
                getTokenFailed(type, errorCode, msg, KwaiLoginType.PHONE);
            }

            @Override
            public void onSuccess(final PWFreeType type, final PWAuthInfo pwAuthInfo) {
                // GameTokenManager.phoneQuickLogin returns the auth code synchronously, so the
                // exchange runs on AsyncTask's executor rather than on the token callback's
                // thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String authCode = GameTokenManager.phoneQuickLogin(mActivity, pwAuthInfo, mPWFreeOperator.getParam().getPassportAPPID(), type);
                        // A null or empty auth code is treated as a timeout: result -10002 is
                        // logged with mobile_login_type "0".
                        if (TextUtils.isEmpty(authCode)) {
                            dismissLoadingView();
                            showErrorTip(-10002, "");
                            HashMap<String, String> params = new HashMap<String, String>();
                            if (type != null) {
                                params.put("operator", type.getValue() + "");
                            }
                            params.put("result", "-10002");
                            params.put("errorMsg", "http request time out");

                            // 拼接黑标异常参数
                            params.put("mobile_login_type", "0");
                            Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", params);
                        } else {
                            // On success the authorization page opens with the exchanged code, and
                            // result "1" is logged.
                            showAuthWebView(requestCode, scope, authCode);
                            HashMap<String, String> params = new HashMap<String, String>();
                            if (type != null) {
                                params.put("operator", type.getValue() + "");
                            }
                            params.put("result", "1");

                            // 拼接黑标异常参数
                            params.put("mobile_login_type", "0");
                            Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", params);
                        }
                    }
                });
            }
        });

    }

    /**
     * 强制黑标登录
     * @param requestCode
     * @param scope
     * @param listener
     */
    public void gotoBlackTagLogin(final int requestCode, final String scope, final PhoneLoginListener listener) {
        // Same token step as gotoKwaiLogin, but the token and access code go to
        // BlackTagLoginModel, and the reply arrives through KwaiHttp subscriber callbacks instead
        // of a background task.
        super.gotoLogin(requestCode, listener);
        showLoadingView();

        mPWFreeOperator.getToken(new GetTokenListener() {
            @Override
            public void onError(final PWFreeType type, int errorCode, String msg) {
                getTokenFailed(type, errorCode, msg, KwaiLoginType.BLACK_TAG);
            }

            @Override
            public void onSuccess(final PWFreeType type, final PWAuthInfo pwAuthInfo) {
                String appId = mPWFreeOperator.getParam().getPassportAPPID();

                BlackTagLoginModel.getInstance().phoneQuickLogin(
                        appId, type.getValue(), pwAuthInfo.getToken(), pwAuthInfo.getAccessCode())
                        .subscribe(new KwaiHttp.KwaiHttpSubscriber<BlackTagPhoneQuickLoginResult>() {
                            @Override
                            public void onFailure(Exception ex) {
                                // Any request exception is reported as a -10002 timeout with
                                // mobile_login_type "1".
                                dismissLoadingView();
                                showErrorTip(-10002, "");

                                HashMap<String, String> params = new HashMap<String, String>();
                                if (type != null) {
                                    params.put("operator", type.getValue() + "");
                                }
                                params.put("result", "-10002");
                                params.put("errorMsg", "http request time out");
                                params.put("mobile_login_type", "1");
                                Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", params);
                            }

                            @Override
                            public void onResponse(BlackTagPhoneQuickLoginResult result) {
                                dismissLoadingView();
                                // If isSuccess() is false, an error tip is shown and the failure
                                // result is logged.
                                if (result.isSuccess()) {
                                    // An empty JSON body skips token storage and frame
                                    // notification, yet result "1" is still logged below.
                                    String json = result.getJson();
                                    if (!TextUtils.isEmpty(json)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(json);
                                            // 黑标账户信息存储
                                            String serviceToken = jsonObject.optString(ConfigTask.getPassportSID() + "_st");
                                            BlackTagLoginModel.getInstance().setServiceToken(serviceToken);
                                            String oauthToken = jsonObject.optString(ConfigTask.getPassportSID() + ".at");
                                            BlackTagLoginModel.getInstance().setOauthToken(oauthToken);

                                            BlackTagLoginToken token = new BlackTagLoginToken();
                                            token.setOauthToken(oauthToken);
                                            token.setServiceToken(serviceToken);
                                            token.setPassToken(result.getPassToken());
                                            token.setUserId(result.getUserId());
                                            // The cached token combines both JSON tokens with the
                                            // pass token and user id taken from the result object.
                                            KwaiUserDispatcher.getInstance().cacheBlackTagToken(token);

                                            // 交给当前顶层页面处理黑标登录结果
                                            FrameView frameView = FrameViewContainer.getCurrent().getTopFrame();
                                            Intent data = new Intent();
                                            data.putExtra("SERVICE_TOKEN", serviceToken);
                                            data.putExtra("LOGIN_TYPE", KwaiLoginType.BLACK_TAG);

                                            if (frameView != null) {
                                                // Login and bind views take the result in place
                                                // through onActivityResult with request code 1000.
                                                // Any other top frame gets the same request code and
                                                // result set on it and is then finished. A null top
                                                // frame receives nothing.
                                                if ((frameView instanceof KwaiLoginView)
                                                        || (frameView instanceof KwaiBindView)
                                                        || (frameView instanceof BlackTagPhoneBindView)) {
                                                    frameView.onActivityResult(1000, Activity.RESULT_OK, data);
                                                } else {
                                                    frameView.setRequest(1000);
                                                    frameView.setResult(Activity.RESULT_OK, data);
                                                    frameView.finish();
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Parse or dispatch failures are only logged; the
                                            // success event below is still sent.
                                            Flog.e(TAG, Log.getStackTraceString(e));
                                        }
                                    }

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    if (type != null) {
                                        params.put("operator", type.getValue() + "");
                                    }
                                    params.put("result", "1");
                                    params.put("mobile_login_type", "1");
                                    Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", params);
                                } else {
                                    // A non-success response goes through the shared failure path
                                    // with -10002 and an empty message.
                                    getTokenFailed(type, -10002, "", KwaiLoginType.BLACK_TAG);
                                }
                            }
                        });
            }
        });
    }

    /**
     * True once init has chosen an operator; nothing in this class resets it.
     */
    public boolean support() {
        return mPWFreeOperator != null;
    }

    @Override
    public void release() {
        if (support()) {
            // The operator is released before the base class releases its own state.
            mPWFreeOperator.release();
        }
        super.release();
    }
}
