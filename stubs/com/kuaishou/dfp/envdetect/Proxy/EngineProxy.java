// Stand-in for the device-id module's native detection engine (a JNI library not in this build).
package com.kuaishou.dfp.envdetect.Proxy;

import android.content.Context;

/**
 * Plain Java answers that send every caller to its Java fallback: the readings give "" (nothing
 * from the engine), the checks give "KWE_NS" (not supported).
 */
public class EngineProxy {
    private static volatile EngineProxy instance;

    private EngineProxy() {
    }

    public static EngineProxy getInstance(Context context) {
        if (instance == null) {
            synchronized (EngineProxy.class) {
                if (instance == null) {
                    instance = new EngineProxy();
                }
            }
        }
        return instance;
    }

    public String nzz(String kind) {
        return "";
    }

    public String gRdi() {
        return "";
    }

    public String bqp() {
        return "";
    }

    public String lpss() {
        return "";
    }

    public String getKeeperSeed() {
        return "";
    }

    public String getDu() {
        return "";
    }

    public String ckro(String[] paths) {
        return "KWE_NS";
    }

    public String rdd() {
        return "KWE_NS";
    }

    public String mmcc() {
        return "KWE_NS";
    }
}
