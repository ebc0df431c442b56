/*
 * Each getter returns the same fixed marker string without making any binder call. owner is kept
 * from the constructor.
 */
package com.kuaishou.dfp.envdetect;

/**
 * Phone-service readings through raw binder calls. This build makes no raw phone-service calls:
 * each answers "KWE_NS" (not supported), and the callers read TelephonyManager instead.
 */
public class TransactHelper {
    final ServiceBinderHelper owner;

    TransactHelper(ServiceBinderHelper owner) {
        this.owner = owner;
    }

    public String getSubscriberId() {
        return "KWE_NS";
    }

    public String getSimSerialNumber() {
        return "KWE_NS";
    }
}
