package com.kuaishou.dfp.collector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.Logger;
import com.kuaishou.dfp.envdetect.DeviceIdProvider;

/**
 * Readers of the build and device properties behind the k-keys. An empty property is reported as
 * "KWE_N", one that could not be read as "KWE_PE".
 */
class DeviceProps {
    private DeviceProps() {
    }

    private static String orNull(String value) {
        return TextUtils.isEmpty(value) ? DeviceInfoCollector.ERR_NULL : value.replace("=", "").replace("&", "");
    }

    /**
     * k64, the hardware serial: Build.getSerial where the phone-state permission allows it, else
     * the legacy Build.SERIAL; "KWE_PN" when neither is readable.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    static String getContextProps(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 26
                    && CodecUtil.hasPermissions(context, new String[]{"android.permission.READ_PHONE_STATE"})) {
                try {
                    String serial = Build.getSerial();
                    if (!TextUtils.isEmpty(serial) && !Build.UNKNOWN.equals(serial)) {
                        return orNull(serial);
                    }
                } catch (SecurityException denied) {
                    Logger.log(denied);
                }
            }
            if (!TextUtils.isEmpty(Build.SERIAL) && !Build.UNKNOWN.equals(Build.SERIAL)) {
                return orNull(Build.SERIAL);
            }
            return DeviceInfoCollector.ERR_PERMISSION_DENIED;
        } catch (Throwable e) {
            Logger.error(e);
            return DeviceInfoCollector.ERR_EXCEPTION;
        }
    }

    /**
     * k64 from the engine's answer, or the local reading when it gave none or a status marker.
     */
    static String resolveSerial(Context context, String engineValue) {
        if (TextUtils.isEmpty(engineValue) || engineValue.startsWith("KWE")) {
            return getContextProps(context);
        }
        return engineValue;
    }

    /**
     * k27, the build fingerprint.
     */
    static String getStaticProps() {
        return orNull(Build.FINGERPRINT);
    }

    static String readK27() {
        return getStaticProps();
    }

    static String readK8() {
        return orNull(Build.BRAND);
    }

    static String readK16() {
        return orNull(Build.MODEL);
    }

    static String readK19() {
        return orNull(Build.MANUFACTURER);
    }

    static String readK23() {
        return orNull(Build.DEVICE);
    }

    static String readK28() {
        return orNull(Build.PRODUCT);
    }

    static String readK30() {
        return orNull(Build.BOARD);
    }

    static String readK37() {
        return orNull(Build.HARDWARE);
    }

    static String readK40() {
        return orNull(Build.ID);
    }

    static String readK44() {
        return orNull(Build.DISPLAY);
    }

    static String readK47() {
        try {
            return orNull(Build.getRadioVersion());
        } catch (Throwable e) {
            return DeviceInfoCollector.ERR_EXCEPTION;
        }
    }

    static String readK52() {
        return orNull(Build.BOOTLOADER);
    }

    static String readK58() {
        return orNull(Build.HOST);
    }

    static String readK60() {
        return orNull(Build.VERSION.INCREMENTAL);
    }

    static String readK61() {
        return Long.toString(Build.TIME);
    }

    static String readK63() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * k67, the Android ID.
     */
    static String readK67(Context context) {
        return orNull(DeviceIdProvider.getAndroidId(context));
    }
}
