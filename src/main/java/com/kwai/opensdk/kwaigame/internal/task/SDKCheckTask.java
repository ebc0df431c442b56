/*
 * After a successful init, builds one list of what is missing: each required permission the
 * package does not request, plus the routing activity's class name if that activity cannot be
 * resolved. A non-empty list is logged and sent as one report, with the names joined by commas
 * under the key "missing". The two checks are independent, so a failure to read the package info
 * is only logged and the activity check still runs.
 */
package com.kwai.opensdk.kwaigame.internal.task;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.opensdk.HandlerRouteActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks the game's integration once init succeeded: the permissions and the activity the SDK
 * needs must be declared in the manifest. What is missing is logged and reported.
 */
public class SDKCheckTask extends TaskDespatchManager.Task {

    private static final String TAG = "SDKCheckTask";
    private static final String EVENT = "allin_sdk_check";
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    @Override
    public void onInitSuccess() {
        Context context = GlobalData.getContext();
        if (context == null) {
            return;
        }
        List<String> missing = new ArrayList<String>();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // A package that requests no permissions has a null array; the empty list then marks
            // every required permission as missing.
            List<String> declared = info.requestedPermissions == null
                    ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions);
            for (String permission : REQUIRED_PERMISSIONS) {
                if (!declared.contains(permission)) {
                    missing.add(permission);
                }
            }
        } catch (Exception e) {
            Flog.e(TAG, "package info: " + e.getMessage());
        }
        try {
            // Only whether the lookup throws matters; the returned info is not used. An undeclared
            // activity raises NameNotFoundException.
            pm.getActivityInfo(new ComponentName(context, HandlerRouteActivity.class), 0);
        } catch (PackageManager.NameNotFoundException e) {
            missing.add(HandlerRouteActivity.class.getName());
        }
        if (missing.isEmpty()) {
            return;
        }
        // Example: nothing requested and the activity absent gives
        // "android.permission.INTERNET,android.permission.ACCESS_NETWORK_STATE," followed by the
        // activity's class name.
        String text = TextUtils.join(",", missing);
        Flog.e(TAG, "not declared in AndroidManifest.xml: " + text);
        Map<String, String> params = new HashMap<String, String>();
        params.put("missing", text);
        SDKReport.report(EVENT, params);
    }
}
