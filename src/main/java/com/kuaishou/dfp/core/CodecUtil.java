/*
 * Static helpers the collectors call to encode values as unpadded URL-safe Base64, check
 * permissions, and read process, network, package, account, SIM, Bluetooth and build-property
 * facts. Every reader catches any Throwable, logs it through Logger and falls back to an empty
 * string, false or an empty list, so one failing reading never stops a collection. Policy switches
 * and SHA-256 digests come from ConfigGate and ConfigStore. failureCount and correctPending are
 * plain static fields that callers read and write directly.
 */
package com.kuaishou.dfp.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.kuaishou.dfp.collector.DfpManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Value encoding, permission checks and the app and device readings the collectors share.
 */
public class CodecUtil {
    /**
     * Failed egid requests in a row; cleared by a successful one.
     */
    public static int failureCount = 0;
    /**
     * Set while a did correction request is out; cleared by its reply.
     */
    public static boolean correctPending = false;

    /**
     * A fixed charset makes encoded bytes and /proc reads independent of the platform default.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * getPropList returns entries in this order, so adding or moving a key changes the list and
     * any digest a caller takes of it.
     */
    private static final String[] PROP_KEYS = {"ro.build.fingerprint", "ro.product.model", "ro.product.brand",
            "ro.product.manufacturer", "ro.hardware", "ro.board.platform", "ro.build.version.sdk",
            "ro.build.version.release", "ro.kernel.qemu", "ro.debuggable", "ro.secure", "ro.serialno"};
    /**
     * isCloned matches these as case-sensitive substrings of the data dir path, and any single
     * match counts.
     */
    private static final String[] CLONE_MARKS = {"/999/", "/parallel", "/virtual/", "/dual"};

    private CodecUtil() {
    }

    /**
     * Encodes one collected value for the request: URL-safe Base64 of its UTF-8 bytes, no padding
     * or line breaks; null is sent as the empty string.
     */
    public static String encode(String value) {
        // Null must be caught before getBytes, which would otherwise throw.
        if (value == null) {
            return "";
        }
        // Example: "ab?" is the bytes 61 62 3F, which standard Base64 writes as "YWI/" and
        // URL-safe writes as "YWI_"; "a" gives "YQ" because the "==" padding is dropped.
        return Base64.encodeToString(value.getBytes(UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * True when every permission named is granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // The check uses this process's own pid and uid, and an empty array passes the loop and
        // returns true.
        try {
            for (String permission : permissions) {
                if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {
            Logger.log(e);
            return false;
        }
    }

    /**
     * True when at least one permission named is granted.
     */
    public static boolean hasAnyPermission(Context context, String[] permissions) {
        // This is the reverse of hasPermissions: it stops at the first grant, and an empty array
        // or any failure gives false.
        try {
            for (String permission : permissions) {
                if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.log(e);
        }
        return false;
    }

    /**
     * A did is usable when it is non-empty, no "KWE" status marker, and its tag is one of the
     * known tags: clone "2", server or odid "3", app "4".
     */
    public static boolean isValidDid(String did, String tag) {
        // The checks run in order: empty did, then the marker prefix, then empty tag. A non-empty
        // did with any tag other than the three listed is still rejected on the next line.
        if (TextUtils.isEmpty(did) || did.startsWith("KWE") || TextUtils.isEmpty(tag)) {
            return false;
        }
        return "2".equals(tag) || "3".equals(tag) || "4".equals(tag);
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }

    /**
     * The name of the process with that pid: for this process the framework's own name first
     * (API 28+, then ActivityThread), else /proc/pid/cmdline; "" when none can be read.
     */
    public static String getProcessName(int pid) {
        // The framework lookups are tried only for the caller's own pid; any other pid goes
        // straight to /proc.
        if (pid == Process.myPid()) {
            try {
                if (Build.VERSION.SDK_INT >= 28) {
                    String name = Application.getProcessName();
                    if (!TextUtils.isEmpty(name)) {
                        return name;
                    }
                }
                // ActivityThread is hidden API, so it is reached by reflection; a failure or an
                // empty name falls through to /proc.
                Object name = Class.forName("android.app.ActivityThread").getMethod("currentProcessName").invoke(null);
                if (name != null && !TextUtils.isEmpty(name.toString())) {
                    return name.toString();
                }
            } catch (Throwable e) {
                Logger.log(e);
            }
        }
        BufferedReader reader = null;
        try {
            // cmdline holds the argv strings separated by NUL bytes and usually has no newline, so
            // readLine returns the whole buffer.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/cmdline"), UTF_8));
            String line = reader.readLine();
            if (line != null) {
                // Example: "com.app:push\0" becomes "com.app:push"; when there is no NUL the whole
                // line is kept and trimmed.
                int end = line.indexOf('\0');
                return (end >= 0 ? line.substring(0, end) : line).trim();
            }
        } catch (Throwable e) {
            Logger.log(e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable ignored) {
            }
        }
        // This is reached when /proc cannot be opened or is empty, so callers must handle "".
        return "";
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service, no active network, and a network that exists but is not connected
            // all give false.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable e) {
            Logger.log(e);
            return false;
        }
    }

    /**
     * The app's mark: the digest of its package name and signing certificate. It keys the saved
     * egid and did, so a re-signed or repackaged app does not take over another's ids.
     */
    public static String getMCode(Context context) {
        return readSignature(context);
    }

    @SuppressWarnings("deprecation")
    public static String readSignature(Context context) {
        try {
            String pkg = context.getPackageName();
            StringBuilder sb = new StringBuilder(pkg);
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    // Example: package "a.b" with one certificate whose chars string is "3082"
                    // hashes the text "a.b|3082".
                    sb.append('|').append(signature.toCharsString());
                }
            }
            return ConfigGate.hashValue(sb.toString());
        } catch (Throwable e) {
            Logger.log(e);
            return context == null ? "" : ConfigGate.hashValue(context.getPackageName());
        }
    }

    /**
     * The first account name on the device, when the account policy and permission allow it.
     */
    public static String readAccountName(Context context) {
        try {
            // Both the plc8 switch and the GET_ACCOUNTS grant are required. The switch is read
            // first, from a new ConfigStore, and an unset switch denies.
            if (!ConfigGate.isAllowed(context, new ConfigStore(context), "plc8")
                    || !hasPermissions(context, new String[]{"android.permission.GET_ACCOUNTS"})) {
                return "";
            }
            Account[] accounts = AccountManager.get(context).getAccounts();
            // Only the first account, of any type, is reported, in whatever order AccountManager
            // returns them.
            return accounts.length > 0 ? accounts[0].name : "";
        } catch (Throwable e) {
            Logger.log(e);
            return "";
        }
    }

    public static String readDeviceInfo(Context context) {
        // Example: brand "Acme", model "X=1", device "x1", product "p" and SDK 30 give
        // "[Acme,X1,x1,p,30]". Every '=' and '&' is removed from the whole string, so values
        // containing them are altered.
        return ("[" + Build.BRAND + "," + Build.MODEL + "," + Build.DEVICE + "," + Build.PRODUCT + ","
                + Build.VERSION.SDK_INT + "]").replace("=", "").replace("&", "");
    }

    /**
     * True when the app runs in a cloned or dual-app space: a secondary user such as 999, or a
     * data dir under a known app-cloning container.
     */
    public static boolean isCloned(Context context) {
        try {
            // An Android uid is the user id × 100000 plus the app id, so this division yields the
            // user id. Example: uid 99910123 gives 999.
            if (Process.myUid() / 100000 == 999) {
                return true;
            }
            // This second check catches cloning containers that run in the main user but move the
            // data dir.
            String dataDir = context.getApplicationInfo().dataDir;
            if (dataDir != null) {
                for (String mark : CLONE_MARKS) {
                    if (dataDir.contains(mark)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.log(e);
        }
        return false;
    }

    /**
     * The app's install record: package, version code and first install time.
     */
    @SuppressWarnings("deprecation")
    public static String getTabInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Example result: "a.b|42|1600000000000", with the install time in epoch ms.
            return info.packageName + "|" + info.versionCode + "|" + info.firstInstallTime;
        } catch (Throwable e) {
            Logger.log(e);
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    public static List<SimEntry> getSimEntries(Context context) {
        // The list is returned as it stands when READ_PHONE_STATE is missing or a failure occurs,
        // so entries added before a failure are kept.
        List<SimEntry> entries = new ArrayList<>();
        try {
            if (!hasPermissions(context, new String[]{"android.permission.READ_PHONE_STATE"})) {
                return entries;
            }
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> infos = sm == null ? null : sm.getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    // Each entry holds slot index, carrier name, country ISO, and MCC directly
                    // followed by MNC. Both codes are ints with no zero padding, so MCC 460 with
                    // MNC 1 gives "4601". A null carrier name becomes "null".
                    entries.add(new SimEntry(Integer.toString(info.getSimSlotIndex()), String.valueOf(info.getCarrierName()),
                            info.getCountryIso(), Integer.toString(info.getMcc()) + info.getMnc()));
                }
            }
        } catch (Throwable e) {
            Logger.log(e);
        }
        return entries;
    }

    /**
     * "key=value" of the build properties the fingerprint looks at, unset ones left out.
     */
    public static List<String> getPropList() {
        List<String> props = new ArrayList<>();
        for (String key : PROP_KEYS) {
            // getSystemProperty returns "" both for an unset key and on failure, so the check
            // below skips both.
            String value = ConfigGate.getSystemProperty(key);
            if (!TextUtils.isEmpty(value)) {
                // Example entry: "ro.product.model=X1".
                props.add(key + "=" + value);
            }
        }
        return props;
    }

    /**
     * The names and addresses of the paired Bluetooth devices.
     */
    @SuppressLint("MissingPermission")
    public static List<String> getDeviceList(Context context) {
        List<String> devices = new ArrayList<>();
        try {
            // Either the older BLUETOOTH grant or the API 31 BLUETOOTH_CONNECT grant is enough.
            if (!hasAnyPermission(context, new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT"})) {
                return devices;
            }
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth has no adapter and yields an empty list.
            Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    // A device with no name gives "null|" followed by its address.
                    devices.add(device.getName() + "|" + device.getAddress());
                }
            }
        } catch (Throwable e) {
            Logger.log(e);
        }
        return devices;
    }

    /**
     * The path of the app's installed apk; "" before init.
     */
    public static String getApkPath() {
        // The context comes from DfpManager, so the result stays "" until DfpManager holds one.
        Context context = DfpManager.getInstance().getContext();
        return context == null ? "" : context.getApplicationInfo().sourceDir;
    }

    /**
     * Whether a saved egid is checked for expiry and app mark before it is reused; on while the
     * device-id report is on.
     */
    public static boolean checkEgidFlag(Context context) {
        // This reads the dfp_on switch, which counts as on when it was never stored.
        return new ConfigStore(context).isDfpEnabled();
    }

    /**
     * True when the saved did belongs to a cloned app (see isCloned), so it must be repaired.
     */
    public static Boolean checkDidFlag(Context context) {
        // Autoboxed from isCloned, so the result is never null.
        return isCloned(context);
    }
}
