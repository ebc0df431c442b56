/*
 * Static helpers only. Every query takes a Context and answers false or 0 for a null one instead
 * of throwing. isKwaiAppSupportAPI is the only writer of the shared scheme: it updates it when the
 * installed app's meta-data holds a non-empty value and otherwise keeps the earlier value.
 * getOauthScheme therefore returns null until a check has found a scheme.
 */
package com.kwai.opensdk.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.kwai.auth.utils.PackageSdkUtil;
import com.kwai.common.utils.DataUtil;

/**
 * What the SDK knows about the partner app that can log a user in by OAuth: whether it is
 * installed and genuine, which API level it supports, and the scheme that opens its
 * authorization page (declared in its meta-data; empty until the app is found supporting the API).
 */
public class KwaiOauthManager {
    private static final String KWAI_PACKAGE_NAME = "com.smile.gifmaker";
    private static final String META_OAUTH_SCHEME = "authorizationScheme";

    /**
     * volatile, so a scheme written by a check on one thread is seen by getOauthScheme on another.
     */
    private static volatile String sOauthScheme;

    private KwaiOauthManager() {
    }

    public static String getOauthScheme() {
        return sOauthScheme;
    }

    public static boolean isKwaiAppInstalled(Context context) {
        return context != null && PackageSdkUtil.isKwaiAppInstalled(context);
    }

    public static boolean validateApp(Context context) {
        return context != null && PackageSdkUtil.validateApp(context);
    }

    public static int getKwaiAppSupportAPILevel(Context context) {
        if (context == null) {
            return 0;
        }
        return DataUtil.getKwaiAppSupportAPILevel(context);
    }

    /**
     * True when the partner app is installed and declares an API level; also reads the scheme
     * that opens its authorization page.
     */
    public static boolean isKwaiAppSupportAPI(Context context) {
        // A null context fails the install check first, so the getPackageManager call below never
        // sees null.
        if (!isKwaiAppInstalled(context) || getKwaiAppSupportAPILevel(context) <= 0) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(KWAI_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String scheme = info.metaData.getString(META_OAUTH_SCHEME);
                // An absent or empty value keeps whatever scheme was read before, and the method
                // still returns true.
                if (scheme != null && scheme.length() > 0) {
                    sOauthScheme = scheme;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The package can vanish between the install check and this lookup; that counts as not
            // supported.
            return false;
        }
        return true;
    }
}
