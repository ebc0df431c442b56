/*
 * Holds the one ServiceBinderHelper, which the JVM creates when this class is first used; class
 * initialization makes that thread-safe without locks.
 */
package com.kuaishou.dfp.envdetect;

/**
 * Lazy holder: the helper is created when getInstance first needs it.
 */
class ServiceBinderHelperHolder {
    static final ServiceBinderHelper instance = new ServiceBinderHelper();

    private ServiceBinderHelperHolder() {
    }
}
