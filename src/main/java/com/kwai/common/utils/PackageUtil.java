/*
 * Reads the running app's own version name and code from the PackageManager, and starts another
 * app by package name. When that app is not installed, it opens its app-market page instead. Both
 * version getters share getPackageInfo, which turns a null context or a lookup failure into null,
 * so callers get "" or 0 rather than an exception.
 */
package com.kwai.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * Version of the running app, and starting another app.
 */
public class PackageUtil {

    /**
     * The app's version name; "" when unknown.
     */
    public static String getPackageVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The app's version code; 0 when unknown.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return 0;
        }
        // From Android P the long version code is read and cast to int, which keeps its low 32
        // bits. Older releases only have the int field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return (int) info.getLongVersionCode();
        }
        return info.versionCode;
    }

    /**
     * Opens the app with that package name; when it is not installed, opens its page in the app
     * market instead.
     */
    public static void startApp(Activity activity, String packageName) {
        // Both inputs are needed to build either intent, so a null one silently does nothing.
        if (activity == null || packageName == null) {
            return;
        }
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            if (launch != null) {
                // NEW_TASK makes the other app open in its own task rather than on top of this
                // activity's stack.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(launch);
            } else {
                // Used when getLaunchIntentForPackage finds no launchable activity, which is the
                // case when the package is not installed.
                Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(market);
            }
        } catch (ActivityNotFoundException ignored) {
            // Neither the app nor a market is present.
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Flags 0 request only the basic PackageInfo, which is enough for versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
