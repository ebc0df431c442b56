/*
 * Read-only answer of PassportInfoRequest; callers check isSuccess (result equal to 1) before they
 * use service_token, sid or uid.
 */
package com.kwai.common.mock.login.bean;

/**
 * The passport session of a mock login: service token, service id and passport user id.
 */
public class PassportInfoBean {

    private int result;
    private String service_token;
    private String sid;
    private String uid;

    public boolean isSuccess() {
        return result == 1;
    }

    public String getService_token() {
        return service_token;
    }

    public String getSid() {
        return sid;
    }

    public String getUid() {
        return uid;
    }
}
