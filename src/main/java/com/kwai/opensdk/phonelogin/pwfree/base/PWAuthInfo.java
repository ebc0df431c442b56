/*
 * Immutable except for the expiry, which stays Long.MAX_VALUE, and so never expired, until
 * setExpiredTime is called.
 */
package com.kwai.opensdk.phonelogin.pwfree.base;

/**
 * A carrier's one-click login token (and, for carriers that give one, the access code), with the
 * time it stays valid.
 */
public class PWAuthInfo {
    private final String token;
    private final String accessCode;
    private long expiredAtMillis = Long.MAX_VALUE;

    public PWAuthInfo(String token) {
        this(token, null);
    }

    public PWAuthInfo(String token, String accessCode) {
        this.token = token;
        this.accessCode = accessCode;
    }

    public String getToken() {
        return token;
    }

    public String getAccessCode() {
        return accessCode;
    }

    /** Valid for the given number of seconds from now. */
    public void setExpiredTime(int seconds) {
        // The 1000L widens the product to long before multiplying. Example: 600 seconds at time T
        // gives T + 600,000 ms.
        expiredAtMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public boolean isDataExpired() {
        // At exactly the expiry instant, the data already counts as expired.
        return System.currentTimeMillis() >= expiredAtMillis;
    }
}
