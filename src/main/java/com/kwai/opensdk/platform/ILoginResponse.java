/*
 * Cancel reports the channel, failure a code and message, and success an action name with a Bundle
 * of data.
 */
package com.kwai.opensdk.platform;

import android.os.Bundle;

/**
 * The answer of a third-party login plugin.
 */
public interface ILoginResponse {
    void onCancel(String channel);

    void onFailed(int errCode, String errMsg);

    void onSuccess(String action, Bundle data);
}
