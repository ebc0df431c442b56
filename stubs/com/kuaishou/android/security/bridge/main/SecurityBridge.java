// Stand-in for the security SDK's main bridge, which holds the parameters (context) it was set up with.
package com.kuaishou.android.security.bridge.main;

import android.content.Context;

/**
 * The bridge's parameters: the context is the running application's.
 */
public class SecurityBridge {
    private static final SecurityBridge INSTANCE = new SecurityBridge();
    private final Params params = new Params();

    private SecurityBridge() {
    }

    public static SecurityBridge getInstance() {
        return INSTANCE;
    }

    public Params getParams() {
        return params;
    }

    public static class Params {
        private volatile Context context;

        Params() {
        }

        public Context getContext() {
            if (context == null) {
                try {
                    context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                } catch (Throwable ignored) {
                    // no application yet: the loader gets null and fails, which its caller reports
                }
            }
            return context;
        }
    }
}
