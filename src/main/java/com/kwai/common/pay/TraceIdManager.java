/*
 * Builds trace ids for the login and pay flows and remembers the latest one of each. A generate
 * call joins the device id and the current time in milliseconds, stores the result under a fixed
 * key in the shared instance's map, and returns it. The matching getter returns that stored id, or
 * "" if none has been generated yet. getTraceId builds the same form but stores nothing.
 */
package com.kwai.common.pay;

import com.kwai.common.utils.DataUtil;

import java.util.HashMap;
import java.util.Map;

public class TraceIdManager {

    public static final String TRACEID = "traceId";

    private static final String KEY_LOGIN = "KEY_LOGIN";
    private static final String KEY_PAY = "KEY_PAY";
    private static TraceIdManager sInstance;
    private Map<String,String> mTraceIdMap;

    public static TraceIdManager getInstance() {
        if (sInstance == null) {
            synchronized (TraceIdManager.class) {
                if (sInstance == null) {
                    sInstance = new TraceIdManager();
                }
            }
        }
        return sInstance;
    }

    private TraceIdManager() {
        mTraceIdMap = new HashMap<>();
    }

    public String generateLoginTraceId() {
        // With device id "abc" and time 1000 this gives "abc_1000". A later call overwrites the
        // stored login id.
        String traceId = DataUtil.getDeviceId() + "_" + System.currentTimeMillis();
        mTraceIdMap.put(KEY_LOGIN, traceId);
        return traceId;
    }

    public String generatePayTraceId() {
        // The "PAY_" prefix keeps a pay id distinct from a login id built at the same millisecond.
        String traceId = "PAY_" + DataUtil.getDeviceId() + "_" + System.currentTimeMillis();
        mTraceIdMap.put(KEY_PAY, traceId);
        return traceId;
    }

    public String getLoginTraceId() {
        if (mTraceIdMap.containsKey(KEY_LOGIN)) {
            return mTraceIdMap.get(KEY_LOGIN);
        }
        return "";
    }

    public String getPayTraceId() {
        if (mTraceIdMap.containsKey(KEY_PAY)) {
            return mTraceIdMap.get(KEY_PAY);
        }
        return "";
    }

    public String getTraceId(){
        return DataUtil.getDeviceId() + "_" + System.currentTimeMillis();
    }
}
