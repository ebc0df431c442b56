/*
 * Handles the result of one fingerprint request. onSuccess accepts the returned egid only if it
 * starts with "DFP" and is exactly EGID_LENGTH characters long. An accepted egid is passed to
 * OutIdStore, persisted through ConfigStore, SdCardStore and PackageInspector, and may trigger an
 * event report and a timing report. Errors are forwarded to OutIdStore only when requestType is 1;
 * other request types just log them. The timing session is cleared when onSuccess finishes, so one
 * callback sends at most one timing report.
 */
package com.kuaishou.dfp.collector;

import android.content.Context;
import android.os.Build;

import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.CollectSession;
import com.kuaishou.dfp.core.ConfigGate;
import com.kuaishou.dfp.core.ConfigStore;
import com.kuaishou.dfp.core.Logger;

import org.json.JSONObject;

public class DfpCallback implements DfpResultListener {

    /**
     * Required egid length: "DFP" plus 61 more characters passes, while a 63-character value falls
     * into the "Error Format" branch.
     */
    public static final int EGID_LENGTH = 64;

    private String egid;
    private Context context;
    /**
     * Selects the reporting paths: 1 enables OutIdStore errors and timing reports, and both 1 and
     * 9 skip the 900100 event.
     */
    private int requestType = 0;
    /**
     * When true, a successful result clears the persisted reset flag through PackageInspector.
     */
    private boolean resetFlag;
    /**
     * Supplies start/end times and metrics for reportTiming; set to null after each onSuccess.
     */
    private CollectSession timing;

    @Override
    public void onSuccess(JSONObject jsObject) {
        try {
            // A missing "egid" key yields "", which fails the prefix and length test below.
            egid = jsObject.optString("egid", "");

            if (egid != null && egid.startsWith("DFP") && egid.length() == EGID_LENGTH) {
                Logger.log("DfpCallBackImpl success " + egid);
                // Resets the shared failure counter kept in CodecUtil once a valid result arrives.
                CodecUtil.failureCount = 0;
                OutIdStore.getInstance(context).onDfpReady(egid);
                PackageInspector localStorage = new PackageInspector(context);
                if (resetFlag) {
                    localStorage.setResetFlag(false);
                }
                // For example, requestType 0 sends the event with field "3" = "0", while types 1
                // and 9 send nothing.
                if (requestType != 1 && requestType != 9) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("0", "10");
                        boolean availNet = CodecUtil.isNetworkAvailable(context);
                        json.put("net", Boolean.toString(availNet));
                        String tabInfo = CacheHolder.getInstance().getTabInfo();
                        json.put("1", tabInfo);
                        int retryCount = 20;
                        json.put("2", Integer.toString(retryCount));
                        json.put("3", Integer.toString(requestType));
                        ConfigGate.reportEvent(context, DfpConstants.EVENT_CODE_900100, json.toString());
                    } catch (Throwable th) {
                    }
                }
                // Errors while building or sending the event are swallowed by the inner catch, so
                // these persistence steps still run.
                ConfigStore configGate = new ConfigStore(context);
                configGate.setDfpSuccess(true);
                SdCardStore sd = SdCardStore.getInstance(context);
                String mCode = CodecUtil.getMCode(context);
                // Stores the egid together with the current m-code; getEgidCacheState later
                // compares that code to detect a change.
                sd.saveEgid(egid, mCode);
                String tabInfo = CodecUtil.getTabInfo(context);
                localStorage.saveTabInfo(tabInfo);
                reportTiming();
            } else {
                Logger.log("Error Format");
                if (requestType == 1) {
                    OutIdStore.getInstance(context).setError(-1, "Error Format");
                }
            }
        } catch (Throwable th2) {
            // Any exception on the success path becomes error -2, but only for requestType 1.
            if (requestType == 1) {
                OutIdStore.getInstance(context).setError(-2, "Access Exception");
            }
        } finally {
            // Runs on every outcome, so a later call finds no session and skips reportTiming.
            timing = null;
        }
    }

    public DfpCallback(Context context, boolean resetFlag, CollectSession timeSetting, int requestType) {
        this.context = context;
        this.resetFlag = resetFlag;
        this.timing = timeSetting;
        this.requestType = requestType;
    }

    private void reportTiming() {
        try {
            // Timing is sent only for requestType 1 and only while a session is still attached.
            if (null != this.timing && this.requestType == 1) {
                long currentTime = System.currentTimeMillis();
                JSONObject jsObj = new JSONObject();
                String netType = String.valueOf(ConfigGate.getNetworkType(this.context));
                jsObj.put("net", netType);
                jsObj.put("0", "1");
                // Field "3" is the request span and field "8" is the time from start to now; start
                // 1000, end 1500, now 2200 give 500 and 1200.
                jsObj.put("3", this.timing.endTime - this.timing.startTime);
                jsObj.put("4", this.timing.metricFour);
                jsObj.put("5", this.timing.metricFive);
                jsObj.put("6", this.timing.metricSix);
                jsObj.put("7", this.timing.metricSeven);
                jsObj.put("8", currentTime - this.timing.startTime);
                jsObj.put("10", this.timing.metricTen);
                jsObj.put("11", this.timing.metricEleven);
                jsObj.put("12", this.timing.metricTwelve);
                // "0" below API level 29, "1" from 29 up.
                String valueStr = Build.VERSION.SDK_INT < 29 ? "0" : "1";
                jsObj.put("13", valueStr);
                ConfigGate.sendTimingReport(this.context, jsObj.toString());
            }
        } catch (Throwable th) {
            Logger.logThrowable(th);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        try {
            Logger.log("DFPCallBackImpl Request Failed " + msg);

            // Other request types only log the failure.
            if (this.requestType != 1) {
                return;
            }
            OutIdStore.getInstance(this.context).setError(code, msg);
        } catch (Throwable th) {
            Logger.logThrowable(th);
        }
    }
}
