/*
 * hasNetwork, isWIFIConnected, getNetType and getActiveNetworkSubType all read the active
 * NetworkInfo through getActiveNetworkInfo. That helper turns a null context or a
 * SecurityException into null, which each caller treats as offline. The IMEI is read only under a
 * permission that is already granted, and GETs are forwarded to KwaiNetwork. A process-wide
 * once-cookie map, guarded by its own monitor, is replaced by setOnceCookie and merged by
 * getCookieOnce into an outgoing Cookie header.
 */
package com.kwai.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.net.KwaiNetwork;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Network state, the device IMEI, a blocking GET, and the shared once-cookie store.
 * <p>
 * Once-cookies: a caller sets the cookies one request needs (setOnceCookie), makes the request and
 * clears them again with an empty map. Every HTTP client of the SDK asks getCookieOnce for the
 * Cookie header to send while they are set.
 */
public class NetworkUtil {

    /**
     * LinkedHashMap keeps the order in which cookies were set, so the merged header lists them
     * predictably. Every access locks on the map itself.
     */
    private static final Map<String, String> sOnceCookies = new LinkedHashMap<>();

    public static boolean hasNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting counts as no network.
        return info != null && info.isConnected();
    }

    public static boolean isWIFIConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The connected network's type name ("WIFI", "MOBILE", ...); null when offline.
     */
    public static String getNetWorkType(Context context) {
        // Delegates to the kwaigame NetworkUtil method of the same name rather than to
        // getActiveNetworkInfo.
        return com.kwai.opensdk.kwaigame.internal.common.util.NetworkUtil.getNetWorkType(context);
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "mobile" (other cellular) or "none".
     */
    public static String getNetType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // A connected network that is neither Wi-Fi nor mobile reports its own type name
        // lower-cased, or "none" if it has no name.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName() == null ? "none" : info.getTypeName().toLowerCase();
        }
        // Cellular subtypes map to generations. IWLAN is counted as 4g, and any subtype not
        // listed, including NETWORK_TYPE_UNKNOWN (0), gives "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    /**
     * The active network's subtype (a TelephonyManager.NETWORK_TYPE_* value, 0 for Wi-Fi); -1 when
     * offline.
     */
    public static int getActiveNetworkSubType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getSubtype();
    }

    /**
     * The IMEI when READ_PHONE_STATE is already granted and the system hands it out; "" otherwise.
     * Never asks for the permission.
     */
    public static String getIMEIWithoutRequestPermission() {
        Context context = GlobalData.getContext();
        // A null GlobalData context and a missing grant both return "" before any system service
        // is touched.
        if (context == null
                || context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // getImei exists only from Android 8.0 (API 26), so older systems use getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            // A null value from the system becomes "", so this method never returns null.
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // Since Android 10 ordinary apps get a SecurityException here.
            return "";
        }
    }

    /**
     * Blocking GET of url with the params as its query; the body text, or null on failure.
     */
    public static String get(String url, Map<String, String> params, Map<String, String> headers) {
        return KwaiNetwork.get(url, params, headers);
    }

    /**
     * Replaces the once-cookies; an empty or null map clears them.
     */
    public static void setOnceCookie(Map cookies) {
        synchronized (sOnceCookies) {
            // The old set is dropped first, so cookies never accumulate across requests; a null
            // map leaves the store empty.
            sOnceCookies.clear();
            if (cookies != null) {
                for (Object key : cookies.keySet()) {
                    Object value = cookies.get(key);
                    // Entries with a null key or value are skipped, and the rest are stringified,
                    // so a raw map of numbers also works. Example: {"a": 1, "b": null} stores only
                    // a=1.
                    if (key != null && value != null) {
                        sOnceCookies.put(String.valueOf(key), String.valueOf(value));
                    }
                }
            }
        }
    }

    /**
     * The Cookie header to send: the request's own cookies with the once-cookies added (a
     * once-cookie replaces a request cookie of the same name); "" while no once-cookie is set, so
     * the request keeps its own header.
     */
    public static String getCookieOnce(String requestCookie) {
        Map<String, String> merged = new LinkedHashMap<>();
        synchronized (sOnceCookies) {
            // Checked under the same lock as the putAll below, so a concurrent setOnceCookie
            // cannot empty the store between the check and the copy.
            if (sOnceCookies.isEmpty()) {
                return "";
            }
            if (!TextUtils.isEmpty(requestCookie)) {
                // The request header is split on ';' into pairs. A pair without '=', or one
                // starting with '=', is kept whole as a name with an empty value.
                for (String part : requestCookie.split(";")) {
                    String pair = part.trim();
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        merged.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    } else {
                        merged.put(pair, "");
                    }
                }
            }
            // putAll runs after parsing, so once-cookies overwrite same-named request cookies,
            // which keep their original position. Example: request "a=1; b=2" with once {b=9, c=3}
            // gives "a=1; b=9; c=3".
            merged.putAll(sOnceCookies);
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : merged.entrySet()) {
            if (builder.length() > 0) {
                builder.append("; ");
            }
            // A valueless cookie comes out as "name=", so "flag" in the request is sent back as
            // "flag=".
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Reading the active network needs ACCESS_NETWORK_STATE; without it the
            // SecurityException caught below yields null.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }
}
