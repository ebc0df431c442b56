/*
 * Reports mobile carrier and connectivity details. getISP gets an operator code from getIMSI,
 * which asks TelephonyManager.getSimOperator and, if that is empty, tries a reflective per-slot
 * lookup for slot 0 then slot 1. getISP then maps the code's first five characters to a provider
 * name through a static table and caches the answer in a static field. getNetWorkType and
 * isNetAvailable both read the active network from ConnectivityManager, but test it differently.
 */
package com.kwai.opensdk.kwaigame.internal.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

public final class NetworkUtil {
    /**
     * Cache for getISP: once it holds "N/A" or a table hit, later calls return it without querying
     * again; a table miss leaves it null, so those lookups repeat each call.
     */
    private static String isp;

    // 运营商映射.
    private final static HashMap<String, String> IMSI_PROVIDER_MAP = new HashMap<String, String>();

    static {
        // Keys are five-character operator codes; several keys share the same provider name.
        IMSI_PROVIDER_MAP.put("46000", "ChinaMobile");// 中国移动
        IMSI_PROVIDER_MAP.put("46002", "ChinaMobile");
        IMSI_PROVIDER_MAP.put("46007", "ChinaMobile");

        IMSI_PROVIDER_MAP.put("46003", "ChinaTelecom");// 中国电信
        IMSI_PROVIDER_MAP.put("46005", "ChinaTelecom");

        IMSI_PROVIDER_MAP.put("46001", "ChinaUnicom");// 中国联通
        IMSI_PROVIDER_MAP.put("46006", "ChinaUnicom");

        IMSI_PROVIDER_MAP.put("46020", "ChinaMobile");
    }

    /**
     * Calls getSimOperatorGemini through reflection for slot 0 or 1 only; any other slot, a null
     * context, or any reflective failure such as the method not existing gives null.
     */
    public static String getDeviceIdBySlot(Context context, int slot) {
        if (context == null) {
            return null;
        }

        if (slot < 0 || slot > 1)
            return null;
        String imsi = null;
        try {
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
            Method getSimID = telephonyClass.getMethod("getSimOperatorGemini", int.class);
            Object ob_phone = getSimID.invoke(phone, slot);
            if (ob_phone != null) {
                imsi = ob_phone.toString();
            }
        } catch (Exception e) {
        }
        return imsi;
    }

    /**
     * 获取SIM卡运营商代码(MCC+MNC)，取不到时依次尝试卡槽0和卡槽1.
     *
     * @param context context
     * @return 运营商代码
     */
    public static String getIMSI(Context context) {
        if (context == null) {
            return null;
        }

        String imsi = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSimOperator();
            // The per-slot fallback only runs when the standard operator lookup returns null or an
            // empty string.
            if (TextUtils.isEmpty(imsi)) {
                imsi = getDeviceIdBySlot(context, 0);
                if (TextUtils.isEmpty(imsi)) {
                    imsi = getDeviceIdBySlot(context, 1);
                }
            }
        } catch (Exception e) {
        }

        return imsi;
    }

    /**
     * 根据IMSI判断移动运营商.
     *
     * @param context context
     * @return 运营商
     */
    public static String getISP(Context context) {
        if (!TextUtils.isEmpty(isp)) {
            return isp;
        }

        String imsi = getIMSI(context);
        // A null or too-short code is cached as "N/A", so later calls never retry the lookup.
        if (imsi == null) {
            isp = "N/A";
            return isp;
        }

        if (imsi.length() < 5) {
            isp = "N/A";
            return isp;
        }
        String key = imsi.substring(0, 5); // 使用国家运营商代码(MCC+MNC)的前5位
        // Example: "46001" is found in the table and cached; "46011" is not, so isp stays null and
        // the call returns "Unknown" without caching it.
        isp = IMSI_PROVIDER_MAP.get(key);
        if (isp != null) {
            return isp;
        }

        return "Unknown";
    }

    /**
     * 获取当前上网方式.
     *
     * @param context context
     * @return 当前已连接网络的类型名称，未连接时为null
     */
    public static String getNetWorkType(Context context) {
        if (context == null) {
            return null;
        }

        // 得到connectivity管理对象以得到网络可用状态.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is null when nothing is connected, and this method then returns null
        // rather than a type name.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }

        // The name comes from NetworkInfo, for example "WIFI" or "MOBILE".
        return  info.getTypeName();

    }

    /**
     * 同步方式：判断是否存在网络
     */
    public static boolean isNetAvailable(Context context) {
        // Treats the network as present when it is available, not necessarily connected, unlike
        // getNetWorkType; context must be non-null because it is used without a check.
        boolean hasNet = false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                hasNet = true;
            }
        }

        return hasNet;
    }

}
