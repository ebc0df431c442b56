/*
 * Carries the user id, user token, group key and amount for one cash request. The three-argument
 * constructor sets the amount to 0, and url starts as "". All fields are public, and url is the
 * only one with a setter.
 */
package com.kwai.opensdk.kwaigame.client.pay;

public class CashParams {
    public String userId;
    public String userToken;
    public String mGroupKey;
    public int mMoney;
    public String url = "";

    public CashParams(String userId, String userToken, String groupKey) {
        // Delegates with money 0, so getMoney gives 0 for objects built this way.
        this(userId, userToken, groupKey, 0);
    }

    public CashParams(String userId, String userToken, String groupKey, int money) {
        this.userId = userId;
        this.userToken = userToken;
        this.mGroupKey = groupKey;
        this.mMoney = money;
    }

    public String getGroupKey() {
        return mGroupKey;
    }

    public int getMoney() {
        return mMoney;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
