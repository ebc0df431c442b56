/*
 * Process-wide collector of cloud id log entries. addLog builds one map per event, tagged with the
 * hgid or the local request id and the current did from CacheHolder, and appends it to one shared
 * list. sendLogs wraps the whole list with device info, the report id and the final did state into
 * one JSON payload, reports it and clears the list. Both kinds share the list, so a send for
 * either kind carries every pending entry but only that kind's device info. Request ids change
 * only through the reset methods, while reportId stays fixed.
 */
package com.kuaishou.dfp.cloudid.report;

import android.content.Context;
import android.text.TextUtils;

import com.kuaishou.dfp.collector.CacheHolder;
import com.kuaishou.dfp.core.ConfigGate;
import com.kuaishou.dfp.core.Logger;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudIdReporter {
    private Context context;
    /**
     * Volatile for the double-checked creation in getInstance; the Context from the first call is
     * kept for the life of the process.
     */
    private static volatile CloudIdReporter instance;

    private String reportId;
    private String localRequestId;
    private String localDeviceInfo;

    private String hgidRequestId;
    private String hgidDeviceInfo;

    /**
     * Shared by hgid and local entries, and emptied by every sendLogs call.
     */
    private LinkedList<HashMap<String, Object>> logs;
    private CloudIdReporter(Context context){
        this.context = context;
        reportId = ConfigGate.generateId();
        hgidRequestId = ConfigGate.generateId();
        localRequestId = ConfigGate.generateId();
        logs = new LinkedList<>();
    }

    public static CloudIdReporter getInstance(Context context){
        if(instance == null){
            synchronized (CloudIdReporter.class){
                if(instance == null){
                    instance = new CloudIdReporter(context);
                }
            }
        }
        return instance;
    }

    public String getReportId(){
        return this.reportId;
    }

    public void setLocalDeviceInfo(String localDeviceInfo) {
        this.localDeviceInfo = localDeviceInfo;
    }

    public void sendLogs(boolean isHgidLog){
        try {
            // Returning here still runs the finally block; with no entries pending, nothing is
            // reported.
            if(logs == null || logs.size() <= 0){
                return;
            }
            JSONObject r = new JSONObject();
            // deviceInfo comes from the kind being sent and is left out when that kind's info is
            // empty.
            if(isHgidLog){
                if(!TextUtils.isEmpty(hgidDeviceInfo)){
                    r.put("deviceInfo", hgidDeviceInfo);
                }
            }else{
                if(!TextUtils.isEmpty(localDeviceInfo)){
                    r.put("deviceInfo", localDeviceInfo);
                }
            }
            r.put("hgidReportId", reportId);
            r.put("finalDid", CacheHolder.getInstance().getDid());
            r.put("finalDidTag", CacheHolder.getInstance().getDidTag());
            r.put("finalNetType", ConfigGate.getNetworkType(context));
            JSONArray jsonArray = new JSONArray();
            // Each map becomes one JSON object, in the order the entries were added.
            for (int i = 0; i < logs.size(); i++) {
                jsonArray.put(new JSONObject(logs.get(i)));
            }
            r.put("logs", jsonArray);
            Logger.debug("yun sendMessage: "+ r.toString());
            ConfigGate.reportLog(context, "100111", r.toString(), true);
        }catch (Throwable e){
            Logger.exception(e);
        }finally {
            // Clearing in finally drops the entries even when building or reporting threw, so a
            // failed send is never retried with the same entries.
            if(logs != null){
                logs.clear();
            }
        }
    }

    public void resetLocalRequestId(){
        this.localRequestId = ConfigGate.generateId();
    }

    public String getRequestId(boolean isHgidLog){
        if(isHgidLog){
            return hgidRequestId;
        }
        return localRequestId;
    }

    public void resetHgidRequestId(){
        this.hgidRequestId = ConfigGate.generateId();
    }

    public void setHgidDeviceInfo(String hgidDeviceInfo) {
        this.hgidDeviceInfo = hgidDeviceInfo;
    }

    public void addLocalLog(int event, int httpCode, String responseData){
        addLog(event, httpCode, responseData, false);
    }

    public void addHgidLog(int event, int httpCode, String responseData){
        addLog(event, httpCode, responseData, true);
    }

    /**
     * Hgid entries also get privacyDialogStatus, 1 when the user agreed and 2 otherwise.
     * responseHttpCode is left out when it is 0, and responseData when it is empty. For example,
     * addLocalLog(EVENT_30, 0, "x") stores eventTimestamp, the local requestId, did, didTag, event
     * 30 and responseData "x".
     */
    public void addLog(int event, int httpCode, String responseData, boolean isHgidLog){
        try {
            HashMap<String, Object> map = new HashMap<>(20);
            map.put("eventTimestamp", System.currentTimeMillis());
            if(isHgidLog){
                map.put("requestId", hgidRequestId);
                map.put("privacyDialogStatus", com.kuaishou.dfp.cloudid.CloudIdManager.getInstance(context).isUserAgreed()?1:2);
            }else{
                map.put("requestId", localRequestId);
            }
            map.put("did", CacheHolder.getInstance().getDid());
            map.put("didTag", CacheHolder.getInstance().getDidTag());
            map.put("event", event);
            if(httpCode != 0){
                map.put("responseHttpCode", httpCode);
            }
            if(!TextUtils.isEmpty(responseData)){
                map.put("responseData", responseData);
            }
            logs.add(map);
        }catch (Throwable t){
            Logger.exception(t);
        }
    }
}
