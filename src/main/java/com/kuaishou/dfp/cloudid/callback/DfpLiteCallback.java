/*
 * Handles the server reply to a cloud did request. onSuccess first reports timings, then reads
 * "action": 2 means use the local id, 1 carries cloud_did and did_tag, which are validated and
 * handed to CloudIdManager, and any other value goes to onFailure. The CollectSession is dropped
 * after onSuccess, so timings are reported at most once per instance. onFailure records the error
 * and sends the hgid logs only in mode 1.
 */
package com.kuaishou.dfp.cloudid.callback;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.kuaishou.dfp.ResponseDidCallback;
import com.kuaishou.dfp.cloudid.CloudIdManager;
import com.kuaishou.dfp.cloudid.report.CloudIdEvent;
import com.kuaishou.dfp.collector.DfpResultListener;
import com.kuaishou.dfp.core.CollectSession;
import com.kuaishou.dfp.core.ConfigGate;
import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.Logger;

import org.json.JSONObject;

public class DfpLiteCallback implements DfpResultListener {
    private Context context;
    /**
     * Chooses the route for a valid did: fetchDid on the first request, callbackDid on later ones.
     */
    private boolean isFirstTime;
    private CollectSession timing;
    private boolean hasReported = false;
    /**
     * In mode 1 reportCost and onFailure act; in mode 3 a valid did on a later request also goes
     * to handleIdCorrect.
     */
    private int mode = 0;
    private ResponseDidCallback callback;

    private final static int ACTION_CLOUD_DID = 1;
    private final static int ACTION_USE_LOCAL = 2;
    public DfpLiteCallback(Context context, ResponseDidCallback callBackDid, boolean first, CollectSession timing, int mode){
        this.context = context;
        this.isFirstTime = first;
        this.timing = timing;
        this.mode = mode;
        this.callback = callBackDid;
    }
    @Override
    public void onSuccess(JSONObject resJson) {
        try {
            reportCost(System.currentTimeMillis());
            Logger.debug("DfpLiteCallBackImpl:" + resJson.toString());
            // optInt gives 0 when "action" is missing or not a number, so such replies reach the
            // last else and fail with code -1.
            int action = resJson.optInt("action");
            if(ACTION_USE_LOCAL == action){
                Logger.debug("Server told use local id!!");
                CloudIdManager.getInstance(context).fetchDid("", "");
                CloudIdManager.getInstance(context).setError(1, "");
            }else if(ACTION_CLOUD_DID == action){
                String did = resJson.optString("cloud_did", "");
                String didTag = resJson.optString("did_tag", "");
                // A badly formed did goes to onFailure with the whole reply as its message, so in
                // mode 1 it is logged as an EVENT_30 entry.
                if(CodecUtil.isValidDid(did, didTag)){
                    Logger.debug("success get hgid " + did + " didtag " + didTag);
                    if(isFirstTime){
                        CloudIdManager.getInstance(context).fetchDid(did, didTag);
                        Logger.debug("hgid first time here");
                    }else{
                        Logger.error("error : DfpLiteCall need check here!");
                        CloudIdManager.getInstance(context).callbackDid(did, didTag, "8");
                        if(mode == 3){
                            CloudIdManager.getInstance(context).handleIdCorrect(did, didTag, false, false, null, mode, false);
                        }
                    }

                }else{
                    Logger.info("Did Error Format");
                    onFailure(-1, resJson.toString());
                }
            }else{
                onFailure(-1, resJson.toString());
            }
        } catch (Throwable e) {
            try {
                onFailure(-1, e.getMessage());
            } finally {
                timing = null;
            }
            return;
        }
        timing = null;
    }

    // Reports the timings of the collect session together with the network type
    private void reportCost(long ts){
        try {
            if (timing == null) {
                return;
            }
            // Only mode 1 reports; other modes keep timing until onSuccess clears it.
            if (mode != 1) {
                return;
            }
            // Costs are differences of session timestamps: with startTime 1000, enterTime 1040 and
            // ts 1500, enter_cost is 40 and total is 500.
            JSONObject json = new JSONObject();
            String net = "unknown";
            int netStatus = ConfigGate.getNetworkType(context);
            // Network codes 2, 16, 8 and 4 map to wifi, 4g, 3g and 2g; any other code stays
            // "unknown".
            if (netStatus == 2) {
                net = "wifi";
            } else if (netStatus == 16) {
                net = "4g";
            } else if (netStatus == 8) {
                net = "3g";
            } else if (netStatus == 4) {
                net = "2g";
            }

            json.put("net", net);
            json.put("enter_cost", timing.enterTime - timing.startTime);
            json.put("fetch_prepare_cost", timing.fetchPreparedTime - timing.enterTime);
            json.put("collect_cost", timing.collectCost);
            json.put("send_prepare_cost", timing.sendPrepareCost);
            json.put("net_cost", timing.netCost);
            json.put("total", ts - timing.startTime);
            json.put("sdk_int", Build.VERSION.SDK_INT);
            // The "model" key carries the manufacturer string from Build.MANUFACTURER.
            json.put("model", Build.MANUFACTURER);
            json.put("agree", CloudIdManager.getInstance(context).isUserAgreed());
            ConfigGate.reportEvent(context, "900122", json.toString());
        }catch (Throwable e){
            Logger.exception(e);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        try {
            Logger.info("DFPCallBackLite Failed "+ msg);
            if(mode != 1){
                return;
            }
            CloudIdManager.getInstance(context).setError(code, msg);
            if(-1 == code && !TextUtils.isEmpty(msg)){
                com.kuaishou.dfp.cloudid.report.CloudIdReporter.getInstance(context).addHgidLog(CloudIdEvent.EVENT_30, 0, msg);
            }
            com.kuaishou.dfp.cloudid.report.CloudIdReporter.getInstance(context).sendLogs(true);
        } catch (Throwable e) {
            Logger.exception(e);
        }
    }
}
