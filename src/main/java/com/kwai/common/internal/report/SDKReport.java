/*
 * Holds the event keys used across the SDK and sends events through three channels: analytics
 * tasks built with LogData and passed to Report, a direct JSON POST of purchase data over OkHttp,
 * and call-cost rows inserted through MonitorHelper. onBuglyCallBack saves crash callbacks with
 * DataUtil under BUGLY_CRASH_CALLBACK. reportLashCrash turns a saved record into an
 * ALLIN_SDK_CRASH_INFO event, so it only has an effect after a record was saved. All methods are
 * static and the class itself keeps no state.
 */
package com.kwai.common.internal.report;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.AppForegroundStatusManager;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.monitor.MonitorHelper;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.model.Report;
import com.kwai.common.pay.TraceIdManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.opensdk.MultiGame;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKReport {
    public static final String ALLIN_SDK_INIT = "allin_sdk_init"; // 初始化
    public static final String ALLIN_SDK_LINK = "allin_sdk_link"; // 跳转
    public static final String ALLIN_SDK_PAY = "allin_sdk_pay"; // 支付
    public static final String ALLIN_SDK_PAY_START = "allin_sdk_pay_start"; // 启动支付
    public static final String ALLIN_SDK_PAY_FAIL = "allin_sdk_pay_fail"; // 支付失败
    public static final String ALLIN_SDK_UPLOAD_DEVICEID = "allin_sdk_deviceid"; //上报deviceid
    public static final String ALLIN_SDK_LOGOUT = "allin_sdk_logout"; // 登出
    public static final String ALLIN_SDK_CDN_DOWNLOAD = "allin_sdk_cdn_download"; // CDN下载
    public static final String ALLIN_SDK_GAME_CALL_PAY_FUNC = "game_call_allin_pay_func"; // 游戏调用sdk支付函数
    public static final String ALLIN_SDK_PREPARE_PAY_RESULT = "allin_sdk_prepare_pay_result"; //准备支付 返回
    public static final String ALLIN_SDK_GAME_DETAIL = "allin_sdk_game_detail"; //游戏详情
    public static final String ALLIN_SDK_CRASH_INFO = "allin_sdk_crash_info"; //bugly崩溃回调信息上报

    public static final String ALLIN_SDK_LOGIN = "allin_sdk_login"; // 登录
    public static final String ALLIN_SDK_LAUNCH = "allin_sdk_launch"; // 打开游戏
    public static final String ALLIN_SDK_SWITCHACCOUNT = "allin_sdk_switchaccount"; // 切换帐号
    public static final String ALLIN_ANTI_ADDICTION = "allin_sdk_antiaddict"; // 防沉迷
    public static final String ALLIN_REALNAME_REGISTER = "allin_sdk_realname"; // 实名注册
    public static final String ALLIN_SDK_VOIP_ENTER = "allin_sdk_voip_enter"; // 进入语音
    public static final String ALLIN_SDK_VOIP_ENTER_CALL = "allin_sdk_voip_enter_call"; // 进入语音 callback
    public static final String ALLIN_SDK_VOIP_EXIT = "allin_sdk_voip_exit"; // 退出语音
    public static final String ALLIN_SDK_BIND = "allin_sdk_bind"; // 绑定
    public static final String ALLIN_SDK_CLICK_LOGIN = "allin_sdk_click_login"; // 点击登录上报
    public static final String ALLIN_SDK_FILE_UPLOAD = "allin_sdk_file_upload"; // 上传文件
    public static final String ALLIN_SDK_SECURITY = "allin_sdk_security"; // 安全检测
    /**
     * Shared-preferences key under which the pending crash record is stored; the subclass uses it
     * too.
     */
    public static final String BUGLY_CRASH_CALLBACK = "BUGLY_CRASH_CALLBACK";


    /**
     * Sends the event with no detail text; see the three-argument report.
     */
    public static void report(String key, Map<String, String> params) {
        report(key, params, null);

    }

    /**
     * Builds the event with LogData's custom builder from only a key and detail string, so none of
     * the task fields set in report are applied.
     */
    public static void reportCustom(String key, String detail) {
        LogData reportData = LogData.createCustomBuilder(key, detail).build();
        Report.report(reportData);
    }


    public static void onBuglyCallBack(String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            // Defaults to 1 when the foreground lookup throws.
            int isForeground = 1;
            try {
                isForeground = AppForegroundStatusManager.getInstance().isAppForground() ? 1 : 0;
            } catch (Exception e) {

            }
            json.put("is_foreground", isForeground);
            // A null scenes value is stored as an empty string so the saved JSON still has the
            // field.
            json.put("scenes", (CommonConfig.getInstance().getKanasAgent().getScenes() == null) ? "" : CommonConfig.getInstance().getKanasAgent().getScenes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Flog.d("crash", json.toString());
        // The record is stored, not sent, and it overwrites any earlier unsent record;
        // reportLashCrash picks it up later.
        DataUtil.saveSPValue(BUGLY_CRASH_CALLBACK, json.toString());
    }

    public static void reportLashCrash() {
        String callBackValue = DataUtil.getSPValue(BUGLY_CRASH_CALLBACK);
        if (NoneUtil.isValidString(callBackValue)) {
            Map<String, String> params = new HashMap<>();
            try {
                // A malformed stored record leaves params empty, yet the crash event is still sent
                // and the record cleared.
                JSONObject jsonObject = new JSONObject(callBackValue);
                params.put("is_foreground", "" + jsonObject.optInt("is_foreground", 0));
                params.put("scenes", jsonObject.optString("scenes"));
                params.put("type", jsonObject.optString("type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            report(ALLIN_SDK_CRASH_INFO, params);
            DataUtil.saveSPValue(BUGLY_CRASH_CALLBACK, "");
        }
    }

    public static void report(String key, Map<String, String> params, String detail) {
        Bundle bundle = new Bundle();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String k = String.valueOf(entry.getKey());
                String v = String.valueOf(entry.getValue());
                // an empty trace id is filled with the current one
                if ("traceId".equals(k) && TextUtils.isEmpty(v)) {
                    v = TraceIdManager.getInstance().getTraceId();
                }
                bundle.putString(k, v);
            }
        }
        // Each event gets a session id made of the prefix and the current time in milliseconds, so
        // two events in the same millisecond share one; the task is marked real time.
        LogData.TaskBuilder taskBuilder = LogData.createTaskBuilder()
                .action(key)
                .params(bundle)
                .realTime(true)
                .sessionId("sessionId" + System.currentTimeMillis())
                .status(0x07)
                .operationType(0x1)
                .type(0x01);
        // Detail is attached only when NoneUtil.isValidString accepts it.
        if (NoneUtil.isValidString(detail)) {
            taskBuilder.detail(detail);
        }
        LogData reportData = taskBuilder.build();

        Report.report(reportData);
    }

    public static void reportPayBehavior(int amount, String currency) {
        // Sends nothing unless the config allows identifier collection and an IMEI is available,
        // since the IMEI is part of the payload.
        if (!CommonConfigManager.needIdentifierCollection())
            return;
        if (TextUtils.isEmpty(DataUtil.getIMEI()))
            return;
        Flog.v("SDKReport", "reportPayBehavior");
        JSONObject json = new JSONObject();
        try {
            String gameId = KwaiUserDispatcher.getInstance().getGameId();
            // Inside a parasitic game its id replaces the one from KwaiUserDispatcher.
            if (MultiGame.getInstance().isInParasiticGame()) {
                gameId = MultiGame.getInstance().getCurrentParasiticGameId();
            }
            json.put("purchase_amount", amount);
            // Concatenating an empty string stores a null currency as the text null.
            json.put("purchase_currency", currency + "");
            json.put("game_id", gameId);
            json.put("imei", DataUtil.getIMEI());
        } catch (JSONException e) {
            Flog.d("pay_report", "params error");
            // If building the JSON fails, nothing is posted.
            return;
        }

        // This is OkHttp's RequestBody, not the class of the same name in the net.base package.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                json.toString());
        Request.Builder builder = OkHttpManager.getDefaultRequestBuild().post(requestBody);
        // The app_id query value always comes from getCurrentParasiticAppId, even when the game id
        // came from KwaiUserDispatcher, and it is appended without URL encoding.
        builder.url(KwaiGameConstant.getPayReport() + "?app_id=" + MultiGame.getInstance().getCurrentParasiticAppId());
        OkHttpClient client = OkHttpManager.getOkHttpClient(null);
        // The call is asynchronous; both callbacks run on an OkHttp thread and only log the
        // outcome, so the caller never learns whether the post succeeded.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Flog.d("pay_report", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String respStr = "";
                if (response.isSuccessful()) {
                    // Reading the body as a string consumes it; for a non-2xx response only the
                    // response's summary text is logged.
                    respStr = response.body().string();
                } else {
                    respStr = response.toString();
                }
                Flog.d("pay_report", respStr);
            }
        });
    }

    /**
     * Records a URL call with its error code into the monitor store, with cost fixed at 0.
     */
    public static void reportUrlCost(String cmd, int errorCode) {
        String cmdEncode = "";
        try {
            // Any encoding failure, including a null cmd, returns without recording anything.
            cmdEncode = URLEncoder.encode(cmd, "UTF-8");
        } catch (Exception e) {
            return;
        }
        ContentValues cv = new ContentValues();
        // call_id and clientTimestamp come from separate clock reads, so they can differ by a
        // millisecond.
        cv.put("call_id", System.currentTimeMillis());
        cv.put("clientTimestamp", System.currentTimeMillis());
        cv.put("cmd", cmdEncode);
        cv.put("errorCode", errorCode);
        cv.put("cost", 0);
        MonitorHelper.insert(cv);
    }
}
