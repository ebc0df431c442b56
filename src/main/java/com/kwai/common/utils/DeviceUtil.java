/*
 * Static wrappers that delegate the device id and the device model to DataUtil.
 */
package com.kwai.common.utils;

import android.app.Activity;

/**
 * Device identity as the SDK sends it to its servers.
 */
public class DeviceUtil {

    /**
     * The SDK's device id (DataUtil.getDeviceId), the same one every request carries.
     */
    public static String getDeviceId(Activity activity) {
        // The activity argument is not used, so any value, null included, gives the same id.
        return DataUtil.getDeviceId();
    }

    public static String getDeviceModel() {
        return DataUtil.getDeviceModel();
    }
}
