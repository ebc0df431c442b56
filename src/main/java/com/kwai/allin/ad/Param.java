/*
 * Holds one ad setup: app identity (appId, appKey, channel), the channel implementation class, a
 * slot id for each ad type, and size and position values for banner, feed and interstitial ads.
 * getSlotId maps a numeric ad type from 0 to 6 to the matching slot field. Most fields are public
 * alongside their getters and setters, so they can be set either way. Defaults are a 600 by 90
 * banner, a 1 by 1 interstitial, one draw ad per request, an empty extra and notifications shown.
 */
package com.kwai.allin.ad;

import com.kwai.allin.ad.base.IAD;

public class Param {
    public String appId;//ADSDK: 广告调用方ID
    public String appKey;
    /**
     * Private, so it can be changed only through setShowNotification; defaults to true.
     */
    private boolean showNotification = true; //是否在通知栏显示该广告
    public String channel; //ADSDK: 广告调用方渠道号
    public String unitId;//ADSDK: 库使用方的旧账户id
    public Class<IAD> clazzName; //ADSDK: 渠道图谱 框架内部使用请勿关注

    public String bannerId;//ADSDK: 横幅广告位的唯一标识
    public String interactId;//ADSDK: 插屏广告位的唯一标识
    public String videoId;
    public String rewardVideoId;//ADSDK: 激励视频广告位的唯一标识
    public String splashId;//ADSDK: 开屏广告位的唯一标识
    public String feedId;//ADSDK: 信息流广告位的唯一标识
    public String drawId;
    public String placementId;
    /**
     * Nullable Boolean; getPaid turns null into false.
     */
    public Boolean isPaid; //ADSDK: 区分是否付费账号

    public Position bannerPosition; //ADSDK: 横幅广告的位置

    public Position feedPosition;//ADSDK: 信息流广告的位置
    public int feedWidth;//ADSDK: 原生模板/自渲染-广告位宽
    public int feedHeight;//ADSDK: 原生模板/自渲染-广告位高


    /**
     * Null until setVideoPortrait is called, and getVideoPortrait returns that null, so callers
     * must not unbox it without checking.
     */
    private Boolean videoPortrait;
    public int bannerWidth = 600; //ADSDK: 横幅广告位宽
    public int bannerHeight = 90;//ADSDK: 横幅广告位高
    public int interactWidth = 1;//ADSDK: 插屏广告的宽
    public int interactHeight = 1;//ADSDK: 插屏广告的高

    public int requestDrawNum = 1;//ADSDK: 默认请求几个draw广告
    public String extra = "";//ADSDK: 广告额外自定义参数


    public String getUnitId() {
        return unitId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public Class<IAD> getClazzName() {
        return clazzName;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getInteractId() {
        return interactId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getRewardVideoId() {
        return rewardVideoId;
    }

    public String getSplashId() {
        return splashId;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getDrawId() {
        return drawId;
    }

    public Position getBannerPosition() {
        return bannerPosition;
    }

    public Position getFeedPosition() {
        return feedPosition;
    }

    public int getFeedWidth() {
        return feedWidth;
    }

    public int getFeedHeight() {
        return feedHeight;
    }

    public Boolean getVideoPortrait() {
        return videoPortrait;
    }

    public int getBannerWidth() {
        return bannerWidth;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public int getInteractWidth() {
        return interactWidth;
    }

    public int getInteractHeight() {
        return interactHeight;
    }

    public int getRequestDrawNum() {
        return requestDrawNum;
    }

    public boolean getShowNotification() {
        return showNotification;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean getPaid() {
        // Unset or explicitly null counts as not paid.
        return isPaid == null ? false : isPaid;
    }

    public String getExtra() {
        return extra;
    }

    public void setBannerPosition(Position bannerPosition) {
        this.bannerPosition = bannerPosition;
    }

    public void setFeedPosition(Position position) {
        this.feedPosition = position;
    }

    public void setFeedWidth(int width) {
        this.feedWidth = width;
    }

    public void setFeedHeight(int height) {
        this.feedHeight = height;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
    public void setDrawId(String drawId) {
        this.drawId = drawId;
    }
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
    public void setSplashId(String splashId) {
        this.splashId = splashId;
    }

    /**
     * Takes a primitive, so once set the value can no longer go back to null.
     */
    public void setVideoPortrait(boolean portrait){
        this.videoPortrait = portrait;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setInteractId(String interactId) {
        this.interactId = interactId;
    }

    public void setRewardVideoId(String rewardVideoId) {
        this.rewardVideoId = rewardVideoId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setClazzName(Class<IAD> clazzName) {
        this.clazzName = clazzName;
    }

    public void setBannerWidth(int bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public void setInteractWidth(int interactWidth) {
        this.interactWidth = interactWidth;
    }

    public void setInteractHeight(int interactHeight) {
        this.interactHeight = interactHeight;
    }
    public void setRequestDrawNum(int num) {
        this.requestDrawNum = num;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Accepts null, which getPaid reads as false.
     */
    public void setPaid(Boolean paid) {
        isPaid = paid;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 获取广告位ID.
     * @param type 广告类型
     * @return 广告位ID
     */
    public String getSlotId(int type) {
        // Starts as "", so an unknown type returns an empty string, while a known type returns its
        // field, which is null if never set. Example: type 3 returns rewardVideoId.
        String slotId = "";
        switch (type) {
            case 0: // 横幅
                slotId = getBannerId();
                break;
            case 1: // 插屏
                slotId = getInteractId();
                break;
            case 2: // 视频
                slotId = getVideoId();
                break;
            case 3: // 激励视频
                slotId = getRewardVideoId();
                break;
            case 4: // 开屏
                slotId = getSplashId();
                break;
            case 5: // 信息流
                slotId = getFeedId();
                break;
            case 6: // draw
                slotId = getDrawId();
                break;
            default:
                break;
        }
        return slotId;
    }

    @Override
    public String toString() {
        // Includes most fields, but leaves out unitId, splashId, placementId, feedPosition,
        // isPaid, extra, showNotification, videoPortrait and requestDrawNum.
        return "Param{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", channel='" + channel + '\'' +
                ", clazzName=" + clazzName +
                ", bannerId='" + bannerId + '\'' +
                ", interactId='" + interactId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", rewardVideoId='" + rewardVideoId + '\'' +
                ", feedId='" + feedId + '\'' +
                ", drawId='" + drawId + '\'' +
                ", bannerPosition=" + bannerPosition +
                ", bannerWidth=" + bannerWidth +
                ", bannerHeight=" + bannerHeight +
                ", feedWidth=" + feedWidth +
                ", feedHeight=" + feedHeight +
                ", interactWidth=" + interactWidth +
                ", interactHeight=" + interactHeight +
                '}';
    }

    /**
     * Leaves appId, appKey and channel null.
     */
    public Param(){}

    public Param(String appId, String channel) {
        this.appId = appId;
        // appKey becomes "" rather than null; every slot id stays null.
        this.appKey = "";
        this.channel = channel;
    }

    public Param(String appId,String appKey, String channel) {
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
    }
}
