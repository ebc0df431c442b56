/*
 * Static helpers with no instance state. They read policy switches stored in ConfigStore as small
 * JSON objects, find the storage location, classify the network, run shell commands, read system
 * properties and take SHA-256 digests. Reports go through send, which queues a TaskExecutor job
 * that wraps the payload and calls postJson. postJson does a blocking HTTP POST, so direct callers
 * must be off the main thread. Readers catch every Throwable and return a fixed fallback
 * (NET_NONE, "", "KWE_PE", or the default) instead of throwing.
 */
package com.kuaishou.dfp.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.kuaishou.dfp.core.executor.PrioritizedRunnable;
import com.kuaishou.dfp.core.executor.TaskExecutor;
import com.kwai.common.internal.net.ServerSetting;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The module's gate to the device and the server: policy switches, storage, network state, shell
 * and system properties, digests, and the reports (events, timings, logs) sent to the device-id
 * server. Every request goes to {@link #HOST}, rewritten through ServerSetting when a test server
 * is set.
 */
public class ConfigGate {
    public static final String HOST = "https://dfp.example";
    /**
     * send appends this path to HOST for every report.
     */
    public static final String LOG_PATH = "/rest/infra/sdk/dfp/log";
    /**
     * Network type codes of getNetworkType; a bit each.
     */
    public static final int NET_NONE = 0;
    /**
     * getNetworkType returns exactly one of these codes. They are distinct powers of two, so they
     * can also be combined in a mask.
     */
    public static final int NET_OTHER = 1;
    public static final int NET_WIFI = 2;
    public static final int NET_2G = 4;
    public static final int NET_3G = 8;
    public static final int NET_4G = 16;
    public static final int NET_5G = 32;
    /**
     * These keys share the ConfigStore preferences file with that class's own keys.
     */
    private static final String KEY_RETRY_STATE = "did_retry_state";
    private static final String KEY_LAST_DETECTION = "env_last";
    /**
     * postJson uses this for both the connect and the read timeout, so each phase can wait up to
     * 10 s.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private ConfigGate() {
    }

    /**
     * Records when the environment detection last ran, after its report tasks were queued.
     */
    public static void apply(Context context, ConfigStore config) {
        // Stored as decimal epoch ms inside a string; the context argument is not used.
        config.putString(KEY_LAST_DETECTION, Long.toString(System.currentTimeMillis()));
    }

    /**
     * Records whether the did retry listeners are registered: the scene while they are, 0 once
     * released.
     */
    public static void setState(Context context, int scene, boolean released) {
        try {
            // Example: registering for scene 3 stores "3" and releasing stores "0", so a scene of
            // 0 cannot be told apart from released.
            new ConfigStore(context).putString(KEY_RETRY_STATE, released ? "0" : Integer.toString(scene));
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * A policy switch stored by DfpManager.applyPolicy as {"1": 0|1}; a switch never given is off.
     */
    public static boolean isAllowed(Context context, ConfigStore config, String policy) {
        // The default is false, so a missing or unparsable entry denies.
        return isEnabled(config, policy, false);
    }

    public static boolean isEnabled(ConfigStore config, String policy, boolean defaultValue) {
        try {
            // ConfigStore.getString returns "" for a missing key, and the next check turns that
            // into the default.
            String value = config.getString(policy);
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            }
            // Example: {"1":1} gives true, {"1":0} or {"1":2} gives false, and {} gives the
            // default. A non-JSON string throws and also falls back to the default.
            return new JSONObject(value).optInt("1", defaultValue ? 1 : 0) == 1;
        } catch (Throwable e) {
            Logger.log(e);
            return defaultValue;
        }
    }

    /**
     * The shared external storage root where the module keeps its cross-app files, or the app's
     * own external files dir when appOwn is set.
     */
    public static File getStorageDir(Context context, boolean appOwn) {
        if (appOwn) {
            // getExternalFilesDir returns null when storage is unavailable, and then the shared
            // root is returned even though appOwn was set.
            File own = context.getExternalFilesDir(null);
            if (own != null) {
                return own;
            }
        }
        return Environment.getExternalStorageDirectory();
    }

    /**
     * True where external storage is mounted and granted at install time (below API 23), so no
     * runtime permission check is needed.
     */
    public static boolean canAccessStorage() {
        try {
            // From API 23 on this is always false, which leaves the runtime permission check to
            // callers.
            return Build.VERSION.SDK_INT < 23 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Throwable e) {
            return false;
        }
    }

    @SuppressLint("MissingPermission")
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A missing service, no active network, and a network that is not yet connected all
            // give NET_NONE.
            if (info == null || !info.isConnected()) {
                return NET_NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NET_WIFI;
            }
            // Ethernet, VPN and every other non-Wi-Fi, non-mobile type become NET_OTHER.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return NET_OTHER;
            }
            // Only the listed 2G subtypes, LTE and NR get their own code; every other mobile
            // subtype, including UNKNOWN and HSPA, is reported as 3G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NET_2G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NET_4G;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NET_5G;
                default:
                    return NET_3G;
            }
        } catch (Throwable e) {
            Logger.log(e);
            return NET_NONE;
        }
    }

    /**
     * Runs a shell command and gives its first output line, "KWE_N" when it prints nothing and
     * "KWE_PE" when it cannot run.
     */
    public static String runCommand(String command) {
        Process process = null;
        BufferedReader reader = null;
        try {
            // exec(String) splits the command on whitespace and runs it without a shell, so pipes,
            // quotes and redirects are not interpreted.
            process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8));
            // Only the first line is read, and this blocks until a line or end of stream arrives;
            // any later output is dropped when the process is destroyed.
            String line = reader.readLine();
            return TextUtils.isEmpty(line) ? "KWE_N" : line.trim();
        } catch (Throwable e) {
            Logger.log(e);
            return "KWE_PE";
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {
            }
            if (process != null) {
                // The process is destroyed even after a successful read, so it never outlives the
                // call.
                process.destroy();
            }
        }
    }

    public static void reportEvent(Context context, String code, String json) {
        // Events are always queued with realtime set to false.
        send(context, code, json, false);
    }

    public static void sendTimingReport(Context context, String json) {
        // The timing report always uses this fixed code and is never realtime.
        send(context, "900105", json, false);
    }

    public static void reportLog(Context context, String code, String json, boolean realtime) {
        send(context, code, json, realtime);
    }

    /**
     * Posts one report to the log path on the module's executor; a failure is only logged.
     */
    private static void send(final Context context, final String code, final String json, final boolean realtime) {
        // The POST runs on the executor, so callers on any thread, including the main thread, are
        // not blocked by the network.
        TaskExecutor.getInstance().execute(new PrioritizedRunnable() {
            @Override
            public void execute() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("code", code);
                    body.put("realtime", realtime);
                    body.put("pkg", context.getPackageName());
                    // data carries the caller's JSON as a string, so it is sent escaped inside the
                    // body rather than as a nested object.
                    body.put("data", json);
                    postJson(LOG_PATH, body);
                } catch (Throwable e) {
                    // There is no retry: a failed report is dropped after logging.
                    Logger.log(e);
                }
            }
        });
    }

    /**
     * Posts a JSON body to a path of the device-id server and parses the JSON reply. A reply
     * status other than 200 throws an IOException naming it.
     */
    public static JSONObject postJson(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = null;
        try {
            // The full URL passes through ServerSetting.rewrite before the connection opens.
            connection = (HttpURLConnection) new URL(ServerSetting.rewrite(HOST + path)).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Writing the body sends the request, and the stream is closed before the status is
            // read.
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.toString().getBytes(UTF_8));
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // The error body is not read, so the caller sees only the status code in the
                // message.
                throw new IOException("http " + status);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                String text = new String(buffer.toByteArray(), UTF_8).trim();
                // An empty reply parses as {} instead of throwing, while a non-JSON reply throws
                // JSONException to the caller.
                return TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
            } finally {
                in.close();
            }
        } finally {
            if (connection != null) {
                // disconnect runs on every path, including after the status exception.
                connection.disconnect();
            }
        }
    }

    public static String generateId() {
        // The result is 32 lower-case hex characters from a random UUID, with the dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Lower-case hex SHA-256 of the bytes; "" when they are null.
     */
    public static String hashBytes(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255 so %02x always prints two digits; for
                // example, byte -1 becomes "ff". A SHA-256 digest gives 64 characters in all.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Throwable e) {
            Logger.log(e);
            return "";
        }
    }

    public static String hashValue(String value) {
        // Hashing the UTF-8 bytes means the same text gives the same digest on every device.
        return value == null ? "" : hashBytes(value.getBytes(UTF_8));
    }

    /**
     * A system property through android.os.SystemProperties; "" when it is unset or unreadable.
     */
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is hidden API and is reached by reflection; its get returns "" for
            // an unset key.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Object value = cls.getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            Logger.log(e);
            return "";
        }
    }

    /**
     * The ICC ids of the active SIM subscriptions; on failure one "KWE_PE" entry (API 29 and up
     * keeps them from ordinary apps, which gives the empty strings the caller skips).
     */
    @SuppressLint("MissingPermission")
    public static String[] getSimSerials(Context context) {
        List<String> serials = new ArrayList<>();
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> infos = sm == null ? null : sm.getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    // A null ICC id is stored as "", so the array keeps one entry per
                    // subscription.
                    serials.add(info.getIccId() == null ? "" : info.getIccId());
                }
            }
        } catch (Throwable e) {
            Logger.log(e);
            // Entries read before the failure stay ahead of the marker.
            serials.add("KWE_PE");
        }
        // With no active subscriptions the result is an empty array.
        return serials.toArray(new String[0]);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Today as yyyyMMdd in the device's time zone.
     */
    public static String currentDay() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
        // uses the default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
