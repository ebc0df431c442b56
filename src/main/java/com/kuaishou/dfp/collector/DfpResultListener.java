package com.kuaishou.dfp.collector;

import org.json.JSONObject;

/**
 * Receives the parsed reply of one device-id server request, or its failure.
 */
public interface DfpResultListener {
    void onSuccess(JSONObject reply);

    void onFailure(int code, String message);
}
