/*
 * Plain mutable holder with no validation, filled through setters and read through getters. Until
 * a setter runs, the strings stay null, resultCode stays 0 and liveCertificate stays false.
 * Whatever builds the answer has to fill the credential fields and the certificate fields
 * separately.
 */
package com.kwai.common.live;

/**
 * Result of a live (anchor) or watch-live token request: resultCode 1 with the user's live
 * credentials, else an error code and message.
 */
public class LiveInfo {
    /**
     * Defaults to 0 until set. Only 1 counts as success, so an instance nobody filled reads as a
     * failure.
     */
    private int resultCode;
    private String errorMsg;
    private String userId;
    /**
     * serviceToken and ssecurity are kept as opaque strings; nothing here checks or interprets
     * them.
     */
    private String serviceToken;
    private String ssecurity;
    private String userIcon;
    private String userGender;
    private String userName;
    /**
     * Stored independently of the four certificate fields below. Setting this flag does not fill
     * those fields, and filling them does not set this flag.
     */
    private boolean liveCertificate;
    private String certificateUrl;
    private String certificateSid;
    private String certificateToken;
    private String certificateKpn;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public String getSsecurity() {
        return ssecurity;
    }

    public void setSsecurity(String ssecurity) {
        this.ssecurity = ssecurity;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isLiveCertificate() {
        return liveCertificate;
    }

    public void setLiveCertificate(boolean liveCertificate) {
        this.liveCertificate = liveCertificate;
    }

    public String getCertificateUrl() {
        return certificateUrl;
    }

    public void setCertificateUrl(String certificateUrl) {
        this.certificateUrl = certificateUrl;
    }

    public String getCertificateSid() {
        return certificateSid;
    }

    public void setCertificateSid(String certificateSid) {
        this.certificateSid = certificateSid;
    }

    public String getCertificateToken() {
        return certificateToken;
    }

    public void setCertificateToken(String certificateToken) {
        this.certificateToken = certificateToken;
    }

    public String getCertificateKpn() {
        return certificateKpn;
    }

    public void setCertificateKpn(String certificateKpn) {
        this.certificateKpn = certificateKpn;
    }
}
