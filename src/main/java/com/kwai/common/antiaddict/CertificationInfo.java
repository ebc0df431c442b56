/*
 * Holds an anti-addiction certification and reminder state that is converted to and from JSON with
 * Gson. Gson reads and writes the private fields directly by their names, so JSON keys must match
 * the field names exactly, and the getters and setters play no part in that mapping.
 */
package com.kwai.common.antiaddict;

import com.google.gson.Gson;

import org.json.JSONObject;

public class CertificationInfo {

    /**
     * 是否允许用户关闭认证弹窗
     */
    private boolean canClose;
    /**
     * 是否进行实名制认证
     */
    private boolean certificate;
    /**
     * 认证动作的文案提示
     */
    private String certificateMessage;
    /**
     * 是否为已认证用户
     */
    private boolean certificated;
    /**
     * 次数提醒需要展示的文案
     */
    private String message;
    /**
     * 是否为需要提醒的时段
     */
    private boolean remind;

    /*
     * 提醒类型
     */
    private int reportType;

    /**
     * The JSONObject is turned back into text and parsed by a new Gson. Keys missing from the JSON
     * leave their defaults, which are false, 0 or null. A null jsonObject throws before Gson is
     * reached.
     */
    public static CertificationInfo toCertificationInfo(JSONObject jsonObject) {
        return new Gson().fromJson(jsonObject.toString(), CertificationInfo.class);
    }

    /**
     * Writes every field under its field name. Gson leaves out null strings by default, so an
     * unset message produces no "message" key.
     */
    public static String toJson(CertificationInfo info) {
        return new Gson().toJson(info);
    }

    public String getCertificateMessage() {
        return certificateMessage;
    }

    public String getMessage() {
        return message;
    }

    public int getReportType() {
        return reportType;
    }

    public boolean isCanClose() {
        return canClose;
    }

    public boolean isCertificate() {
        return certificate;
    }

    public boolean isCertificated() {
        return certificated;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    public void setCertificate(boolean certificate) {
        this.certificate = certificate;
    }

    public void setCertificateMessage(String certificateMessage) {
        this.certificateMessage = certificateMessage;
    }

    public void setCertificated(boolean certificated) {
        this.certificated = certificated;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }
}
