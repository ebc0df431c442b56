/*
 * Mutable holder for a passport session's three strings. Every field starts null and is filled
 * through the setters. UserInfoManager.requestPassportInfo fills them only when its response
 * reports success, so an untouched instance means no session was obtained.
 */
package com.kwai.common.user;

/**
 * The passport session behind a login (service token, service id and user id).
 */
public class PassportInfo {

    private String serviceToken;
    private String sid;
    private String userId;

    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
