// Stand-in for the vendor OAID helper library (reads the device's OAID through the phone maker's service).
package com.kuaishou.romid.inlet;

import android.content.Context;

/**
 * No vendor OAID service here: OAID stays "" and the wait returns at once, so no caller ever
 * blocks on it.
 */
public class OaidHelper {
    public static volatile String OAID = "";
    private static final OaidHelper INSTANCE = new OaidHelper();

    private OaidHelper() {
    }

    public static OaidHelper getSingletonInstance() {
        return INSTANCE;
    }

    public void initOAIDImpl(Context context) {
    }

    public void waitCountDownLatch() {
    }
}
