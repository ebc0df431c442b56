/*
 * Carries what the reward video screen needs about one ad: the video sources, the advertised app's
 * display text and icon, and its download URL, package name and digest. It is filled through
 * setters after the no-argument constructor and travels between components as a Serializable
 * intent extra.
 */
package com.kwai.allin.ad.guaranteed.impl;

import java.io.Serializable;

public class RewardVideoInfo implements Serializable{

    private String apkName;
    private String apkDesc;
    private String appId;
    /**
     * Local video file. The activity requires it to be non-empty, and startActivity also requires
     * the file to exist.
     */
    private String videoPath;
    private String apkPackageName;
    private String apkDownloadUrl;
    /**
     * Remote ad video URL. It is used for playback only when videoPath is empty, and it is the
     * input of the digest sent with reports.
     */
    private String videoADUrl;
    private String apkIconPath;
    /**
     * Passed to the download manager together with the download URL, both when starting a download
     * and when opening the installer.
     */
    private String apkMd5;
    private String apkIconUrl;

    public RewardVideoInfo() {
    }

    public String getApkDesc() {
        return apkDesc;
    }

    public String getApkDownloadUrl() {
        return apkDownloadUrl;
    }

    public String getApkIconPath() {
        return apkIconPath;
    }

    public String getApkIconUrl() {
        return apkIconUrl;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public String getApkName() {
        return apkName;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    public String getAppId() {
        return appId;
    }

    public String getVideoADUrl() {
        return videoADUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setApkDesc(String apkDesc) {
        this.apkDesc = apkDesc;
    }

    public void setApkDownloadUrl(String apkDownloadUrl) {
        this.apkDownloadUrl = apkDownloadUrl;
    }

    public void setApkIconPath(String apkIconPath) {
        this.apkIconPath = apkIconPath;
    }

    public void setApkIconUrl(String apkIconUrl) {
        this.apkIconUrl = apkIconUrl;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setApkPackageName(String apkPackageName) {
        this.apkPackageName = apkPackageName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setVideoADUrl(String videoADUrl) {
        this.videoADUrl = videoADUrl;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

}
