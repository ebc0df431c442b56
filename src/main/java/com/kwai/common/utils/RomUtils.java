/*
 * Detects the device's ROM family and version from Android system properties and Build fields, and
 * checks whether the screen has a notch. check() runs a fixed chain of property probes once and
 * caches the family in sName and the version in sVersion; getName, getVersion and the is* family
 * helpers all go through it. getRom builds a separate descriptive string with its own probe list
 * and its own cache, sRom. Properties are read by getProp, which calls the hidden
 * SystemProperties.get by reflection and falls back to running the getprop command.
 * hasNotchInScreen uses the display cutout API on API 28 and newer, and manufacturer-specific
 * checks below that.
 */
package com.kwai.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowInsets;

import com.kwai.common.internal.log.Flog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 1. 判断手机ROM类型
 * 2. 获取Rom 版本号
 * 3. 判断方式就是读系统属性文件，然后再匹配特定字符串，版本号就是读取属性值
 */

public class RomUtils {

    /**
     * Cached family name; null until check() first runs, after which it is never recomputed.
     */
    private static String sName;
    /**
     * The version check() found: the matching property value, Build.DISPLAY, or "unknown" when
     * only the manufacturer is used.
     */
    private static String sVersion;
    /**
     * Cached result of getRom(), kept separate from sName and sVersion.
     */
    private static String sRom;

    /**
     * 检查是否是某个Rom
     */
    public static boolean check(String rom) {
        // After the first call only the substring test runs; the probes below never run again.
        if (sName != null) {
            return sName.contains(rom);
        }
        // Each branch assigns sVersion from its property before testing it, so the first non-empty
        // property wins and becomes the version. A failed probe leaves an empty value for the next
        // probe to overwrite.
        if (!TextUtils.isEmpty(sVersion = getProp("ro.miui.ui.version.name"))) {
            sName = "MIUI";
        } else if (!TextUtils.isEmpty(sVersion = getProp("ro.build.version.emui"))) {
            sName = "EMUI";
        } else if (!TextUtils.isEmpty(sVersion = getProp("ro.build.version.opporom"))) {
            sName = "OPPO";
        } else if (!TextUtils.isEmpty(sVersion = getProp("ro.vivo.os.version"))) {
            sName = "VIVO";
        } else if (!TextUtils.isEmpty(sVersion = getProp("ro.smartisan.version"))) {
            sName = "SMARTISAN";
        } else {
            // No vendor property matched: the display build id becomes the version, and the
            // remaining families are recognized from it or from Build.MANUFACTURER and MODEL.
            sVersion = Build.DISPLAY;
            if (sVersion.toUpperCase().contains("FLYME")) {
                sName = "FLYME";
            } else if (isMeitu()) {
                sName = "MEITU";
            } else if (isSamsung()) {
                sName = "SAMSUNG";
            } else if (isM5()) {
                sName = "M5";
            } else {
                // Nothing was recognized, so the name is the uppercased manufacturer. None of the
                // fixed names above contains "QIKU" or "360", so is360 can only match here.
                sVersion = "unknown";
                sName = Build.MANUFACTURER.toUpperCase();
            }
        }
        // Case-sensitive substring test against the cached name. check("") is always true, and
        // callers use it only to trigger detection.
        return sName.contains(rom);
    }

    /**
     * 获取ROM 名字
     */
    public static String getName() {
        // check("") only fills the caches; its result is ignored.
        if (sName == null) {
            check("");
        }
        return sName;
    }

    /**
     * 说白了就是通过调用getprop方法来获取属性值
     *
     * @param property 获取属性的 Key
     * @return 属性值
     */
    @SuppressLint("PrivateApi")
    public static String getProp(String property) {
        // line stays null if reflection fails and the shell fallback also throws, so callers must
        // accept null as well as "".
        String line = null;
        BufferedReader input = null;
        try {
            // SystemProperties is a hidden class reached by reflection; get is static, so the
            // receiver passed to invoke is ignored.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method getMethod = clz.getDeclaredMethod("get", String.class);
            line = (String) getMethod.invoke(clz, property);
        } catch (ClassNotFoundException e) {
            Flog.e("ROM", "" + e);
        } catch (NoSuchMethodException e) {
            Flog.e("ROM", "" + e);
        } catch (IllegalAccessException e) {
            Flog.e("ROM", "" + e);
        } catch (InvocationTargetException e) {
            Flog.e("ROM", "" + e);
        }
        // Runs when reflection failed or gave an empty value: executes "getprop <property>" and
        // keeps the first output line, or "" when there is none.
        if (TextUtils.isEmpty(line)) {
            try {
                Process p = Runtime.getRuntime().exec("getprop " + property);
                input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                line = input.readLine();
                if (line == null) {
                    line = "";
                }
            } catch (IOException e) {
                Flog.e("ROM", "" + e);
            } finally {
                // The reader is closed in finally, so it is released whether readLine succeeds or
                // throws.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        Flog.e("Rom Error-IO:", e.getMessage());
                    }
                }
            }
        }
        return line;
    }

    /**
     * 获取ROM完整名字
     */
    public static String getRom() {
        // Every value built below contains "/", so once sRom is set it is never empty and is
        // returned from here.
        if (!TextUtils.isEmpty(sRom)) {
            return sRom;
        }
        // Probes run in this order and the first valid one wins. Each result is a fixed vendor/ROM
        // prefix followed by a version taken from one or two properties, joined with "/".
        String VER_MIUI = getProp("ro.miui.ui.version.name");// Xiaomi
        if (isValid(VER_MIUI)) {
            sRom = "XIAOMI/MIUI/" + VER_MIUI;
            return sRom;
        }
        String VER_EMUI = getProp("ro.build.version.emui"); // Huawei
        if (isValid(VER_EMUI)) {
            sRom = "HUAWEI/EMOTION/" + VER_EMUI;
            return sRom;
        }
        String VER_LENVO = getProp("ro.lenovo.series"); // Lenvo
        if (isValid(VER_LENVO)) {
            sRom = "LENOVO/VIBE/" + getProp("ro.build.version.incremental");
            return sRom;
        }
        String VER_NUBIA = getProp("ro.build.nubia.rom.name"); // Nubia
        if (isValid(VER_NUBIA)) {
            sRom = "ZTE/NUBIA/" + VER_NUBIA + "_" + getProp("ro.build.nubia.rom.code");
            return sRom;
        }
        String VER_MEIZU = getProp("ro.meizu.product.model"); // Meizu
        if (isValid(VER_MEIZU)) {
            sRom = "MEIZU/FLYME/" + getProp("ro.build.display.id");
            return sRom;
        }
        String VER_COLOROS = getProp("ro.build.version.opporom"); // OPPO
        if (isValid(VER_COLOROS)) {
            sRom = "OPPO/COLOROS/" + VER_COLOROS;
            return sRom;
        }
        String VER_FUNTOUCHOS = getProp("ro.vivo.os.build.display.id"); // vivo
        if (isValid(VER_FUNTOUCHOS)) {
            sRom = "VIVO/FUNTOUCH/" + VER_FUNTOUCHOS;
            return sRom;
        }
        String VER_HTC = getProp("ro.aa.romver"); // HTC
        if (isValid(VER_HTC)) {
            sRom = "HTC/" + VER_HTC + "/" + getProp("ro.build.description");
            return sRom;
        }
        String VER_LEWA = getProp("ro.lewa.version"); // TCL
        if (isValid(VER_LEWA)) {
            sRom = "TCL/" + VER_LEWA + "/" + getProp("ro.build.display.id");
            return sRom;
        }
        String VER_AMIGO = getProp("ro.gn.gnromvernumber"); // AMIGO
        if (isValid(VER_AMIGO)) {
            sRom = "AMIGO/" + VER_AMIGO + "/" + getProp("ro.build.display.id");
            return sRom;
        }
        String VER_KUBI = getProp("ro.build.tyd.kbstyle_version"); // DIDO
        if (isValid(VER_KUBI)) {
            sRom = "DIDO/" + VER_KUBI;
            return sRom;
        }
        // Used when no probe matched: the build fingerprint and the ROM id joined by "/".
        sRom = getProp("ro.build.fingerprint") + "/" + getProp("ro.build.rom.id");
        return sRom;
    }

    /**
     * A property counts as present when it is non-empty and not the literal "fail".
     */
    private static boolean isValid(String value) {
        return !(TextUtils.isEmpty(value) || value.equals("fail"));
    }

    /**
     * 获取版本号
     */

    public static String getVersion() {
        // Same lazy trigger as getName; the version is filled as a side effect of check("").
        if (sVersion == null) {
            check("");
        }
        return sVersion;
    }

    /**
     * 是否是MIUI
     */
    public static boolean isMiui() {
        return check("MIUI");
    }

    /**
     * 是否是魅族
     */
    public static boolean isFlyme() {
        return check("FLYME");
    }

    /**
     * 是否是 华为
     */
    public static boolean isEmui() {
        return check("EMUI");
    }

    /**
     * 是否是 OPPO
     */
    public static boolean isOppo() {
        return check("OPPO");
    }

    /**
     * 是否是 VIVO
     */
    public static boolean isVivo() {
        return check("VIVO");
    }

    /**
     * 是否是 360 手机
     */
    public static boolean is360() {
        // Two checks are needed because either substring may appear in the uppercased manufacturer
        // name that check() falls back to.
        return check("QIKU") || check("360");
    }

    /**
     * 是否是 锤子手机
     */
    public static boolean isSmartisan() {
        return check("SMARTISAN");
    }


    /**
     * 是否是美图手机
     */
    public static boolean isMeitu() {
        // Matches the uppercased Build.MANUFACTURER by substring; a null value or any exception
        // gives false. check() calls it before sName is cached.
        try {
            Build build = new Build();
            String manufacturer = build.MANUFACTURER;
            if (manufacturer != null) {
                if (manufacturer.toUpperCase().contains("MEITU")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            Flog.e("ROM", "" + e);
            return false;
        }
    }

    /**
     * 判断是否是三星手机
     */
    public static boolean isSamsung() {
        try {
            Build build = new Build();
            String manufacturer = build.MANUFACTURER;
            if (manufacturer != null) {
                if (manufacturer.toUpperCase().contains("SAMSUNG")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 是否是 M5
     */
    public static boolean isM5() {
        // Substring match on the uppercased model, so any model containing "M5", such as "XM50",
        // counts.
        try {
            Build build = new Build();
            String model = build.MODEL;
            if (model != null) {
                if (model.toUpperCase().contains("M5")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 是否存在刘海
     */
    public static boolean hasNotchInScreen(Activity activity) {
        // On API 28 and newer the platform reports a display cutout through the root window
        // insets. The insets are null before the decor view is attached, which gives false.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        } else {
            // Older releases dispatch on the manufacturer name, compared case-insensitively; any
            // other manufacturer is reported as having no notch.
            String manufacturer = Build.MANUFACTURER;
            if (TextUtils.isEmpty(manufacturer)) {
                return false;
            }
            if (manufacturer.equalsIgnoreCase("HUAWEI")) { // 华为刘海判断
                return hasNotchHw(activity);
            } else if (manufacturer.equalsIgnoreCase("xiaomi")) { // 小米刘海判断
                return hasNotchXiaoMi(activity);
            } else if (manufacturer.equalsIgnoreCase("oppo")) { // OPPO刘海判断
                return hasNotchOPPO(activity);
            } else if (manufacturer.equalsIgnoreCase("vivo")) { // VIVO刘海判断
                return hasNotchVIVO(activity);
            } else {
                return false;
            }
        }
    }

    // 华为刘海判断
    private static boolean hasNotchHw(Context context) {
        // Loads the vendor helper class through the app's class loader and calls its static
        // method; any failure, including an absent class, leaves false.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }


    // 小米刘海判断
    private static boolean hasNotchXiaoMi(Context context) {
        boolean ret = false;
        try {
            @SuppressLint("PrivateApi") Class SystemProperties = Class
                    .forName("android.os.SystemProperties");
            //参数类型
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = int.class;
            // Calls SystemProperties.getInt(key, 0), so an absent property reads as 0 and gives
            // false.
            Method getInt = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = "ro.miui.notch";
            params[1] = 0;
            //小米刘海状态判断 0:无刘海|1:有刘海
            boolean hasNotch = (int) getInt.invoke(SystemProperties, params) == 1;
            ret = hasNotch;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // OPPO刘海判断
    private static boolean hasNotchOPPO(Context context) {
        // A plain package-manager feature query; it uses no reflection.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    // VIVO刘海判断
    private static boolean hasNotchVIVO(Context context) {
        // The flag is passed unchanged to FtFeature.isFeatureSupport; a missing class or method
        // leaves false.
        final int VIVO_NOTCH = 0x00000020;//是否有刘海
        boolean ret = false;
        try {
            @SuppressLint("PrivateApi") Class FtFeature = Class.forName("android.util.FtFeature");
            //参数类型
            Class[] paramTypes = new Class[1];
            paramTypes[0] = int.class;
            Method method = FtFeature.getMethod("isFeatureSupport", paramTypes);
            //参数
            Object[] params = new Object[1];
            params[0] = VIVO_NOTCH;
            //vivo刘海状态判断
            boolean isFeatureSupport = (boolean) method.invoke(FtFeature, params);
            ret = isFeatureSupport;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
