/*
 * Receives the outcome of an egid request: one success with the id, or a failure code and message.
 */
package com.kuaishou.dfp;

/**
 * Answer to DfpManager.requestDfp: the egid ("DFP" and 61 more characters), or an error code
 * (DfpManager's negative constants, or the request's own) with its message.
 */
public interface ResponseDfpCallback {
    void onSuccess(String egid);

    void onFailed(int code, String message);
}
