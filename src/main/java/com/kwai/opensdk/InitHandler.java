/*
 * Handler bound to the looper passed in, so initialization runs on that thread. A message with
 * what 100 calls onInit on the registered ISdk plugin if one exists; any other message, or a
 * missing plugin, is ignored.
 */
package com.kwai.opensdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.ISdk;

class InitHandler extends Handler {

    InitHandler(SdkClient outer, Looper sdkLooper) {
        super(sdkLooper);
        this.outer = outer;
    }

    final SdkClient outer;

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 100) {
            ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
            if (sdk != null) {
                sdk.onInit();
                Flog.d("AllInSDKClient", "申请权限后初始化");
            }
        }
    }
}
