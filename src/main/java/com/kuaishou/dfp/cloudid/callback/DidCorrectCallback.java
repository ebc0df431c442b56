/*
 * Handles the server reply to a did correction request. Action 1 with a valid cloud_did and
 * did_tag saves the did, finishes the correction and delivers the did to the caller through
 * DidReadyTask on TaskExecutor. Action 2 finishes the correction so the client uses the odid. Both
 * of these paths, and every failure, send the logs with local device info. The constructor keeps
 * only the context and callback.
 */
package com.kuaishou.dfp.cloudid.callback;

import android.content.Context;
import android.text.TextUtils;

import com.kuaishou.dfp.ResponseDidCallback;
import com.kuaishou.dfp.cloudid.CloudIdManager;
import com.kuaishou.dfp.cloudid.report.CloudIdEvent;
import com.kuaishou.dfp.collector.DfpResultListener;
import com.kuaishou.dfp.core.executor.TaskExecutor;
import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.CollectSession;
import com.kuaishou.dfp.core.Logger;

import org.json.JSONObject;

public class DidCorrectCallback implements DfpResultListener {
    ResponseDidCallback callback;
    private Context context;
    private final static int ACTION_CORRECT_DID = 1;
    private final static int ACTION_USE_ODID = 2;

    public DidCorrectCallback(Context context, ResponseDidCallback callBackDid, boolean first, CollectSession timing, int mode){
        this.callback = callBackDid;
        this.context = context;
    }

    @Override
    public void onSuccess(JSONObject resJson) {
        try{
            int action = resJson.optInt("action");
            // Cleared before the action is checked, so it is reset for any reply that reaches this
            // line, including unknown actions and invalid dids.
            CodecUtil.correctPending = false;
            if(ACTION_CORRECT_DID == action){
                final String did = resJson.optString("cloud_did", "");
                final String didTag = resJson.optString("did_tag", "");
                if(CodecUtil.isValidDid(did, didTag)){
                    Logger.info("success get correct id and need save: " + resJson.toString());
                    // Delivery to the caller is queued on TaskExecutor rather than made inline,
                    // ahead of the save and finishCorrect calls below.
                    TaskExecutor.getInstance().execute(new DidReadyTask(DidCorrectCallback.this, did, didTag));
                    CloudIdManager.getInstance(context).saveDid(did, didTag);
                    com.kuaishou.dfp.cloudid.CloudIdManager.getInstance(context).finishCorrect(false);
                    com.kuaishou.dfp.cloudid.report.CloudIdReporter.getInstance(context).sendLogs(false);
                }else{
                    Logger.info("DfpIdCorrect need check : " + resJson.toString());
                    onFailure(-1, resJson.toString());
                }
            }else if(ACTION_USE_ODID == action){
                com.kuaishou.dfp.cloudid.CloudIdManager.getInstance(context).finishCorrect(true);
                Logger.debug("server handle id! client use odid now");
                com.kuaishou.dfp.cloudid.report.CloudIdReporter.getInstance(context).sendLogs(false);
            }
        }catch (Throwable e){
            Logger.exception(e);
            onFailure(-1, e.toString());
        }

    }

    @Override
    public void onFailure(int code, String msg) {
        Logger.info("CorrectCallBack Failed "+ msg);
        if(-1 == code && !TextUtils.isEmpty(msg)){
            com.kuaishou.dfp.cloudid.report.CloudIdReporter.getInstance(context).addLocalLog(CloudIdEvent.EVENT_30, 0, msg);
        }
        com.kuaishou.dfp.cloudid.report.CloudIdReporter.getInstance(context).sendLogs(false);
    }
}
