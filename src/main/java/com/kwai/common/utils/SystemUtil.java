/*
 * Gathers screen metrics from an activity's resources and window, device build strings, and the
 * app version through PackageUtil. It also maps the SIM's operator code onto a PWFreeType carrier.
 * Each method returns 0, false or null when its activity is missing, rather than failing.
 */
package com.kwai.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.kwai.common.internal.model.PWFreeType;

/**
 * Screen, system and carrier facts.
 */
public class SystemUtil {

    public static int getScreenWidth(Activity activity) {
        if (activity == null) {
            return 0;
        }
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the system status bar in pixels; 0 when the system does not say.
     */
    public static int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        // The status-bar height is a framework resource looked up by name. An id of 0 means the
        // resource does not exist on this device.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Whether the activity's window hides the status bar.
     */
    public static boolean isFullScreen(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        int flags = activity.getWindow().getAttributes().flags;
        // Only the FLAG_FULLSCREEN window flag is tested. A status bar hidden by other means is
        // not reported as full screen.
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static String getAppVersion(Context context) {
        return PackageUtil.getPackageVersion(context);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The mainland China carrier of the SIM (by its MCC+MNC), or null for none or another one.
     */
    public static PWFreeType getChineseOperator(Activity activity) {
        // Only the first five characters of the string from NetworkUtil.getIMSI are compared: the
        // three-digit country code and the two-digit network code.
        String operator = com.kwai.opensdk.kwaigame.internal.common.util.NetworkUtil.getIMSI(activity);
        // Strings shorter than five characters cannot hold both codes, so they count as no
        // carrier.
        if (TextUtils.isEmpty(operator) || operator.length() < 5) {
            return null;
        }
        // Example: a value beginning "46001" gives CUCC. Any code not listed below, including
        // other countries, gives null.
        String code = operator.substring(0, 5);
        if ("46000".equals(code) || "46002".equals(code) || "46004".equals(code)
                || "46007".equals(code) || "46008".equals(code) || "46020".equals(code)) {
            return PWFreeType.CMCC;
        }
        if ("46001".equals(code) || "46006".equals(code) || "46009".equals(code)) {
            return PWFreeType.CUCC;
        }
        if ("46003".equals(code) || "46005".equals(code) || "46011".equals(code)) {
            return PWFreeType.CTCC;
        }
        return null;
    }
}
