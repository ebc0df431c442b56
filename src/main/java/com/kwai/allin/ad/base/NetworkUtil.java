/*
 * Answers whether the device has an active network by querying the connectivity service and
 * turning every failure into a type of -1.
 */
package com.kwai.allin.ad.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Get the active network type, or -1 if there is none
     */
    public static int getActiveNetworkType(Context context) {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return -1;
            }
            networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo == null) {
                return -1;
            }
        } catch (Exception ex) {
            return -1;
        }
        int type = networkInfo.getType();
        return type;
    }

    // 是否有网络
    public static boolean hasNetwork(Context context) {
        // Any non-negative type counts, so a mobile connection reported as type 0 is still
        // connected. A missing service, no active network or an exception each give false.
        int type = getActiveNetworkType(context);
        if (type < 0) {
            return false;
        } else {
            return true;
        }
    }
}
