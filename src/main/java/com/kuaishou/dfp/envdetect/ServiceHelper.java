/*
 * Each getter returns the same fixed marker string without making any binder call. owner is kept
 * from the constructor.
 */
package com.kuaishou.dfp.envdetect;

/**
 * Wi-Fi readings through raw binder calls. This build makes no raw Wi-Fi service calls: each
 * answers "KWE_NS" (not supported), and the callers read WifiManager instead.
 */
public class ServiceHelper {
    final ServiceBinderHelper owner;

    ServiceHelper(ServiceBinderHelper owner) {
        this.owner = owner;
    }

    public String getBssid() {
        return "KWE_NS";
    }

    public String getSsid() {
        return "KWE_NS";
    }
}
