/*
 * Holds one certification query result: a status code that CertificationManager sets to 1 on
 * server success or to a negative local error, a message, and adult and certified flags.
 */
package com.kwai.opensdk.kwaigame.client.certification;

/**
 * @Description: 用户实名认证状态
 */
public class CertificationResponse {
    public int code;
    public String codeMsg;
    public boolean isAdult;
    public boolean isCertification;

    public int getCode() {
        return code;
    }

    public String getCodeMsg() {
        return codeMsg;
    }

    public boolean isAdult() {
        return isAdult;
    }

    public boolean isCertification() {
        return isCertification;
    }

    /**
     * Success is the certified flag alone, so code 1 with certification false still counts as
     * unsuccessful.
     */
    public boolean isSuccess() {
        return isCertification;
    }

    public void setAdult(boolean adult) {
        isAdult = adult;
    }

    public void setCertification(boolean certification) {
        isCertification = certification;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCodeMsg(String codeMsg) {
        this.codeMsg = codeMsg;
    }
}
