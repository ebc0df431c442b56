/*
 * Builds maps of analytics parameters and reports them under event-name strings, mostly through
 * SDKReport.report. A traceId entry from TraceIdManager is attached so the events of one login or
 * pay flow can be grouped. The login-click methods and logPayFuncCall ask TraceIdManager to
 * generate a new login or pay trace id. The other login and pay methods ask it for the current
 * one, so their events share an id only when the generate call ran earlier in that flow.
 * logLoginShowOrClick and logPayEvent instead pass the event to
 * CommonConfigManager.onStatisticsEvent with a relation tag and echo it to verbose logcat. Several
 * methods write traceId into the map the caller passed, so callers see that key added.
 */
package com.kwai.common.internal.report;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.report.model.StaticsRelation;
import com.kwai.common.pay.TraceIdManager;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.user.UserType;

import java.util.HashMap;
import java.util.Map;

public class Statics {

    private static final String TRACE_ID = "traceId";

    /**
     * Logcat tag for the verbose output written by logLoginShowOrClick and logPayEvent.
     */
    private static final String TAG = "OpenSDKStatics";
    /**
     * 网络错误
     */
    public static final int CODE_NETWORK_ERROR = 101;

    /**
     * SDK 内部错误
     */
    public static final int CODE_SDK_INNER_ERROR = 102;

    /**
     * 未登录
     */
    public static final int CODE_UN_LOGIN_ERROR = 103;


    // ======= start 新注册流程相关 start =======

    // 显示登录view
    public static final String ALLIN_SDK_LOGIN_VIEW_SHOW_V2 = "allin_sdk_login_view_show_v2";
    // 显示登录弹窗
    public static final String ALLIN_SDK_LOGIN_POPUP_SHOW = "allin_sdk_login_popup_show";
    // 点击登录弹窗的取消
    public static final String ALLIN_SDK_LOGIN_POPUP_CANCEL_CLICK = "allin_sdk_login_popup_cancel_click";

    // 显示游客登录弹窗
    public static final String ALLIN_SDK_TOURIST_VIEW_SHOW = "allin_sdk_tourist_account_dialog_show";

    // 游客登录弹窗的保存点击
    public static final String ALLIN_SDK_TOURIST_ACCOUNT_SAVE_SUCCESS = "allin_sdk_tourist_account_dialog_save";

    // 游客登录弹窗的登录点击
    public static final String ALLIN_SDK_TOURIST_LOGIN_CLICK = "allin_sdk_tourist_account_dialog_signin";

    // 游客登录结果
    public static final String ALLIN_SDK_TOURIST_LOGIN_RESULT = "allin_sdk_tourist_account_signin_result";

    // 快手快速登录按钮点击
    public static final String ALLIN_SDK_KWAI_QUICK_LOGIN_CLICK = "allin_sdk_kwai_quick_login_click";

    // 快手快速登录点击授权结果
    public static final String ALLIN_SDK_KWAI_QUICK_LOGIN_AUTH_CLICK_RESULT = "allin_sdk_kwai_quick_login_auth_click_result";

    // 快手授权H5页面打开
    public static final String ALLIN_SDK_KWAI_AUTHORIZATION_H5_PAGE_SHOW = "allin_sdk_kwai_authorization_h5_page_show";

    // 快手授权H5页面显示结果
    public static final String ALLIN_SDK_KWAI_AUTHORIZATION_H5_PAGE_SHOW_RESULT = "allin_sdk_kwai_authorization_h5_page_show_result";


    // 快手授权H5页面点击关闭按钮
    public static final String ALLIN_SDK_KWAI_AUTHORIZATION_H5_CLOSE_CLICK = "allin_sdk_kwai_authorization_h5_close_click";

    // 快手授权H5页面授权成功
    public static final String ALLIN_SDK_KWAI_AUTHORIZATION_H5_AUTH_SUCCESS = "allin_sdk_kwai_authorization_h5_auth_success";

    // 快手授权页面打开
    public static final String ALLIN_SDK_KWAI_AUTHORIZATION_PAGE_SHOW = "allin_sdk_kwai_authorization_page_show";

    // 快手多用户账号页面显示
    public static final String ALLIN_SDK_KWAI_MULTI_USER_PAGE_SHOW = "allin_sdk_kwai_multi_user_page_show";

    // 快手多用户账号页面item点击
    public static final String ALLIN_SDK_KWAI_MULTI_USER_PAGE_ITEM_CLICK = "allin_sdk_kwai_multi_user_page_item_click";

    // 快手多用户账号页面关闭按钮点击
    public static final String ALLIN_SDK_KWAI_MULTI_USER_PAGE_CLOSE_CLICK = "allin_sdk_kwai_multi_user_page_close_click";

    // 手机号快速登录按钮点击
    public static final String ALLIN_SDK_MOBILE_NUMBER_QUICK_LOGIN_CLICK = "allin_sdk_mobile_number_quick_login_click";

    // 获取手机号结果
    public static final String ALLIN_SDK_MOBILE_QUICK_LOGIN_GET_NUMBER_RESULT = "allin_sdk_mobile_quick_login_get_number_result";

    // 运营商结果
    public static final String ALLIN_SDK_MOBILE_QUICK_LOGIN_OPERATOR_RESULT = "allin_sdk_mobile_quick_login_operator_result";

    // 手机号快速登录最终结果
    public static final String ALLIN_SDK_MOBILE_QUICK_LOGIN_FINAL_RESULT = "allin_sdk_mobile_quick_login_final_result";

    // 手机号登录按钮点击
    public static final String ALLIN_SDK_MOBILE_NUMBER_LOGIN_CLICK = "allin_sdk_mobile_number_login_click";

    // 手机号登录输入页面显示
    public static final String ALLIN_SDK_LOGIN_PHONE_NUMBER_INPUT_SHOW = "allin_sdk_login_phone_number_input_show";

    // 手机号登录输入页点击下一步
    public static final String ALLIN_SDK_MOBILE_NUMBER_LOGIN_NEXT_STEP_CLICK = "allin_sdk_mobile_number_login_next_step_click";

    // 手机号登录发送验证码结果
    public static final String ALLIN_SDK_MOBILE_NUMBER_SEND_CODE_RESULT = "allin_sdk_mobile_number_send_code_result";

    // 手机号登录验证结果
    public static final String ALLIN_SDK_MOBILE_NUMBER_VERIFY_CODE_RESULT = "allin_sdk_mobile_number_verify";

    // 微信登录按钮点击
    public static final String ALLIN_SDK_WECHAT_LOGIN_CLICK = "allin_sdk_wechat_login_click";

    // 游客登录按钮点击
    public static final String ALLIN_SDK_GUEST_LOGIN_CLICK = "allin_sdk_guest_login_click";

    // 游客登录-打开倒计时弹窗
    public static final String ALLIN_SDK_GUEST_LOGIN_COUNTDOWN_POPUP_SHOW = "allin_sdk_guest_login_countdown_popup_show";

    // 游客登录-倒计时弹窗-点击绑定账号
    public static final String ALLIN_SDK_GUEST_LOGIN_COUNTDOWN_POPUP_BIND_CLICK = "allin_sdk_guest_login_countdown_popup_bind_click";

    // 游客登录-倒计时弹窗-点击ok
    public static final String ALLIN_SDK_GUEST_LOGIN_COUNTDOWN_POPUP_OK_CLICK = "allin_sdk_guest_login_countdown_popup_ok_click";

    // 游客登录-1小时弹窗-弹出提示框
    public static final String ALLIN_SDK_GUEST_LOGIN_1_HOUR_POPUP_SHOW = "allin_sdk_guest_login_1_hour_popup_show";

    // 游客登录-1小时弹窗-点击绑定
    public static final String ALLIN_SDK_GUEST_LOGIN_1_HOUR_POPUP_BIND_CLICK = "allin_sdk_guest_login_1_hour_popup_bind_click";

    // 游客登录-1小时弹窗-点击ok
    public static final String ALLIN_SDK_GUEST_LOGIN_1_HOUR_POPUP_OK_CLICK = "allin_sdk_guest_login_1_hour_popup_ok_click";

    // 登录验证码输入页面显示
    public static final String ALLIN_SDK_ENTER_OTP_PAGE_SHOW = "allin_sdk_enter_OTP_page_show";

    // 登录验证码输入页面点击返回按钮
    public static final String ALLIN_SDK_ENTER_OTP_RETURN_CLICK = "allin_sdk_enter_OTP_return_click";

    // 登录验证码输入页面重新发送按钮
    public static final String ALLIN_SDK_RESEND_OTP_CLICK = "allin_sdk_resend_OTP_click";

    // 登录验证码输入页面点击登录
    public static final String ALLIN_SDK_ENTER_OTP_CLICK = "allin_sdk_enter_OTP_click";

    // 登录验证码输入页面点击取消
    public static final String ALLIN_SDK_LOGIN_ENTER_OTP_CANCEL_CLICK = "allin_sdk_login_enter_OTP_cancel_click";


    // 自动登录
    public static final String ALLIN_SDK_AUTO_LOGIN = "allin_sdk_auto_login";


    // opensdk隐私条款显示
    public static final String ALLIN_SDK_PRIVACY_POLICY_SHOW = "allin_sdk_privacy_policy_show";

    // opensdk隐私条款点击同意
    public static final String ALLIN_SDK_PRIVACY_POLICY_AGREE = "allin_sdk_privacy_policy_agree";

    // opensdk隐私条款点击不同意
    public static final String ALLIN_SDK_PRIVACY_POLICY_DISAGREE = "allin_sdk_privacy_policy_disagree";

    // opensdk隐私条款不同意2次确认弹窗显示
    public static final String ALLIN_SDK_PRIVACY_POLICY_RECONFIRMATION = "allin_sdk_privacy_policy_reconfirmation";

    // opensdk隐私条款二次确认弹窗点击同意
    public static final String ALLIN_SDK_PRIVACY_POLICY_RECONFIRMATION_AGREE = "allin_sdk_privacy_policy_reconfirmation_agree";

    // opensdk隐私条款二次确认弹窗点击不同意
    public static final String ALLIN_SDK_PRIVACY_POLICY_RECONFIRMATION_DISAGREE = "allin_sdk_privacy_policy_reconfirmation_disagree";

    // ======= end 新注册流程相关 end =======

    // ===================pay======================
    // 支付页面展示
    public static final String ALLIN_SDK_PAY_PAGE_SHOW = "allin_pay_page_show";
    // 点击支付
    public static final String ALLIN_SDK_PAY_BUTTON_CLICK = "allin_sdk_pay_button_click";
    // 支付方式页面展示
    public static final String ALLIN_SDK_PAY_MODE_SHOW = "allin_pay_mode_show";
    // 支付取消点击
    public static final String ALLIN_SDK_PAY_CANCEL_CLICK = "allin_sdk_pay_cancel_click";
    // ===============realName====================
    public static final String ALLIN_SDK_REALNAME_SHOW = "allin_sdk_realname_show";
    /**
     * Real-name verification events; the constant names drop the REALNAME word, but every value
     * keeps the allin_sdk_realname prefix.
     */
    public static final String ALLIN_SDK_SUBMIT_CLICK = "allin_sdk_realname_submit_click";
    public static final String ALLIN_SDK_SUBMIT_RESULT = "allin_sdk_realname_submit_result";
    public static final String ALLIN_SDK_REAL_NAME_CANCEL = "allin_sdk_realname_cancel";
    public static final String ALLIN_SDK_REALNAME = "allin_sdk_realname";

    /**
     * Adds the login trace id to the caller's own map rather than a copy, so the caller's map
     * keeps the traceId key afterwards. A null map is replaced by a new one, so the event is still
     * reported with at least traceId.
     */
    public static void logAllinLoginShowOrClickEvent(String eventId, Map<String, String> param) {
        if (param == null) {
            param = new HashMap<>();
        }
        // put overwrites any traceId the caller had already set, so the event always carries the
        // id TraceIdManager returns.
        param.put("traceId", TraceIdManager.getInstance().getLoginTraceId());
        SDKReport.report(eventId, param);
    }

    /**
     * Pay twin of logAllinLoginShowOrClickEvent: the current pay trace id goes into the caller's
     * map (a null map is replaced) and the event is reported directly, not through logPayEvent,
     * which routes back here through the platform listener.
     */
    public static void logAllinPayEvent(String eventId, Map<String, String> param) {
        if (param == null) {
            param = new HashMap<>();
        }
        param.put("traceId", TraceIdManager.getInstance().getPayTraceId());
        SDKReport.report(eventId, param);
    }

    /**
     * Reports under the fixed name allin_sdk_login. Both branches put the same login trace id; the
     * only difference is that a null or empty map is swapped for a fresh map. Either way the
     * report is never sent with a null map. A non-empty caller map is changed in place.
     */
    public static void logAllinLoginResult(Map<String, String> param) {
        if (param == null || param.size() <= 0) {
            param = new HashMap<>();
            param.put("traceId", TraceIdManager.getInstance().getLoginTraceId());
        } else {
            param.put("traceId", TraceIdManager.getInstance().getLoginTraceId());
        }
        SDKReport.report("allin_sdk_login", param);
    }

    /**
     * Adds no trace id and does no null check: the map, including null from the one-argument
     * overload, goes straight to SDKReport.report.
     */
    public static void logAllinLiveEvent(String eventId, HashMap<String, String> param) {
        SDKReport.report(eventId, param);
    }

    public static void logAllinLiveEvent(String eventId) {
        logAllinLiveEvent(eventId, null);
    }

    /**
     * Passes an empty map instead of null, so onStatisticsEvent always receives a map. The log
     * line for this call has no braced parameter part.
     */
    public static void logLoginShowOrClick(String action) {
        logLoginShowOrClick(action, new HashMap<String, String>());
    }

    /**
     * Starts a login trace: the id is freshly generated here rather than read. loginType 0 is the
     * code for this no-type path; logLoginClickWithType uses other codes under the same event
     * name. The capacity of 2 matches the two entries put.
     */
    public static void logLoginClickWithUI() {
        Map<String, String> param = new HashMap<>(2);
        param.put("traceId", TraceIdManager.getInstance().generateLoginTraceId());
        param.put("loginType", "0");
        SDKReport.report("allin_sdk_click_login", param);
    }

    /**
     * Maps the login type to the code reported under allin_sdk_click_login: PHONE gives 3, WEIXIN
     * 5, QQ 6, CHANNEL 1, and VISITOR and STAND_ALONE both give 2. A null type, or any constant
     * not listed, leaves loginType out, so the event carries only the new traceId.
     */
    public static void logLoginClickWithType(UserType.Login type) {
        Map<String, String> param = new HashMap<>(2);
        param.put("traceId", TraceIdManager.getInstance().generateLoginTraceId());
        // Switching on a null enum throws NullPointerException, so the guard keeps a null type
        // reportable.
        if (type != null) {
            switch (type) {
                case PHONE:
                    param.put("loginType", "3");
                    break;
                case WEIXIN:
                    param.put("loginType", "5");
                    break;
                case QQ:
                    param.put("loginType", "6");
                    break;
                case CHANNEL:
                    param.put("loginType", "1");
                    break;
                case VISITOR:
                case STAND_ALONE:
                    param.put("loginType", "2");
                    break;
                default:
                    break;
            }
        }
        SDKReport.report("allin_sdk_click_login", param);
    }

    /**
     * Adds no trace id and does not call SDKReport here. The event goes to
     * CommonConfigManager.onStatisticsEvent tagged RELATION_LOGIN, which keeps it apart from the
     * pay events sent with RELATION_PAY. The parameters are then echoed to logcat for debugging.
     */
    public static void logLoginShowOrClick(String action, Map<String, String> param) {
        CommonConfigManager.onStatisticsEvent(action, param,
                StaticsRelation.RELATION_LOGIN);
        // For a map {a=1, b=2} the text is "{key:a,value:1key:b,value:2}", with no separator
        // between entries and the order of HashMap iteration. A null or empty map leaves the
        // builder empty.
        StringBuilder stringBuilder = new StringBuilder();
        if (param != null && param.size() > 0) {
            stringBuilder.append("{");
            for (Map.Entry<String, String> entry : param.entrySet()) {
                stringBuilder.append("key:").append(entry.getKey()).append(",value:")
                        .append(entry.getValue());
            }
            stringBuilder.append("}");
        }
        // The message is built whether or not verbose logging is enabled, so large maps cost
        // string work on every call.
        Log.v(TAG,
                " logLoginShowOrClick "
                        + " action:"
                        + action
                        + " "
                        + stringBuilder);
    }

    /**
     * Reads the current pay trace id instead of generating one, so this event joins the trace
     * begun by logPayFuncCall. pay_model is always the literal client.
     */
    public static void logPayStart() {
        Map<String, String> param = new HashMap<>();
        param.put("pay_model", "client");
        param.put("traceId", TraceIdManager.getInstance().getPayTraceId());
        SDKReport.report("allin_sdk_pay_start", param);
    }

    /**
     * Same shape as logLoginShowOrClick, but tagged RELATION_PAY and typed to HashMap. The map is
     * forwarded unchanged, with no traceId added.
     */
    public static void logPayEvent(String action,
            HashMap<String, String> param) {
        // Hands the event on before logging, so the logcat line appears after onStatisticsEvent
        // returns.
        CommonConfigManager.onStatisticsEvent(action, param, StaticsRelation.RELATION_PAY);
        StringBuilder stringBuilder = new StringBuilder();
        if (param != null && param.size() > 0) {
            stringBuilder.append("{");
            for (Map.Entry<String, String> entry : param.entrySet()) {
                stringBuilder.append("key:").append(entry.getKey()).append(",value:")
                        .append(entry.getValue());
            }
            stringBuilder.append("}");
        }
        Log.v(TAG, " logPayEvent "
                + " action:"
                + action
                + " "
                + stringBuilder);
    }

    /**
     * Pay counterpart of logAllinLoginResult. It reports allin_sdk_pay with the current pay trace
     * id, replacing a null or empty map and changing a non-empty caller map in place.
     */
    public static void logPayResult(Map<String, String> params) {
        if (params == null || params.size() <= 0) {
            params = new HashMap<>();
            params.put("traceId", TraceIdManager.getInstance().getPayTraceId());
        } else {
            params.put("traceId", TraceIdManager.getInstance().getPayTraceId());
        }
        SDKReport.report("allin_sdk_pay", params);
    }

    /**
     * Every value is stored as a String. For example, (101, "", "A1") yields result "101",
     * errorMsg "network error" and outTradeNo "A1". A null orderNo becomes the text "null" because
     * of the string concatenation.
     */
    public static void logPreparePayResult(int resultCode, String msg, String orderNo) {
        Map<String, String> params = new HashMap<>();
        params.put("result", "" + resultCode);
        // errorMsg can still be null when msg is null and resultCode is not one of the three known
        // codes; HashMap accepts a null value.
        params.put("errorMsg", getErrorMsg(resultCode, msg));
        params.put("outTradeNo", "" + orderNo);
        params.put("traceId", TraceIdManager.getInstance().getPayTraceId());
        SDKReport.report("allin_sdk_prepare_pay_result", params);
    }

    /**
     * Generates a new pay trace id, so it must run before the pay events that read the current one
     * if they are to share its id. A null model sends only traceId.
     */
    public static void logPayFuncCall(PayModel model) {
        Map<String, String> params = new HashMap<>();
        params.put("traceId", TraceIdManager.getInstance().generatePayTraceId());
        if (model != null) {
            // A null or empty order or product id becomes "", so both keys are present with
            // non-null values whenever a model is given.
            String gameOrderNo = TextUtils.isEmpty(model.getOrderId()) ? "" : model.getOrderId();
            String productId = TextUtils.isEmpty(model.getProductId()) ? "" : model.getProductId();
            params.put("thirdPartyTradeNo", gameOrderNo);
            params.put("productId", productId);
        }
        SDKReport.report("game_call_allin_pay_func", params);
    }

    /**
     * Sets traceId to the empty string, overwriting any caller value, so privacy events carry no
     * login or pay trace id. A null map is replaced; otherwise the caller's map is changed in
     * place.
     */
    public static void privacyDialogEvent(String eventName,
            Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("traceId", "");
        SDKReport.report(eventName, params);
    }

    /**
     * Fills in fallback text only when msg is null or empty and the code is one of the three
     * constants. For example, (101, null) gives "network error", (101, "timeout") keeps "timeout",
     * and (500, null) returns null. Any non-empty msg is returned unchanged whatever the code.
     */
    private static String getErrorMsg(int resultCode, String msg) {
        if (resultCode == CODE_NETWORK_ERROR && TextUtils.isEmpty(msg)) {
            return "network error";
        }
        if (resultCode == CODE_SDK_INNER_ERROR && TextUtils.isEmpty(msg)) {
            return "sdk 内部错误";
        }
        if (resultCode == CODE_UN_LOGIN_ERROR && TextUtils.isEmpty(msg)) {
            return "未登录";
        }
        return msg;
    }
}
