/*
 * Mutable holder of the OAuth, pass and service tokens and the numeric user id of a phone-login
 * session, plus a read-only service id. Only the tokens and the user id have setters.
 */
package com.kwai.common.user.login.model;

import com.kwai.common.internal.config.ConfigTask;

/**
 * The passport session of a phone-number login, kept to change the bound phone later. The
 * service id is the passport SID the session was made under.
 */
public class BlackTagLoginToken {

    private String oauthToken;
    private String passToken;
    private String serviceToken;
    /**
     * An int here, unlike the String user ids in PassportInfo, so callers must convert between the
     * two.
     */
    private int userId;
    /**
     * Read from ConfigTask once, when the object is constructed, and never reassigned. A token
     * therefore keeps the passport SID that was current at creation, even if the configuration
     * changes later.
     */
    private String sid = ConfigTask.getPassportSID();

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public String getPassToken() {
        return passToken;
    }

    public void setPassToken(String passToken) {
        this.passToken = passToken;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getSid() {
        return sid;
    }
}
