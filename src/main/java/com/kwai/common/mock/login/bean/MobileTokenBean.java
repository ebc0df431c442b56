/*
 * Holds the reply to a phone-token request and classifies it by its result code. A result of 1
 * means success, while CODE_MULTI_USER_TOKEN means the phone matches several accounts. Those
 * accounts are listed in userInfos, and one of them is then chosen along with multiUserToken. Any
 * other result makes both isSuccess and isMultiUser return false.
 */
package com.kwai.common.mock.login.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MobileTokenBean {

    /**
     * Result value that isMultiUser compares against; because it differs from 1, a multi-user
     * reply never counts as success.
     */
    public static final int CODE_MULTI_USER_TOKEN = 100110031;

    private String userId;
    private boolean isNewUser;
    private String countryCode;
    private String phone;
    private String passToken;
    private String stsUrl;
    /**
     * Gson reads and writes this field under the dotted JSON key given in the annotation, because
     * a key containing dots cannot be a Java field name.
     */
    @SerializedName("kuaishou.oauth_st")
    private String _st;
    private String callback;
    private String error_msg;
    private String multiUserToken;
    private String ssecurity;
    private String followUrl;
    private int result;
    private List<UserInfosBean> userInfos;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Two getter and setter pairs read and write the same isNewUser flag, so either naming gives
     * the same value.
     */
    public boolean isIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassToken() {
        return passToken;
    }

    public void setPassToken(String passToken) {
        this.passToken = passToken;
    }

    public String getStsUrl() {
        return stsUrl;
    }

    public void setStsUrl(String stsUrl) {
        this.stsUrl = stsUrl;
    }

    public String get_st() {
        return _st;
    }

    public void set_st(String _st) {
        this._st = _st;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getMultiUserToken() {
        return multiUserToken;
    }

    public void setMultiUserToken(String multiUserToken) {
        this.multiUserToken = multiUserToken;
    }

    public String getSsecurity() {
        return ssecurity;
    }

    public void setSsecurity(String ssecurity) {
        this.ssecurity = ssecurity;
    }

    public String getFollowUrl() {
        return followUrl;
    }

    public void setFollowUrl(String followUrl) {
        this.followUrl = followUrl;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<UserInfosBean> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(List<UserInfosBean> userInfos) {
        this.userInfos = userInfos;
    }

    /**
     * Success and multi-user are exclusive: for example, result 1 passes only this check, and the
     * constant's value passes only isMultiUser.
     */
    public boolean isSuccess() {
        return result == 1;
    }

    public boolean isMultiUser() {
        return result == CODE_MULTI_USER_TOKEN;
    }

    /**
     * One selectable account; its userId is an int, while the outer userId is a String, so
     * showMultiUserSelect converts it with String.valueOf.
     */
    public static class UserInfosBean {
        private int userId;
        private String name;
        private String headUrl;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }
    }
}
