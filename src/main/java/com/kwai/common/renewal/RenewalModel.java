/*
 * A mutable holder with a getter and setter per field and no checks. A new model has null strings
 * and zero ints, so provider, days, price and firstPrice read 0 until set.
 */
package com.kwai.common.renewal;

/**
 * What the game fills in to sign an auto-renewal (subscription) agreement; the fields are sent to
 * the agreement apply request as they are. Prices are in the smallest currency unit.
 */
public class RenewalModel {
    private String channel;
    /**
     * An int code, unlike channel, which is free text; no range is checked.
     */
    private int provider;
    private String productId;
    private String productName;
    /**
     * A whole number of days; zero or negative values are not rejected here.
     */
    private int days;
    /**
     * In the smallest unit, so 30.00 in a currency with two decimals is 3000; an int holds at most
     * 2147483647 units.
     */
    private int price;
    /**
     * Kept separate from price; nothing here relates the two or checks their order.
     */
    private int firstPrice;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * Stored as given; its format is not checked.
     */
    private String userIp;
    private String notifyUrl;
    private String extension;
    /**
     * Stored as given; this class neither computes nor checks it.
     */
    private String sign;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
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

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getFirstPrice() {
        return firstPrice;
    }

    public void setFirstPrice(int firstPrice) {
        this.firstPrice = firstPrice;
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

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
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
}
