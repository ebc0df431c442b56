/*
 * Mutable carrier for one purchase request, filled by the game through setters and passed along
 * while the order is placed. Every field is a plain property with no checks: setters accept null,
 * zero or negative values alike, and no getter derives anything. The instance is updated in place
 * during the flow, with orderId rewritten to the server's number and data and errorMsg filled with
 * the outcome. Nothing resets these fields, so a reused instance still carries the previous
 * purchase's values.
 */
package com.kwai.common.pay.model;
/**
 * One purchase the game asks for. The price is in the smallest unit of the currency (fen for CNY).
 * data holds the order the server placed; orderId is the game's own order number until the
 * server's out_trade_no replaces it; errorMsg tells why the model was refused.
 */
public class PayModel {
    private String appID;
    private String channel;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Nothing here ties productNum to price.
     */
    private int productNum;
    /**
     * In minor units, so 6 yuan is 600; an int holds up to 2147483647 fen, about 21 million yuan.
     */
    private int price;
    private String coinName;
    private String payNotifyUrl;
    private String userIp;
    private String extension;
    /**
     * Stored as given; nothing here recomputes it when other fields change.
     */
    private String sign;
    /**
     * Holds the game's order number at first; the same field later takes out_trade_no, so read it
     * again after the server answers.
     */
    private String orderId;
    private String pointId;
    /**
     * A string, unlike productNum, so it is neither parsed nor checked here.
     */
    private String pointCount;
    /**
     * couponID and couponInfo are independent; setting one neither clears nor fills the other.
     */
    private String couponID;
    private String couponInfo;
    /**
     * Free text; nothing here limits its values.
     */
    private String paymentType;
    /**
     * Null until set; the order is kept as the string passed to setData.
     */
    private String data;
    /**
     * Null until something sets it; it changes in place, so check it on the same instance that was
     * passed along.
     */
    private String errorMsg;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getProductNum() {
        return productNum;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getPointCount() {
        return pointCount;
    }

    public void setPointCount(String pointCount) {
        this.pointCount = pointCount;
    }

    public String getCouponID() {
        return couponID;
    }

    public void setCouponID(String couponID) {
        this.couponID = couponID;
    }

    public String getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(String couponInfo) {
        this.couponInfo = couponInfo;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
