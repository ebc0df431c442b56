/*
 * Checks and requests Android runtime permissions. Checks go through checkCallingOrSelfPermission
 * on the given context, or on GlobalData's context when none is given. A request always goes to
 * PermissionRemindManager first, and only then, on Android 6.0 (M) and later, to the activity's
 * own requestPermissions. Each PermissionType carries the request code that the activity later
 * receives back.
 */
package com.kwai.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.kwai.common.GlobalData;
import com.kwai.common.permission.PermissionRemindManager;

/**
 * Runtime permission checks and requests. A request first shows the permission hint dialog
 * (PermissionRemindManager), then asks the system; the result comes back to the activity's
 * onRequestPermissionsResult with the type's request code.
 */
public class PermissionUtil {

    /**
     * Each constant's request code must stay unique, because the result callback tells requests
     * apart only by this number.
     */
    public enum PermissionType {
        READ_PHONE_STATE(10001),
        READ_WRITE_EXTERNAL_STORAGE(10002),
        INIT_PERMISSION(10003),
        CAMERA_PERMISSION(10004);

        private final int requestCode;

        PermissionType(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    /**
     * Whether the app holds the permission, checked on the application context.
     */
    public static boolean checkPermission(String permission) {
        return checkPermission(GlobalData.getContext(), permission);
    }

    public static boolean checkPermission(Activity activity, String permission) {
        // The cast chooses the private Context overload; without it this call would resolve to
        // itself and recurse.
        return checkPermission((Context) activity, permission);
    }

    private static boolean checkPermission(Context context, String permission) {
        // A missing context or permission name counts as not granted, never as an error.
        if (context == null || permission == null) {
            return false;
        }
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionType type) {
        // Invalid input does nothing, so neither the hint nor the system dialog appears and no
        // result callback follows.
        if (activity == null || permissions == null || permissions.length == 0 || type == null) {
            return;
        }
        PermissionRemindManager.getInstance().requestPermissions(activity, permissions, type);
        // Runtime requests exist only from M on. Below that only the hint step runs and the
        // activity receives no result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, type.getRequestCode());
        }
    }
}
