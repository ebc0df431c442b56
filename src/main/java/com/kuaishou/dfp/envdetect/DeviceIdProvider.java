/*
 * Produces a per-device id and keeps copies in three stores: the app's ConfigStore, a system
 * setting under SETTINGS_KEY, and a file on shared storage. resolveId reads those stores in that
 * order and generates a new id only when all three are empty. It then writes the id back to each
 * store that lacks it, as far as permissions allow. getCachedId and getIdentityInfo run this once
 * per process and keep the result in static fields.
 */
package com.kuaishou.dfp.envdetect;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.ConfigGate;
import com.kuaishou.dfp.core.ConfigStore;
import com.kuaishou.dfp.core.Logger;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

public class DeviceIdProvider {
    /**
     * Stays empty until a resolution returns a non-empty id; while it is empty, the next getter
     * call resolves again.
     */
    private static String cachedId = "";
    /**
     * Set by resolveId: 0 means generated, 1 ConfigStore, 2 system setting, 3 storage file.
     */
    private static int idSource = 0;
    private static final String SETTINGS_KEY = "com.k.df.szz";
    private static final String DIR_NAME = ".kspdf";
    private static final String FILE_NAME = ".tskpde";

    public static boolean writeSystemSetting(Context context, String name, String value) {
        try {
            // Returns false on any exception, such as a SecurityException when the app lacks
            // permission to write settings.
            return Settings.System.putString(context.getContentResolver(), name, value);
        } catch (Throwable th) {
            return false;
        }
    }

    public static String readSystemSetting(Context context, String name) {
        try {
            // Settings.System.getString returns null for a missing name. Callers test the result
            // with TextUtils.isEmpty, which treats null and "" alike.
            return Settings.System.getString(context.getContentResolver(), name);
        } catch (Throwable th) {
            Logger.log(th);
            return "";
        }
    }

    private static boolean hasPermission(Context context, String p) {
        try {
            // A result of 0 is PackageManager.PERMISSION_GRANTED for this process's pid and uid.
            return context.checkPermission(p, android.os.Process.myPid(), android.os.Process.myUid()) == 0;
        } catch (Throwable t) {
            Logger.log(t);
            return false;
        }
    }

    /**
     * Builds an id from the IMEI and the Android ID, or from a random UUID when neither
     * is available, followed by the number of letters it contains.
     */
    public String generateId(Context context) {
        // The IMEI is read only when ConfigGate allows "plc30"; otherwise it counts as empty.
        String android_imei = ConfigGate.isAllowed(context, new ConfigStore(context), "plc30")
                ? getImei(context) : "";
        String android_id = getAndroidId(context);
        String digest_hex;
        // With both values empty, the id is "1|" plus the hash of a random UUID, so it differs on
        // every call. Otherwise it is "0|" plus the hash of the two values joined, which stays
        // stable while they do not change.
        if (TextUtils.isEmpty(android_imei) && TextUtils.isEmpty(android_id)) {
            digest_hex = "1|" + ConfigGate.hashBytes(UUID.randomUUID().toString().getBytes());
        } else {
            digest_hex = "0|" + ConfigGate.hashBytes((android_imei + android_id).getBytes());
        }
        char[] chars = digest_hex.toCharArray();
        int alphaCount = 0;
        // Only ASCII letters are counted; digits and the '|' separators are not. Example: "0|ab12"
        // has 2 letters and yields "0|ab12|2".
        for (int i = 0; i < chars.length; i++) {
            if ((chars[i] >= 'a' && chars[i] <= 'z') || (chars[i] >= 'A' && chars[i] <= 'Z')) alphaCount++;
        }
        return digest_hex + "|" + alphaCount;
    }

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            // A null or empty value from Settings.Secure becomes "".
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
            return "";
        } catch (Throwable th) {
            Logger.log(th);
            return androidId;
        }
    }

    public static String getImei(Context context) {
        String imei = "";
        try {
            // Without READ_PHONE_STATE, or when a call throws, the result stays "".
            if (CodecUtil.hasPermissions(context, new String[]{"android.permission.READ_PHONE_STATE"})) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // TelephonyManager.getImei exists from API 26; older releases use getDeviceId.
                    if (Build.VERSION.SDK_INT >= 26) {
                        imei = telephonyManager.getImei();
                    } else {
                        imei = telephonyManager.getDeviceId();
                    }
                }
            }
        } catch (Throwable th) {
            Logger.log(th);
        }
        return imei;
    }

    private String resolveId(Context context) {
        // Each flag marks a store to write because the id was not found there. Prefs are written
        // unless the id came from prefs. The setting is written when the id came from storage or
        // was generated. The file is written only when the id was generated.
        boolean writePrefs = true;
        boolean writeSettings = false;
        boolean writeStorage;
        String id = readPrefsId(context);
        // The first non-empty store wins, and the stores after it are not read at this stage.
        if (TextUtils.isEmpty(id)) {
            id = readSettingsId(context);
            if (TextUtils.isEmpty(id)) {
                id = readStorageId(context);
                if (TextUtils.isEmpty(id)) {
                    id = generateId(context);
                    idSource = 0;
                    writeStorage = true;
                } else {
                    idSource = 3;
                    writeStorage = false;
                }
                writeSettings = true;
            } else {
                idSource = 2;
                writeStorage = false;
            }
        } else {
            idSource = 1;
            writeStorage = false;
            writePrefs = false;
        }
        // Copy the id back to every store that is missing it
        if (writePrefs || TextUtils.isEmpty(readPrefsId(context))) {
            new ConfigStore(context).saveDeviceId(id);
        }
        // The setting and the file are written only when WRITE_SETTINGS and
        // WRITE_EXTERNAL_STORAGE, respectively, are held. The boolean that writeSystemSetting
        // returns is ignored.
        if (hasPermission(context, "android.permission.WRITE_SETTINGS") && (writeSettings || TextUtils.isEmpty(readSettingsId(context)))) {
            writeSystemSetting(context, SETTINGS_KEY, id);
        }
        if (hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") && (writeStorage || TextUtils.isEmpty(readStorageId(context)))) {
            writeFile(context, id);
        }
        return id;
    }

    private String readPrefsId(Context context) {
        try {
            return new ConfigStore(context).getDeviceId();
        } catch (Throwable th) {
            Logger.log(th);
            return "";
        }
    }

    private String readSettingsId(Context context) {
        try {
            return readSystemSetting(context, SETTINGS_KEY);
        } catch (Throwable th) {
            Logger.log(th);
            return "";
        }
    }

    private String readStorageId(Context context) {
        try {
            // The file is read only when a storage permission is held or
            // ConfigGate.canAccessStorage() allows it; otherwise this store counts as empty.
            if (CodecUtil.hasAnyPermission(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}) || ConfigGate.canAccessStorage()) {
                // This is the same DIR_NAME/FILE_NAME path under ConfigGate.getStorageDir(context,
                // false) that writeFile uses.
                File file = new File(new File(ConfigGate.getStorageDir(context, false), DIR_NAME), FILE_NAME);
                if (file.exists()) {
                    return readFile(file);
                }
                return "";
            }
            return "";
        } catch (Throwable th) {
            Logger.log(th);
            return "";
        }
    }

    /**
     * Reads the whole file in the default charset, 8192 chars at a time. It returns null on any
     * failure, which resolveId treats like an empty store.
     */
    private String readFile(File file) {
        FileReader fileReader = null;
        String text;
        try {
            fileReader = new FileReader(file);
            char[] buffer = new char[8192];
            CharArrayWriter charArrayWriter = new CharArrayWriter();
            while (true) {
                int read = fileReader.read(buffer);
                // read returns -1 at end of file; a result of 0 is also treated as the end.
                if (read <= 0) {
                    break;
                }
                charArrayWriter.write(buffer, 0, read);
            }
            text = charArrayWriter.toString();
        } catch (Throwable th) {
            try {
                Logger.log(th);
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (Throwable th2) {
                        Logger.log(th2);
                    }
                }
            }
            // The reader is closed on this failure path and again on the success path below.
            return null;
        }
        try {
            fileReader.close();
        } catch (Throwable th) {
            Logger.log(th);
        }
        return text;
    }

    private void writeFile(Context context, String id) {
        FileWriter fileWriter = null;
        try {
            File dir = new File(ConfigGate.getStorageDir(context, false), DIR_NAME);
            File file = new File(dir, FILE_NAME);
            // If something other than a directory occupies the directory path, it is deleted and
            // the directory is made again. The results of mkdirs are not checked, so a failure
            // surfaces as an exception when the writer opens.
            if (dir.exists()) {
                if (!dir.isDirectory()) {
                    dir.delete();
                    dir.mkdirs();
                }
            } else {
                dir.mkdirs();
            }
            // Passing false overwrites the file instead of appending, so the file holds only the
            // current id.
            fileWriter = new FileWriter(file, false);
            fileWriter.write(id);
            fileWriter.flush();
        } catch (Throwable th) {
            try {
                Logger.log(th);
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (Throwable th2) {
                        Logger.log(th2);
                    }
                }
            }
            return;
        }
        try {
            fileWriter.close();
        } catch (Throwable th) {
            Logger.log(th);
        }
    }

    /**
     * Resolves the id on first use and caches it for the process. If resolution throws or returns
     * an empty id, the cache stays empty and the next call tries again.
     */
    public static String getCachedId(Context context) {
        try {
            if (TextUtils.isEmpty(cachedId)) {
                cachedId = new DeviceIdProvider().resolveId(context);
            }
        } catch (Throwable th) {
            Logger.log(th);
        }
        return cachedId;
    }

    /**
     * Uses the same lazy resolution as getCachedId and also returns idSource. When the id was
     * cached earlier, the pair reports the source from that earlier resolution. Example: a first
     * run that generated the id returns (0, id).
     */
    public static Pair<Integer, String> getIdentityInfo(Context context) {
        try {
            if (TextUtils.isEmpty(cachedId)) {
                cachedId = new DeviceIdProvider().resolveId(context);
            }
        } catch (Throwable throwable) {
            Logger.log(throwable);
        }
        return new Pair<>(idSource, cachedId);
    }
}
