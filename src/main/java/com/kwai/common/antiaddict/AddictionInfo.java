/*
 * Anti-addiction state with a JSON round trip. toAddictionInfo reads leniently, so every missing
 * field takes its zero value and a missing status counts as normal. toJSONObject writes all eight
 * fields under the same keys, and reading that output back gives equal values. Setters let callers
 * change a parsed instance. isNormal and isRemindNormal check the two statuses on their own, so a
 * player can be normal yet still due a reminder.
 */
package com.kwai.common.antiaddict;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's anti-addiction state as the server reports it. A status or remind status of 0
 * means nothing to enforce or show; any other value asks for a block or a reminder.
 */
public class AddictionInfo {

    public static final int STATUS_NORMAL = 0;
    public static final int REMIND_STATUS_NORMAL = 0;

    private static final String KEY_STATUS = "status";
    private static final String KEY_REMIND_STATUS = "remind_status";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CAN_CLOSE = "canClose";
    private static final String KEY_ANONYMOUS = "anonymous";
    private static final String KEY_GAME_TIME_LEFT = "gameTimeLeft";
    private static final String KEY_INTERVAL = "interval";
    private static final String KEY_REMIND_WAY = "remind_way";

    private int status;
    private int remindStatus;
    /**
     * Starts as an empty string, so getMessage is non-null unless setMessage(null) is called.
     */
    private String message = "";
    private boolean canClose;
    private boolean anonymous;
    private int gameTimeLeft;
    private long interval;
    private int remindWay;

    public static AddictionInfo toAddictionInfo(JSONObject json) {
        AddictionInfo info = new AddictionInfo();
        // A null object gives an instance with every field at zero or empty, which passes both
        // isNormal and isRemindNormal.
        if (json == null) {
            return info;
        }
        // optInt gives 0 when the key is missing, so an absent status is read as STATUS_NORMAL.
        info.status = json.optInt(KEY_STATUS);
        info.remindStatus = json.optInt(KEY_REMIND_STATUS);
        // The explicit "" fallback keeps message non-null when the key is absent.
        info.message = json.optString(KEY_MESSAGE, "");
        info.canClose = json.optBoolean(KEY_CAN_CLOSE);
        info.anonymous = json.optBoolean(KEY_ANONYMOUS);
        info.gameTimeLeft = json.optInt(KEY_GAME_TIME_LEFT);
        info.interval = json.optLong(KEY_INTERVAL);
        // The server sends remind_way as {"type": n} (as UserStatusBean reads it); a plain number is
        // taken as it is.
        JSONObject remindWay = json.optJSONObject(KEY_REMIND_WAY);
        // {"remind_way":{"type":2}} and {"remind_way":2} both give 2, and an absent key gives 0.
        // toJSONObject writes the plain number, which this second branch reads back.
        info.remindWay = remindWay != null ? remindWay.optInt("type") : json.optInt(KEY_REMIND_WAY);
        return info;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_STATUS, status);
            json.put(KEY_REMIND_STATUS, remindStatus);
            json.put(KEY_MESSAGE, message);
            json.put(KEY_CAN_CLOSE, canClose);
            json.put(KEY_ANONYMOUS, anonymous);
            json.put(KEY_GAME_TIME_LEFT, gameTimeLeft);
            json.put(KEY_INTERVAL, interval);
            // Written as a plain int and not as the object form, so the result keeps the number
            // only.
            json.put(KEY_REMIND_WAY, remindWay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Only status is checked; remindStatus is read separately through isRemindNormal.
     */
    public boolean isNormal() {
        return status == STATUS_NORMAL;
    }

    public boolean isRemindNormal() {
        return remindStatus == REMIND_STATUS_NORMAL;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isCanClose() {
        return canClose;
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public int getGameTimeLeft() {
        return gameTimeLeft;
    }

    public void setGameTimeLeft(int gameTimeLeft) {
        this.gameTimeLeft = gameTimeLeft;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getRemindWay() {
        return remindWay;
    }

    public void setRemindWay(int remindWay) {
        this.remindWay = remindWay;
    }
}
