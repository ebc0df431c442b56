/*
 * Stateless static helpers for the pay gateway.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kwai.common.internal.net.KwaiNetwork;

import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the pay gateway: request headers, money text and whether a pay app is installed.
 */
public class GatewayPayUtils {

    /**
     * The SDK's default request headers (channel, os, package, versions, device id).
     */
    public static Map<String, String> buildHeaderParam() {
        return KwaiNetwork.getDefaultHeaders();
    }

    /**
     * An amount in fen as yuan with two decimals: 1999 gives "19.99".
     */
    public static String getMoneyStrWithTwoDecimal(int fen) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale. Negative
        // amounts keep their sign: -5 gives "-0.05".
        return String.format(Locale.US, "%.2f", fen / 100.0);
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // Flag 0 asks for no extra details. NameNotFoundException means the package is absent,
            // or not visible to this app under package-visibility rules.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
