/*
 * Gathers small app helpers: device and package information, app launching, and typed read and
 * write access to one private SharedPreferences file named by KEY_SP_ALL_AD. ConfigTask and
 * SplashTask use that file to pass splash settings between runs. Package name and version are
 * cached in static fields after the first successful lookup.
 */
package com.kwai.allin.ad.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 离线存储访问
 */

public class AppUtil {

    /**
     * Shared cache of version name and code, filled by getPackageVersion and handed to callers as
     * this same array instance.
     */
    private static String[] version = new String[2];
    private static final String SOFT_DID_FORMAT = "ANDROID_%1$s_%2$s";
    private static final Pattern ANDROID_ID_PATTERN = Pattern.compile("^[0-9a-fA-F]{16}$");
    public static final String KEY_CHANNEL_CONFIG = "KEY_CHANNEL_CONFIG";
    public static final String KEY_AD_DRIFT = "KEY_AD_DRIFT_%s";
    public static final String KEY_LOCAL_AD = "KEY_LOCAL_AD_%s";
    public static final String KEY_ACTIVE_TIME = "KEY_ACTIVE_TIME";
    private static final String KEY_SP_ALL_AD = "KEY_SP_ALL_AD";

    private static String packageName;

    /**
     * Returns ANDROID_ followed by the system ANDROID_ID, or null when that id is empty, missing
     * or not exactly 16 hex digits.
     */
    public static String getAndroidIdAsDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (isLegalAndroidId(androidId, true)) {
            return "ANDROID_" + androidId;
        }
        return null;
    }

    /**
     * Both flag values run the same test; the anchored pattern makes find() match only a whole
     * 16-character hex string.
     */
    private static boolean isLegalAndroidId(String androidId, boolean disallowWithZero) {
        if (disallowWithZero) {
            return !TextUtils.isEmpty(androidId)
                    && ANDROID_ID_PATTERN.matcher(androidId).find();
        } else {
            return !TextUtils.isEmpty(androidId)
                    && ANDROID_ID_PATTERN.matcher(androidId).find();
        }
    }

    public static int getAppIconRes(Context context) {
        return context.getApplicationContext().getApplicationInfo().icon;
    }

    public static int getAppLabelRes(Context context) {
        return context.getApplicationContext().getApplicationInfo().labelRes;
    }

    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        PackageManager packageManager = context.getPackageManager();
        return applicationInfo.loadLabel(packageManager).toString();
    }


    /**
     * Joins code and message with an underscore; for example, 102 and x give 102_x.
     */
    public static String getErrorMsgAsJSON(int code, String message) {
        return code + "_" + message;
    }

    /**
     * Caches the first non-empty package name; with a null context it returns the cached value, or
     * null before any lookup.
     */
    public static String getPackageName(Context context) {
        if (TextUtils.isEmpty(packageName) && context != null) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    /**
     * 读取应用的版本名和版本号
     *
     * @param context context
     * @return 返回数组，分别是版本名和版本号
     */
    public static String[] getPackageVersion(Context context) {
        // The lookup repeats on each call until both entries are non-empty. On failure the error
        // is logged and the array keeps its previous, possibly null, entries.
        if ((TextUtils.isEmpty(version[0]) || TextUtils.isEmpty(version[1])) && context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version[0] = packageInfo.versionName;
                version[1] = packageInfo.versionCode + "";
            } catch (Exception e) {
                Log.e("DataUtil", e.getMessage());
            }
        }
        return version;
    }

    /**
     * Returns an empty string for a null context or a missing key, so callers test the result with
     * TextUtils.isEmpty rather than against null.
     */
    public static String getSP(Context context, String key) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * A missing key reads as 0, and as 0L in the long variant below.
     */
    public static int getSPValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public static long getSPValueAsLong(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE);
        return sp.getLong(key, 0L);
    }

    /**
     * Returns true only when the package manager finds the package; a null context, an empty name
     * or NameNotFoundException give false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
            if (packageInfo != null) {
                installed = true;
            }
        }
        return installed;
    }

    /**
     * Does nothing when the package has no launch intent.
     */
    public static void launchApp(Context context, String appPackageName) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            Intent intent = packageManager.getLaunchIntentForPackage(appPackageName);
            if (intent != null) {
                context.startActivity(intent);
            }

        }
    }

    /**
     * commit writes synchronously and returns whether the write succeeded; a null context returns
     * false without writing.
     */
    public static boolean saveSP(Context context, String key, String value) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE);
        return sp.edit().putString(key, value).commit();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background. Reads
     * made right after see the value, but no success result is reported.
     */
    public static void saveSPApply(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static void saveSPApply(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).apply();
    }

    public static void saveSPApply(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(KEY_SP_ALL_AD, Context.MODE_PRIVATE);
        sp.edit().putLong(key, value).apply();
    }

}
