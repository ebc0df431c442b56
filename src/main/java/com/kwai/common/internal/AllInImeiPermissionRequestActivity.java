/*
 * Runs a runtime permission request inside its own activity. Callers start it with a permission
 * array and a request code in the intent extras. onCreate asks the system for those permissions
 * and shows a hint dialog, or finishes at once when there is nothing to ask. A phone-state request
 * first sends a report event with device identifiers. When results arrive, the activity finishes
 * immediately and, 200 ms later on the UI thread, forwards them to AllInSDKClient and saves the
 * IMEI if phone-state was granted.
 */
package com.kwai.common.internal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.HashMap;
import java.util.Map;

public class AllInImeiPermissionRequestActivity extends Activity {


    private static final String TAG = AllInImeiPermissionRequestActivity.class.getSimpleName();

    private static final String KEY_PERMISSIONS = "key_permission";
    private static final String KEY_REQUEST_CODE = "key_request_code";


    private boolean requestPermission() {
        // Runtime permission requests exist only from API 23; below that this returns false and
        // onCreate finishes the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permission = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
            // The request code falls back to -1 when the extra is absent.
            int requestCode = getIntent().getIntExtra(KEY_REQUEST_CODE, -1);
            Flog.d(TAG, "permission: " + permission + " requestCode: " + requestCode);
            if (permission != null && permission.length > 0) {
                // The break sends the report at most once per request, even if phone-state is
                // listed twice.
                for (String p : permission) {
                    if (Manifest.permission.READ_PHONE_STATE.equals(p)) {
                        logUserImeiPermissionStart(requestCode);
                        break;
                    }
                }
                requestPermissions(permission, requestCode);
                PermissionRemindManager.getInstance().showPermissionHintDialog(this, permission);
                // Returning true keeps the activity open until onRequestPermissionsResult finishes
                // it.
                return true;
            }
        }
        return false;
    }

    private void logUserImeiPermissionStart(int requestCode) {
        Flog.d(TAG, "logReportRequestImeiStart");
        Map<String, String> keyValueMap = new HashMap<>();
        // The fixed 200 is stored as "result"; this event marks the start of the request, not its
        // outcome.
        int errorCode = 200;
        keyValueMap.put("result", String.valueOf(errorCode));
        keyValueMap.put("request_permission_code", String.valueOf(requestCode));
        keyValueMap.put("request_permission_activity", AllInImeiPermissionRequestActivity.class.getSimpleName());
        keyValueMap.put("http_deviceid", DataUtil.getDeviceId());
        keyValueMap.put("http_oaid", DataUtil.getOaId());
        keyValueMap.put("system_deviceid", NetworkUtil.getIMEIWithoutRequestPermission());
        SDKReport.report("allin_sdk_deviceid", keyValueMap);
    }

    public static void startActivityForRequestPermission(Activity activity, String[] permission, int requestCode) {
        // A null or empty array starts nothing, matching the check in requestPermission.
        if (permission != null && permission.length > 0) {
            Intent intent = new Intent(activity, AllInImeiPermissionRequestActivity.class);
            intent.putExtra(KEY_PERMISSIONS, permission);
            intent.putExtra(KEY_REQUEST_CODE, requestCode);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!requestPermission()) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The body is posted with a 200 ms delay while finish() below runs at once, so
        // AllInSDKClient receives an activity on which finish has already been called.
        ThreadUtil.executeUIDelay(new Runnable() {
            @Override
            public void run() {
                AllInSDKClient.onRequestPermissionsResult(AllInImeiPermissionRequestActivity.this, requestCode, permissions, grantResults);
                if (permissions != null && permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                            // The length check covers a results array shorter than the permissions
                            // array, which can be empty when the request is interrupted.
                            if (grantResults != null && grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                DataUtil.saveIMEI();
                            }
                            // Only the first phone-state entry is considered.
                            break;
                        }
                    }
                }
            }
        }, 200L);
        finish();
    }

    /**
     * Shortcut that requests only phone-state, using the request code from PermissionUtil's
     * READ_PHONE_STATE type; the array is built here, so no empty check is needed.
     */
    public static void startActivityForRequestPermission(Activity activity) {
        Intent intent = new Intent(activity, AllInImeiPermissionRequestActivity.class);
        intent.putExtra(KEY_PERMISSIONS, new String[]{Manifest.permission.READ_PHONE_STATE});
        intent.putExtra(KEY_REQUEST_CODE, PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode());
        activity.startActivity(intent);
    }


}
