/*
 * Holds the response of the phone quick login request, filled by Gson from matching field names or
 * from the @SerializedName keys. The dotted keys put the oauth token into at and the service token
 * into st, and every other field is read under its own name. isSuccess counts only result 1 as
 * success, so a response with no result field leaves it at 0 and reads as a failure.
 */
package com.kwai.opensdk.kwaigame.client.login.requests.bean;

import com.google.gson.annotations.SerializedName;

public class BlackTagPhoneQuickLoginResult {
    /**
     * oauth token
     */
    @SerializedName("game-platfrom.api.at")
    private String at;
    /**
     * error information.
     */
    private String json;
    /**
     * phone number.
     */
    private String mobile;
    private String passToken;
    /**
     * status code.
     */
    private int result;
    private String ssecurity;
    /**
     * the token which is used for calling other apis.
     */
    @SerializedName("game-platfrom.api_st")
    private String st;
    private int userId;
    /**
     * is new user.
     */
    private boolean isNewUser;

    /**
     * Example: a body of {"result":1} gives true; an error body without result gives false.
     */
    public boolean isSuccess() {
        return result == 1;
    }

    public String getAt() {
        return at;
    }

    public String getJson() {
        return json;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassToken() {
        return passToken;
    }

    public int getResult() {
        return result;
    }

    public String getSsecurity() {
        return ssecurity;
    }

    public String getSt() {
        return st;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * The getter name doubles the "is", but Gson still fills the field from the "isNewUser" key
     * because it binds to fields, not getters.
     */
    public boolean isIsNewUser() {
        return isNewUser;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public void setIsNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassToken(String passToken) {
        this.passToken = passToken;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSsecurity(String ssecurity) {
        this.ssecurity = ssecurity;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
