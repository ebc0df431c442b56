/*
 * Reads a "launchData" JSON extra from an activity's intent and records in static state the run
 * mode, provider id and auth code. When the mode is 1, it creates a single CloudServiceConnector,
 * connects it on a worker thread and tells the registered AllInCloudRunModeListener. Data that
 * arrives through the connector goes to sReceivedDataListener. A new-auth-code command there
 * updates sAuthCode and notifies the auth-code listeners, and every other command goes to the data
 * listeners that accept it. The send methods, including refreshAuthCode, return false until
 * parseLaunchData has created the connector.
 */
package com.kwai.common.cloudgame;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.listener.AllInCloudRunModeListener;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudRunMode {

    public static final String TAG = "CloudRunMode";

    /**
     * Each set is guarded by synchronizing on the set itself. Listeners are called while that lock
     * is held. Because these are HashSets, a listener added twice is kept and called only once.
     */
    static final Set<AllInCloudReceivedDataListener> CLOUD_RECEIVED_DATA_LISTENER_SET = new HashSet<>();
    static final Set<CloudAuthCodeChangeListener> AUTH_CODE_CHANGED_LISTENER_SET = new HashSet<>();

    /**
     * A value of 1 means cloud mode is on, and any other value means off. The field stays 0 until
     * launch data that carries runMode has been parsed.
     */
    private static int sMode;
    private static int sProviderId;

    private static String sAuthCode;

    /**
     * Created at most once, on the first parse with the mode on. Later launch data with another
     * providerId keeps the first connector.
     */
    private static CloudServiceConnector sConnector;
    private static AllInCloudRunModeListener sCloudRunModeListener;

    public static void addAllInCloudReceivedDataListener(AllInCloudReceivedDataListener listener) {
        if (listener != null) {
            synchronized (CLOUD_RECEIVED_DATA_LISTENER_SET) {
                CLOUD_RECEIVED_DATA_LISTENER_SET.add(listener);
            }
        }
    }

    /**
     * A null listener is ignored, and this is true of all four add and remove methods.
     */
    public static void addCloudAuthCodeChangeListener(CloudAuthCodeChangeListener listener) {
        if (listener != null) {
            synchronized (AUTH_CODE_CHANGED_LISTENER_SET) {
                AUTH_CODE_CHANGED_LISTENER_SET.add(listener);
            }
        }
    }

    public static String getAuthCode() {
        return sAuthCode;
    }

    public static String getCloudRunModeAdUnitId() {
        if (sCloudRunModeListener != null) {
            return sCloudRunModeListener.getCloudRunModeAdUnitId();
        }
        // Returns null when no run-mode listener has been set.
        return null;
    }

    public static boolean isOn() {
        return sMode == 1;
    }

    /**
     * Delivers to every listener whose isAcceptedCmd returns true for data.first, so one command
     * can reach several listeners or none.
     */
    static void notifyAllInCloudReceivedDataListener(Pair<String, String> data) {
        if (data != null) {
            synchronized (CLOUD_RECEIVED_DATA_LISTENER_SET) {
                for (AllInCloudReceivedDataListener listener :
                        CLOUD_RECEIVED_DATA_LISTENER_SET) {
                    if (listener.isAcceptedCmd(data.first)) {
                        listener.onCloudReceivedData(data.first, data.second);
                    }
                }
            }
        }
    }

    static void notifyCloudRunModeOnListener() {
        if (sCloudRunModeListener != null) {
            sCloudRunModeListener.cloudRunModeOn();
        }
    }

    /**
     * Because sMode is static, the float is closed whenever the mode is already on, even when this
     * activity's intent has no launch data.
     */
    public static void onActivityCreated(Activity activity) {
        Flog.d(TAG, "onActivityCreated " + activity.getClass().getSimpleName());
        if (activity != null) {
            if (activity.getIntent() != null && activity.getIntent().hasExtra("launchData")) {
                Flog.d(TAG, "onActivityCreated has data");
                parseLaunchData(activity, activity.getIntent());
            }
            if (isOn()) {
                AllInSDKClient.closeFloat();
            }
        }
    }

    /**
     * Re-parsing can change the mode and the auth code. It never replaces an existing connector,
     * but it does notify the run-mode listener again.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        Flog.d(TAG, "onNewIntent " + activity.getClass().getSimpleName());
        if (activity != null && intent != null && intent.hasExtra("launchData")) {
            Flog.d(TAG, "onNewIntent has data");
            parseLaunchData(activity, intent);
        }
    }

    /**
     * If the extra is not valid JSON, the JSONObject constructor throws before any field is
     * assigned, and the exception is only logged. optInt gives 0 for a missing runMode, which
     * leaves the mode off.
     */
    static void parseLaunchData(Activity activity, Intent intent) {
        Flog.d(TAG, "start parseLaunchData");
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("launchData"));

            sMode = json.optInt("runMode");
            sProviderId = json.optInt("providerId");
            // org.json's optString returns "" for a missing key, so the isEmpty check below cannot
            // meet null. The log prints "***" in place of a non-empty code.
            sAuthCode = json.optString("authCode");
            boolean visualLogEnable = json.optBoolean("visualLogEnable", false);
            CloudModeLog.setEnable(visualLogEnable);

            String message = "mode=" + sMode + ", providerId=" + sProviderId + ", authCode=" + (sAuthCode.isEmpty() ? "" : "***") + ", visualLogEnable=" + visualLogEnable;
            Flog.d(TAG, message);
            CloudModeLog.visualLog(message);

            if (isOn()) {
                // The connection is made on a ThreadUtil worker because connectService may sleep
                // 500 ms between its bind attempts.
                if (sConnector == null) {
                    sConnector = new CloudServiceConnector(activity, sProviderId, sReceivedDataListener);
                    ThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            sConnector.connectService();
                        }
                    });
                }
                // Runs on every parse that finds the mode on, not only the first one.
                notifyCloudRunModeOnListener();
            }
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
            CloudModeLog.visualLog(e.getMessage());
        }
    }

    /**
     * Listeners are notified on every parse that succeeds, even when the code has not changed. A
     * missing authCode becomes "" because optString returns that for an absent key. Malformed JSON
     * is ignored and notifies no one.
     */
    static void parseNewAuthCode(String bizData) {
        if (bizData != null) {
            try {
                JSONObject json = new JSONObject(bizData);
                String newAuthCode = json.optString("authCode");
                if (newAuthCode != null) {
                    if (!newAuthCode.equals(sAuthCode)) {
                        sAuthCode = newAuthCode;
                    }
                }
                synchronized (AUTH_CODE_CHANGED_LISTENER_SET) {
                    for (CloudAuthCodeChangeListener listener : AUTH_CODE_CHANGED_LISTENER_SET) {
                        listener.onAuthCodeChanged();
                    }
                }
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    /**
     * Sends a body of the form {"appId": appId} under the refresh command. It returns false when
     * there is no connector or when building or sending the body throws.
     */
    public static boolean refreshAuthCode(String appId) {
        String message = "refreshAuthCode appId=" + appId;
        Flog.d(TAG, message);
        if (sConnector != null) {
            CloudModeLog.visualLog(message);
            JSONObject body = new JSONObject();
            try {
                body.put("appId", appId);
                return sConnector.sendData("KWAI.CGAME.REFRESH.AUTHCODE", body.toString());
            } catch (Exception e) {
                // ignore
            }
        }
        return false;
    }

    public static void removeAllInCloudReceivedDataListener(AllInCloudReceivedDataListener listener) {
        if (listener != null) {
            synchronized (CLOUD_RECEIVED_DATA_LISTENER_SET) {
                CLOUD_RECEIVED_DATA_LISTENER_SET.remove(listener);
            }
        }
    }

    public static void removeCloudAuthCodeChangeListener(CloudAuthCodeChangeListener listener) {
        if (listener != null) {
            synchronized (AUTH_CODE_CHANGED_LISTENER_SET) {
                AUTH_CODE_CHANGED_LISTENER_SET.remove(listener);
            }
        }
    }

    /**
     * The message is always written to Flog, but the visual log only gets it once a connector
     * exists.
     */
    public static boolean sendData(String cmd, String bizData) {
        String message = "sendData cmd=" + cmd + ", data=" + bizData;
        Flog.d(TAG, message);
        if (sConnector != null) {
            CloudModeLog.visualLog(message);
            return sConnector.sendData(cmd, bizData);
        }
        return false;
    }

    /**
     * retryCount and intervalMs go to the connector unchanged.
     */
    public static boolean sendDataWithNeedAck(String cmd, String bizData, int retryCount, int intervalMs) {
        String message = "sendDataWithNeedAck cmd=" + cmd + ", data=" + bizData;
        Flog.d(TAG, message);
        if (sConnector != null) {
            CloudModeLog.visualLog(message);
            return sConnector.sendDataWithNeedAck(cmd, bizData, retryCount, intervalMs);
        }
        return false;
    }

    public static void setCloudRunModeListener(AllInCloudRunModeListener listener) {
        CloudRunMode.sCloudRunModeListener = listener;
        // A listener set after launch data has already turned the mode on still receives
        // cloudRunModeOn right away.
        if (isOn()) {
            notifyCloudRunModeOnListener();
        }
    }

    /**
     * The one instance that is passed to the connector. The new-auth-code command is handled here
     * and never reaches the data listeners.
     */
    static CloudServiceConnector.ReceivedDataListener sReceivedDataListener = new CloudServiceConnector.ReceivedDataListener() {

        @Override
        public void onReceivedData(Pair<String, String> data) {
            Flog.d(TAG, "onReceivedData data=" + data);
            if (data != null) {
                CloudModeLog.visualLog("onReceiveData cmd=" + data.first + ", bizData=" + data.second);
                if ("KWAI.CGAME.NEW.AUTHCODE".equals(data.first)) {
                    CloudRunMode.parseNewAuthCode(data.second);
                } else {
                    notifyAllInCloudReceivedDataListener(data);
                }
            }
        }
    };

    public interface CloudAuthCodeChangeListener {

        void onAuthCodeChanged();
    }
}
