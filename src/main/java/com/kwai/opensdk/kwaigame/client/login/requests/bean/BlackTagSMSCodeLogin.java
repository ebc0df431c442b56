/*
 * Holds the response of the SMS code login request as Gson fills it. The oauth and service tokens
 * come from the dotted keys on at and serviceToken, and error_msg and json carry error text. Only
 * result 1 counts as success.
 */
package com.kwai.opensdk.kwaigame.client.login.requests.bean;

import com.google.gson.annotations.SerializedName;

public class BlackTagSMSCodeLogin {
    /**
     * oauth token
     */
    @SerializedName("sixgame.api.at")
    private String at;
    /**
     * error information.
     */
    private String error_msg;
    /**
     * error information.
     */
    private String json;
    private String passToken;
    /**
     * status code.
     */
    private int result;
    /**
     * the token which is used for calling other apis.
     */
    @SerializedName("sixgame.api_st")
    private String serviceToken;
    private int userId;
    private String ssecurity;

    /**
     * result defaults to 0 when the key is absent, so a body missing it reads as a failure.
     */
    public boolean isSuccess() {
        return result == 1;
    }

    public String getAt() {
        return at;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getJson() {
        return json;
    }

    public String getPassToken() {
        return passToken;
    }

    public int getResult() {
        return result;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getSsecurity() {
        return ssecurity;
    }

    public int getUserId() {
        return userId;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setPassToken(String passToken) {
        this.passToken = passToken;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public void setSsecurity(String ssecurity) {
        this.ssecurity = ssecurity;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
