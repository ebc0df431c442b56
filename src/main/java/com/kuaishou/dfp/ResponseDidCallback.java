/*
 * Receives the outcome of a did request: the chosen did with its tag and decision, or an error.
 */
package com.kuaishou.dfp;

/**
 * Answer to DfpManager.requestDid: the device id with its tag (2 clone, 3 server or odid, 4 app)
 * and the decision code that chose it, or an error.
 */
public interface ResponseDidCallback {
    void onGetDid(String did, int tag, String decision);

    void onError(int code, String message);
}
