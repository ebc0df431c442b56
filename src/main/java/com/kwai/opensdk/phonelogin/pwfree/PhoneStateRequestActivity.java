/*
 * Requests READ_PHONE_STATE from a short-lived activity and reports the outcome to one static
 * listener. startActivity records the listener; onCreate either issues a runtime request or, below
 * API 23, reports a grant at once and finishes. onRequestPermissionsResult forwards the result to
 * CommonConfigManager, then calls onGrant or onReject and finishes.
 */
package com.kwai.opensdk.phonelogin.pwfree;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.utils.PermissionUtil;

/**
 * 权限存在性判断，在没有授权的情况下外部用 startActivity 启动启动该Activity
 */
public class PhoneStateRequestActivity extends Activity {

    public interface PhoneStateRequestListener {
        void onGrant();
        void onReject();
    }

    /**
     * Static, so only the most recent caller's listener is kept, and it is not cleared after a
     * result.
     */
    private static PhoneStateRequestListener sListener;


    /**
     * Returns true when a runtime request was issued, which means the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.requestPermissions(this, new String[]{
                            Manifest.permission.READ_PHONE_STATE},
                    PermissionUtil.PermissionType.READ_PHONE_STATE);
            return true;
        }
        return false;
    }

    public static void startActivity(Activity activity, PhoneStateRequestListener listener) {
        activity.startActivity(new Intent(activity, PhoneStateRequestActivity.class));
        sListener = listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!requestPermission()) {
            if (sListener != null) {
                sListener.onGrant(); //版本小于23默认有权限
            }
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonConfigManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (sListener != null) {
            // Only the first grant result is checked; an empty array, as from a cancelled request,
            // counts as a rejection.
            if (requestCode == PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode() &&
                grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sListener.onGrant();
            } else {
                sListener.onReject();
            }
        }
        // Finishes whether or not a listener exists or the request code matched.
        finish();
    }
}
