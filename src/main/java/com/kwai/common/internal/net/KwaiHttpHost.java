/*
 * Gives each server a request can name its base address, picked from a test flag each time value
 * is called.
 */
package com.kwai.common.internal.net;

import com.kwai.common.KwaiGameConstant;

/**
 * The servers the request interfaces name. Each value is read when a request is built, so a test
 * switch flipped at run time applies to later requests.
 */
public enum KwaiHttpHost {
    /**
     * The game API host; request paths carry their own "/game/..." prefix.
     */
    GAME {
        @Override
        public String value() {
            // Reads KwaiGameConstant.isUserTest on each call, so the flag's current state decides
            // the host.
            return KwaiGameConstant.isUserTest ? KwaiGameConstant.HOST_TEST : KwaiGameConstant.HOST_ONLINE;
        }
    },
    /**
     * The pay host that serves the cash withdrawal pages.
     */
    CASH {
        @Override
        public String value() {
            // Follows KwaiGameConstant.isPayTest, independent of the user test flag that picks the
            // GAME host.
            return KwaiGameConstant.isPayTest ? "https://pay-test.example" : "https://pay.example";
        }
    };

    /**
     * Scheme and host without a trailing slash.
     */
    public abstract String value();
}
