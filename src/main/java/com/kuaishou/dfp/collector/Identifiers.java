package com.kuaishou.dfp.collector;

import android.os.Build;
import android.text.TextUtils;

/**
 * Two system identifiers of the build: the kernel version (k36) and the build type and tags (k14).
 */
class Identifiers {
    private Identifiers() {
    }

    static String getPrimary() {
        String kernel = System.getProperty("os.version");
        return TextUtils.isEmpty(kernel) ? DeviceInfoCollector.ERR_NULL : kernel;
    }

    static String getSecondary() {
        String type = Build.TYPE + "|" + Build.TAGS;
        return TextUtils.isEmpty(Build.TYPE) ? DeviceInfoCollector.ERR_NULL : type;
    }
}
