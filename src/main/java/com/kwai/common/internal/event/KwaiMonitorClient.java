/*
 * A single instance implements six event interfaces and joins the event bus only while a tracker
 * switch is on. Each event method reduces its arguments to an event name and a string, then calls
 * track, which writes one debug line per enabled tracker. Each setter re-evaluates registration,
 * so the order in which setHioSwitch and setReYunSwitch are called makes no difference.
 */
package com.kwai.common.internal.event;

import com.kwai.common.internal.event.event.ADVideoShowEvent;
import com.kwai.common.internal.event.event.GameCreateRoleEvent;
import com.kwai.common.internal.event.event.GamePurchaseEvent;
import com.kwai.common.internal.event.event.GameRoleUpdateLevel;
import com.kwai.common.internal.event.event.KwaiMonitorEvent;
import com.kwai.common.internal.event.event.RewardVideoShowEvent;
import com.kwai.common.internal.log.Flog;

import org.json.JSONObject;

/**
 * Receives the attribution events (purchase, role, ad video, monitor) for the two ad-attribution
 * trackers, hio and ReYun. Each tracker is on or off by the server config (ConfigTask); the
 * tracker libraries are not part of this build, so an event for an enabled tracker is written to
 * the SDK log under its name.
 */
public class KwaiMonitorClient extends KwaiEventHandler implements KwaiMonitorEvent, GamePurchaseEvent,
        GameCreateRoleEvent, GameRoleUpdateLevel, ADVideoShowEvent, RewardVideoShowEvent {

    private static final String TAG = "KwaiMonitorClient";
    private static final KwaiMonitorClient sInstance = new KwaiMonitorClient();

    /**
     * Volatile, so an event thread sees a switch flipped on another thread. Both start false, so
     * the client stays unregistered until a setter turns one on.
     */
    private static volatile boolean sHioSwitch;
    private static volatile boolean sReYunSwitch;

    private KwaiMonitorClient() {
    }

    public static void setHioSwitch(boolean enable) {
        sHioSwitch = enable;
        updateRegistration();
    }

    public static void setReYunSwitch(boolean enable) {
        sReYunSwitch = enable;
        updateRegistration();
    }

    public static boolean isHioEnable() {
        return sHioSwitch;
    }

    public static boolean isReYunEnable() {
        return sReYunSwitch;
    }

    /**
     * Listens for events only while at least one tracker is enabled.
     */
    private static void updateRegistration() {
        // KwaiEventCenter ignores a repeated register and a remove of an absent handler, so
        // calling this from every setter, even with an unchanged value, has no extra effect.
        if (sHioSwitch || sReYunSwitch) {
            sInstance.register();
        } else {
            sInstance.unRegister();
        }
    }

    /**
     * The switches are read again for every event. With hio off and ReYun on, the client stays
     * registered but writes only the "reyun" line.
     */
    private void track(String event, String data) {
        if (sHioSwitch) {
            Flog.d(TAG, "hio " + event + " " + data);
        }
        if (sReYunSwitch) {
            Flog.d(TAG, "reyun " + event + " " + data);
        }
    }

    @Override
    public void monitorEvent(String event, JSONObject data) {
        // A null data object is logged as an empty string rather than "null".
        track(event, data == null ? "" : data.toString());
    }

    @Override
    public void gameConsumption(double amount) {
        // The amount uses Double's text form, so 6 becomes "6.0".
        track("game_consumption", String.valueOf(amount));
    }

    @Override
    public void roleInfo(String roleName) {
        track("create_role", roleName);
    }

    @Override
    public void roleLevelUpdate(int level) {
        track("role_level", String.valueOf(level));
    }

    @Override
    public void adVideoShow(String product) {
        track("ad_video_show", product);
    }

    @Override
    public void rewardVideoShow(String product) {
        track("reward_video_show", product);
    }
}
