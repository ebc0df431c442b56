/*
 * Receives one code and one string result for each gameExtend call.
 */
package com.kwai.common.user;

/**
 * Answer to a game extension call (gameExtend).
 */
public interface AllInExtendListener {

    void onResult(int code, String result);
}
