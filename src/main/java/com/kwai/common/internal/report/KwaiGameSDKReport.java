/*
 * Builds analytics events from a key and string parameters and hands them to Report, and keeps the
 * last crash callback in shared preferences so it can be sent on a later run. It extends SDKReport
 * with static methods of the same signatures, which hide rather than override them, so the class
 * named at the call site decides which version runs. This version reads scenes from
 * GameEnvConfig's Kanas agent, logs through KwaiSDKlog and does not fill an empty traceId.
 * onBuglyCallBack stores the record and reportLashCrash later sends and clears it.
 */
package com.kwai.common.internal.report;

import android.os.Bundle;

import com.kwai.common.AppForegroundStatusManager;
import com.kwai.common.GameEnvConfig;
import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.report.model.Report;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NoneUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiGameSDKReport extends SDKReport{
    public static final String ALLIN_SDK_EXPAND_SCOPES = "allin_sdk_expand_scopes"; // 拓展scope
    public static final String ALLIN_SDK_QUICK_LOGIN = "allin_sdk_quick_login"; // 一键登录

    public static void report(String key, Map<String, String> params) {
        report(key, params, null);
    }

    public static void reportCustom(String key, String detail) {
        LogData reportData = LogData.createCustomBuilder(key, detail).build();
        Report.report(reportData);
    }

    public static void onBuglyCallBack(String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            // Defaults to foreground when the status lookup throws, so a failed check is recorded
            // as 1.
            int isForeground = 1;
            try {
                isForeground = AppForegroundStatusManager.getInstance().isAppForground() ? 1 : 0;
            } catch (Exception e) {

            }
            json.put("is_foreground", isForeground);
            json.put("scenes", (GameEnvConfig.getKanasAgent().getScenes() == null) ? "" : GameEnvConfig.getKanasAgent().getScenes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KwaiSDKlog.d("crash", json.toString());
        DataUtil.saveSPValue(BUGLY_CRASH_CALLBACK, json.toString());
    }

    public static void reportLashCrash() {
        String callBackValue = DataUtil.getSPValue(BUGLY_CRASH_CALLBACK);
        if (NoneUtil.isValidString(callBackValue)) {
            Map<String, String> params = new HashMap<>();
            try {
                // If the stored text is not valid JSON, nothing is put and the crash event is
                // still sent with an empty parameter map.
                JSONObject jsonObject = new JSONObject(callBackValue);
                params.put("is_foreground", "" + jsonObject.optInt("is_foreground", 0));
                params.put("scenes", jsonObject.optString("scenes"));
                params.put("type", jsonObject.optString("type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            report(ALLIN_SDK_CRASH_INFO, params);
            // Clearing happens after the report is handed off, so the stored crash goes out on
            // this call and the next call finds an empty value.
            DataUtil.saveSPValue(BUGLY_CRASH_CALLBACK, "");
        }
    }

    public static void report(String key, Map<String, String> params, String detail) {
        Bundle bundle = new Bundle();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // String.valueOf turns a null key or value into the text null rather than failing.
                bundle.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        LogData.TaskBuilder taskBuilder = LogData.createTaskBuilder()
                .action(key)
                .params(bundle)
                .realTime(true)
                .sessionId("sessionId" + System.currentTimeMillis())
                .status(0x07)
                .operationType(0x1)
                .type(0x01);
        if (NoneUtil.isValidString(detail)) {
            taskBuilder.detail(detail);
        }
        LogData reportData = taskBuilder.build();

        Report.report(reportData);
    }
}
