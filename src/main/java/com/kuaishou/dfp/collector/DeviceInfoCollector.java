package com.kuaishou.dfp.collector;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Proxy;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.kuaishou.dfp.KDfp;
import com.kuaishou.dfp.cloudid.report.CloudIdEvent;
import com.kuaishou.dfp.cloudid.report.CloudIdReporter;
import com.kuaishou.dfp.core.executor.TaskExecutor;
import com.kuaishou.dfp.core.AesUtil;
import com.kuaishou.dfp.core.CipherUtil;
import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.CollectSession;
import com.kuaishou.dfp.core.ConfigGate;
import com.kuaishou.dfp.core.ConfigStore;
import com.kuaishou.dfp.core.Digest;
import com.kuaishou.dfp.core.Hasher;
import com.kuaishou.dfp.core.Logger;
import com.kuaishou.dfp.core.SimEntry;
import com.kuaishou.dfp.envdetect.DeviceIdProvider;
import com.kuaishou.dfp.envdetect.Proxy.EngineProxy;
import com.kuaishou.dfp.envdetect.ServiceBinderHelper;
import com.kuaishou.romid.inlet.OaidHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfoCollector {

    Context context;

    public static int collectState;
    public static int cachedStatus;
    public static int cachedCount;

    ConfigStore spStore;
    int mode;

    public static final String ERR_PERMISSION_DENIED = "KWE_PN";
    public static final String ERR_PLC_DENIED = "KWE_NPN";
    public static final String ERR_EXCEPTION = "KWE_PE";
    public static final String ERR_OTHER = "KWE_OTHER";
    public static final String ERR_NULL = "KWE_N";
    public static final String ERR_NOT_CONNECTED = "KWE_NC";
    public static final String ERR_NOT_SUPPORTED = "KWE_NS";
    public static final String ERR_DISABLED = "KWE_NU";
    public static final int MIN_VERSION_CODE = 111;
    public static final String FUELS_PREFIX = "fuels:";

    private static final int SDK_M = 23;
    private static final int SDK_ICE_CREAM_SANDWICH = 14;
    private static final int IMEI_BODY_LENGTH = 14;
    private static final int IMEI_LENGTH = 15;
    private static final int IMEI_LONG_LENGTH = 16;
    private static final int READ_BUFFER_SIZE = 8192;
    private static final int MAX_ROWS = 5;
    private static final int MAX_ENTRIES = 10;

    private static final String[] qemuFiles = {"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace"};
    private static final String[] audioColumns = {"_id", "_display_name", "_data", "album", "artist", "duration", "_size",
            "date_added"};
    private static final String[] imageColumns = {"_data", "_display_name", "_size", "orientation", "width", "height",
            "date_added", "latitude", "longitude"};

    public static final String[] encodedPaths = new String[]{
            "L3N5c3RlbS94YmluL3N1",
            "L3N5c3RlbS9iaW4vc3U=",

            "L3N5c3RlbS94YmluLy5zdQ==",
            "L3N5c3RlbS9iaW4vLnN1",
            "L3N5c3RlbS9iaW4vLnN1dg==",
            "L3N5c3RlbS94YmluLy5zdXY=",
            "L3N5c3RlbS94YmluL2Jkc3U=",
            "L3N5c3RlbS9iaW4vYmRzdQ==",
            "L3N5c3RlbS94YmluL2F1",
            "L3N5c3RlbS9iaW4vYXU=",
            "L3N5c3RlbS94YmluL2t1LnN1ZA==",
            "L3N5c3RlbS9iaW4va3Uuc3Vk",
            "L3N5c3RlbS9iaW4vLnJncw==",
            "L3N5c3RlbS94YmluLy5yZ3M=",
            "L3NiaW4vc3U=",
            "L3N5c3RlbS94YmluL2NvbmJi",
            "L3N5c3RlbS9iaW4vY29uYmI=",
            "L3N5c3RlbS94YmluL2N1ZmFldmRk",
            "L3N5c3RlbS9iaW4vY3VmYWV2ZGQ=",
            "L3N5c3RlbS94YmluL2N1ZnNtZ3I=",
            "L3N5c3RlbS9iaW4vY3Vmc21ncg==",
            "L3N5c3RlbS94YmluL2N1ZnNkb3Njaw==",
            "L3N5c3RlbS9iaW4vY3Vmc2Rvc2Nr"

    };
    private static String qemuFlagCache = "";
    private static String suPathCache = "KWE_N";
    private static String fuelsCache = "";
    private static String nameCache = "";

    public DeviceInfoCollector(Context context, int mode) {
        this.context = context;
        this.spStore = new ConfigStore(context);
        this.mode = mode;
    }

    public static long getTotalMemory() {
        String path = "/proc/meminfo";
        String firstLine;
        String[] fields;
        try (FileReader fr = new FileReader(path);
             BufferedReader reader = new BufferedReader(fr, READ_BUFFER_SIZE)) {
            firstLine = reader.readLine();
            fields = firstLine.split("\\s+");
            return Long.parseLong(fields[1]) * 1024;
        } catch (Throwable e1) {
            Logger.error(e1);
        }
        return 0;
    }

    public static long getInternalTotalStorage() {
        long totalMemory = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            totalMemory = totalBlocks * blockSize;
        } catch (Throwable e1) {
            //ignore
        }
        return totalMemory;
    }

    public static long getBootTimeMillis() {
        try {
            long now = System.currentTimeMillis();
            long sinceBoot = SystemClock.elapsedRealtime();
            return now - sinceBoot;
        } catch (Throwable e) {
            Logger.error(e);
        }
        return 0;
    }

    public static String getQemuPipeFlag() {
        String retVal = "0";
        try {
            File pipeFile = new File("/dev/qemu_pipe");
            if (pipeFile.exists()) {
                retVal = "1";
            }
        } catch (Throwable e) {
        }
        return retVal;
    }

    public synchronized static String getQemuFlag() {
        try {
            if (!TextUtils.isEmpty(qemuFlagCache)) {
                return qemuFlagCache;
            }
            for (int i = 0; i < qemuFiles.length; i++) {
                String qemuFile = qemuFiles[i];
                File file = new File(qemuFile);
                if (file.exists()) {
                    qemuFlagCache = "1";
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        if (TextUtils.isEmpty(qemuFlagCache)) {
            qemuFlagCache = "0";
        }
        return qemuFlagCache;
    }

    public static String getPropsHash() {
        try {
            List<String> propList = CodecUtil.getPropList();
            if (propList != null && propList.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (String prop : propList) {
                    sb.append(prop);
                }
                if (!TextUtils.isEmpty(sb)) {
                    return Hasher.hash(sb.toString());
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
            return ERR_EXCEPTION;
        }
        return ERR_NULL;
    }

    final String getCellLocation() {
        try {
            if (context != null) {
                if (!DfpManager.getInstance().isOldUser()) {
                    return ERR_DISABLED;
                }
                boolean isPlc3 = ConfigGate.isAllowed(context, spStore, "plc3");

                if (!isPlc3) {
                    return ERR_PLC_DENIED;
                }
                if (CodecUtil.hasPermissions(context, new String[]{"android.permission.READ_PHONE_STATE",
                        "android.permission.ACCESS_COARSE_LOCATION"}) || CodecUtil.hasPermissions(context, new String[]{"android.permission.READ_PHONE_STATE",
                        "android.permission.ACCESS_FINE_LOCATION"})) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
                    String operator = tm.getNetworkOperator();
                    int net = tm.getNetworkType();
                    GsmCellLocation gsm;
                    CdmaCellLocation cdma;
                    StringBuffer bf;
                    if (net == TelephonyManager.NETWORK_TYPE_CDMA || net == TelephonyManager.NETWORK_TYPE_1xRTT
                            || net == TelephonyManager.NETWORK_TYPE_EVDO_0 || net == TelephonyManager.NETWORK_TYPE_EVDO_A) {
                        if (operator.length() >= 4) {
                            int mcc = Integer.parseInt(operator.substring(0, 3));
                            cdma = (CdmaCellLocation) tm.getCellLocation();
                            if (cdma != null) {
                                bf = new StringBuffer();
                                return bf.append("[").append(mcc).append(",")
                                        .append(cdma.getSystemId())
                                        .append(",")
                                        .append(cdma.getBaseStationId())
                                        .append(",")
                                        .append(cdma.getNetworkId())
                                        .append("]")
                                        .toString();
                            } else {
                                return ERR_PERMISSION_DENIED;
                            }
                        }

                    } else if (operator.length() >= 4) {
                        int mcc = Integer.parseInt(operator.substring(0, 3));
                        int mnc = Integer.parseInt(operator.substring(3));
                        gsm = (GsmCellLocation) tm.getCellLocation();
                        if (gsm != null) {
                            bf = new StringBuffer();
                            return bf.append("[").append(mcc).append(",")
                                    .append(mnc).append(",")
                                    .append(gsm.getCid()).append(",")
                                    .append(gsm.getLac())
                                    .append("]")
                                    .toString();
                        } else {
                            return ERR_PERMISSION_DENIED;
                        }
                    }


                    return ERR_OTHER;
                }
                return ERR_PERMISSION_DENIED;
            }
            return ERR_NULL;
        } catch (Throwable e) {
            Logger.error(e);
        }
        return ERR_EXCEPTION;

    }


    //plc3
    final String getNeighboringCells() {
        try {
            if (context != null) {
                boolean isPlc3 = ConfigGate.isAllowed(context, spStore, "plc3");
                if (!isPlc3) {
                    return ERR_PLC_DENIED;
                }
                if (CodecUtil.hasPermissions(context, new String[]{"android.permission.READ_PHONE_STATE",
                        "android.permission.ACCESS_COARSE_LOCATION"})) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
                    List<NeighboringCellInfo> infos = tm.getNeighboringCellInfo();
                    StringBuffer sb = new StringBuffer("[");
                    if (infos != null && infos.size() > 0) {
                        for (NeighboringCellInfo info : infos) {
                            sb.append(info.getLac()).append(",").append(info.getCid()).append(",")
                                    .append(info.getRssi()).append("#");
                        }
                        return sb.substring(0, sb.length() - 1) + "]";
                    }
                    return ERR_NULL;
                }
                return ERR_PERMISSION_DENIED;
            }
            return ERR_OTHER;
        } catch (Throwable e) {
            Logger.error(e);
        }
        return ERR_EXCEPTION;
    }


    final String getLibDirFingerprint() {
        try {
            String path = context.getFilesDir().getParent() + "/lib";
            File file = new File(path);
            if (file.exists()) {
                String k_128_29 = spStore.getString("k_d_29");

                long lastModified = file.lastModified();
                String nowStatus = Long.toString(lastModified);

                JSONObject jsonObject = new JSONObject();

                if ("1".equals(k_128_29)) {
                    jsonObject.put("0", nowStatus);
                    jsonObject.put("1", "1");
                    spStore.putStatus("k_d_29", "0", nowStatus);
                } else if ("0".equals(k_128_29)) {
                    if (!spStore.getLibModified().equals(nowStatus)) {
                        jsonObject.put("0", nowStatus);
                        jsonObject.put("1", "0");
                        //只要修改过一次lib文件，重新保存文件状态
                        spStore.putStatus("c_d_19", "0", nowStatus);
                    }
                }
                if (jsonObject.length() > 0) {
                    return jsonObject.toString();
                }
            }
            return ERR_NULL;
        } catch (Throwable e) {
            Logger.error(e);
            return ERR_EXCEPTION;
        }
    }

    public long getExternalTotalStorage() {
        long totalMemory = 0;
        try {
            long sdcardSize = 0;
            if (android.os.Build.VERSION.SDK_INT <= SDK_M) {
                final String[] ext_paths = {"SECONDARY_STORAGE"};
                for (String path3 : ext_paths) {
                    String envem = System.getenv(path3);
                    if (envem != null) {
                        File path = new File(envem);
                        StatFs stat2 = new StatFs(path.getPath());
                        long blockSize2 = stat2.getBlockSize();
                        long totalBlocks2 = stat2.getBlockCount();
                        sdcardSize = totalBlocks2 * blockSize2;
                        break;
                    }
                }
            }
            return sdcardSize;
        } catch (Throwable e) {
            Logger.error(e);
        }
        return totalMemory;
    }

    public String getTimeZone() {
        try {
            TimeZone tz = TimeZone.getDefault();
            String timezone = "[" + tz.getDisplayName(false, TimeZone.SHORT) + "," + tz.getID() + "]";
            return timezone.replace("=", "").replace("&", "");
        } catch (Throwable e) {
            Logger.error(e);
            return ERR_EXCEPTION;
        }
    }

    public String getBatteryStatus() {
        try {
            if (context != null) {
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent batteryStatus = context.registerReceiver(null, ifilter);
                if (batteryStatus != null) {
                    int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    int lev = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    return ("[" + status + "," + lev + "]").replace("=", "").replace("&", "");
                }
            }
            return ERR_OTHER;
        } catch (Throwable e) {
            Logger.error(e);
        }
        return ERR_EXCEPTION;
    }

    public String getWifiInfo() {
        try {
            if (context == null) {
                return ERR_OTHER;
            }

            boolean hasWifiPerm = CodecUtil.hasPermissions(
                    context, new String[]{"android.permission.ACCESS_WIFI_STATE"}
            );

            if (!hasWifiPerm) {
                return ERR_PERMISSION_DENIED;
            }

            String bssid = "";
            String ssid = "";

            try {
                bssid = ServiceBinderHelper
                        .getInstance(context)
                        .serviceHelper
                        .getBssid();

                ssid = ServiceBinderHelper
                        .getInstance(context)
                        .serviceHelper
                        .getSsid();
            } catch (Throwable t1) {
                ssid = "";
            }

            if (
                    TextUtils.isEmpty(bssid)
                            || bssid.startsWith("KWE")
                            || TextUtils.isEmpty(ssid)
                            || ssid.startsWith("KWE")
            ) {
                WifiManager wm = (WifiManager) context.getSystemService("wifi");

                if (wm != null) {
                    WifiInfo winfo = wm.getConnectionInfo();
                    if (TextUtils.isEmpty(bssid) || bssid.startsWith("KWE")) {
                        bssid = winfo.getBSSID();
                    }
                    if (TextUtils.isEmpty(ssid) || ssid.startsWith("KWE")) {
                        ssid = winfo.getSSID().replace("\"", "");
                    }
                }
            }

            if (
                    TextUtils.isEmpty(bssid)
                            || bssid.startsWith("02:00:00:00")
                            || "00:00:00:00:00:00".equals(bssid)
            ) {
                return ERR_NULL;
            } else {
                String wifiInfo = "[" + ssid + "," + bssid + "]";

                return wifiInfo.replace("=", "").replace("&", "");
            }
        } catch (Throwable e1) {
            Logger.error(e1);
        }

        return ERR_EXCEPTION;
    }

    public String getCachedIdentifier() {
        return Identifiers.getPrimary();
    }

    public String getVpnFlag() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            if (nis != null) {
                List<NetworkInterface> nifs = Collections.list(nis);
                for (NetworkInterface ni : nifs) {
                    if (ni.isUp() && ni.getInterfaceAddresses().size() != 0 && ("tun0".equals(ni.getName()) || "ppp0".equals(ni.getName()))) {
                        return "1";
                    }
                }
            }
            return "0";
        } catch (Throwable e) {
            Logger.error(e);
            return ERR_EXCEPTION;
        }
    }

    public String getProxyFlag() {
        String host;
        int port;
        try {
            if (Build.VERSION.SDK_INT >= SDK_ICE_CREAM_SANDWICH) {
                host = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                port = Integer.parseInt(portStr != null ? portStr : "-1");
            } else {
                host = Proxy.getHost(context);
                port = Proxy.getPort(context);
            }
            if (host != null && port != -1) {
                return "1";
            }
            return "0";
        } catch (Throwable e) {
            Logger.error(e);
            return "0";
        }
    }

    public String getAccounts2() {
        try {
            boolean isPlc8 = ConfigGate.isAllowed(context, spStore, "plc8");
            if (!isPlc8) {
                return ERR_PLC_DENIED;
            }
            if (CodecUtil.hasPermissions(context, new String[]{"android.permission.GET_ACCOUNTS"})) {
                StringBuilder sb = new StringBuilder("");
                sb.append("[");
                Account[] accounts = AccountManager.get(context).getAccounts();
                if (accounts.length > 0) {
                    for (int i = 0; i < accounts.length; i++) {
                        sb.append(accounts[i].name);
                        sb.append(",");
                    }
                }
                if (sb.toString().equals("[")) {
                    return ERR_OTHER;
                } else {
                    return (sb.toString().substring(0, sb.length() - 1) + "]").replace("=", "").replace("&", "");
                }
            } else {
                return ERR_PERMISSION_DENIED;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return ERR_EXCEPTION;
    }

    public String getStorageSize() {
        try {
            long size = getDirSize(context.getCacheDir()) + getDirSize(context.getFilesDir()) + getDirSize(new File(context.getFilesDir().getParent() + "/shared_prefs"));

            String sdcardState = Environment.getExternalStorageState();

            if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                size += getDirSize(context.getCacheDir());
            }
            return size + "";
        } catch (Throwable e) {
            Logger.error(e);
        }
        return ERR_EXCEPTION;
    }

    private void submitLiteTasks(boolean full, CollectSession session, ConcurrentHashMap<String, String> params, CountDownLatch latch) {
        TaskExecutor.getInstance().execute(new LiteSensorTask(this, params, full, session, latch));
        TaskExecutor.getInstance().execute(new DeviceFieldsTask(this, params, session, latch));
    }

    public static String getUserAgent() {
        try {
            return System.getProperty("http.agent").replace("=", "").replace("&", "");
        } catch (Throwable e) {
            Logger.error(e);
        }
        return ERR_EXCEPTION;
    }

    public static String getBluetoothMac(Context context) {
        String result = ERR_EXCEPTION;
        try {
            // status reported when no address could be read
            String fallback = ERR_OTHER;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean localMacPermission = CodecUtil.hasPermissions(context, new String[]{"android.permission.LOCAL_MAC_ADDRESS"});
                if (localMacPermission) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    try {
                        Object bluetoothManagerService;
                        Method adr;
                        Object bluetoothServiceObj;
                        Field field = BluetoothAdapter.class.getDeclaredField("mService");
                        field.setAccessible(true);
                        bluetoothManagerService = field.get(bluetoothAdapter);
                        if (bluetoothManagerService != null) {
                            adr = bluetoothManagerService.getClass().getMethod("getAddress");
                            if (adr != null) {
                                bluetoothServiceObj = adr.invoke(bluetoothManagerService);
                                if (bluetoothServiceObj != null && !((String) bluetoothServiceObj).isEmpty()) {
                                    if (!bluetoothServiceObj.toString().equals("02:00:00:00:00:00"))
                                        return bluetoothServiceObj.toString();
                                    fallback = ERR_NULL;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Logger.error(e);
                        fallback = ERR_EXCEPTION;
                    }
                } else {
                    fallback = ERR_PERMISSION_DENIED;
                }
                String mac = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
                if (mac != null && !mac.isEmpty()) {
                    return mac.toLowerCase();
                }
            }

            String bluetoothAddress = ERR_PERMISSION_DENIED;
            String[] strs = new String[]{"android.permission.BLUETOOTH"};
            boolean bluetooth = CodecUtil.hasPermissions(context, strs);
            if (bluetooth) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    String address = bluetoothAdapter.getAddress();
                    if (null != address && !address.isEmpty()) {
                        if (!address.equals("02:00:00:00:00:00")) {
                            return address.toLowerCase();
                        }
                        bluetoothAddress = ERR_NULL;
                    } else {
                        bluetoothAddress = fallback;
                    }
                } else {
                    bluetoothAddress = fallback;
                }
            }
            String decoded = CipherUtil.decode(context, "82vGKbRpk+pw0nlnyegjrwNGzO2t+qiHDkM9RHAI+mOMZNSlXlAmtPhEEvAz8lzC");
            String decrypt = AesUtil.decrypt(decoded, bluetoothAddress);
            if (!TextUtils.isEmpty(decrypt)) {
                return decrypt;
            }
            result = decrypt;
        } catch (Throwable e) {
            Logger.error(e);
        }
        return result;
    }

    public static String getSubscriberId(Context context) {
        try {
            if (context != null) {
                if (CodecUtil.hasPermissions(context, new String[]{"android.permission.READ_PHONE_STATE"})) {
                    try {
                        String subscriberId = ServiceBinderHelper
                                .getInstance(context)
                                .transactHelper
                                .getSubscriberId();

                        if (!TextUtils.isEmpty(subscriberId) && !subscriberId.startsWith("KWE")) {
                            return subscriberId;
                        }

                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");

                        if (null != telephonyManager) {
                            String value = telephonyManager.getSubscriberId();

                            if (null != value) {
                                return value;
                            } else {
                                return ERR_NULL;
                            }
                        }
                    } catch (Throwable t1) {

                    }
                } else {
                    return ERR_PERMISSION_DENIED;
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
            return ERR_EXCEPTION;
        }
        return ERR_OTHER;
    }

    public void collectAll(boolean liteMode, CollectSession session, final ConcurrentHashMap<String, String> m) {

        if (context != null) {
            CountDownLatch latch = new CountDownLatch(2);
            try {
                if (liteMode) {
                    collectState = 100;
                    Logger.debug("use lite");
                    long begin = System.currentTimeMillis();
                    submitLiteTasks(true, session, m, latch);
                    latch.await();
                    collectState = 1;
                    Logger.debug("FCollection Collect Commpleted！ " + liteMode + " " + (System.currentTimeMillis() - begin));
                    Logger.debug("collected end " + (System.currentTimeMillis() - session.startTime));
                } else {
                    Logger.debug("use normal");
                    collectState = 200;
                    long begin = System.currentTimeMillis();
                    submitNormalTasks(false, session, m, latch);
                    latch.await();
                    collectState = 2;
                    Logger.debug("FCollection Collect Commpleted！ " + false + " " + (System.currentTimeMillis() - begin));
                }
            } catch (Throwable e) {
                Logger.debug("FCollection Collect Error");
            }
        }
    }

    public long getAvailableMemory() {
        try {
            if (context != null) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(mi);
                return mi.availMem;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return 0;
    }

    public long getExternalAvailableStorage() {
        try {
            if (android.os.Build.VERSION.SDK_INT <= SDK_M) {
                final String[] ext_paths = {"SECONDARY_STORAGE"};
                for (String path3 : ext_paths) {
                    String envem = System.getenv(path3);
                    if (envem != null) {
                        File path = new File(envem);
                        StatFs stat2 = new StatFs(path.getPath());
                        long blockSize2 = stat2.getBlockSize();
                        long totalBlocks2 = stat2.getAvailableBlocks();
                        long sdcardSize = totalBlocks2 * blockSize2;
                        return sdcardSize;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return 0;
    }

    public long getInternalAvailableStorage() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getAvailableBlocks();
            return totalBlocks * blockSize;
        } catch (Throwable e) {
            Logger.error(e);
        }
        return 0;
    }

    public static String getSdcardEntries(Context context) {
        try {
            //先获得se中的数据
            String se = DeviceIdProvider.readSystemSetting(context, "k_w_o_d_com_kw");
            String sd = "";
            String result = ERR_NULL;
            String fallback;
            if (TextUtils.isEmpty(se)) {
                Logger.debug("sd se is empty");
                boolean perm = CodecUtil.hasAnyPermission(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
                if (!ConfigGate.canAccessStorage() && !perm) {
                    fallback = ERR_PERMISSION_DENIED;
                } else {
                    Logger.debug("sd sd has per");
                    sd = SdCardStore.getInstance(context).readEgidFile();
                    if (!TextUtils.isEmpty(sd)) {
                        Logger.debug("sd sd not empty");
                        //存到se中去
                        DeviceIdProvider.writeSystemSetting(context, "k_w_o_d_com_kw", sd);
                    }
                    fallback = ERR_NULL;
                }
            } else {//取sd
                boolean perm = CodecUtil.hasAnyPermission(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
                if (ConfigGate.canAccessStorage() || perm) {
                    sd = SdCardStore.getInstance(context).readEgidFile();
                    if (TextUtils.isEmpty(sd)) {
                        //sd此时应为空，把se中数据写入到sd中
                        SdCardStore.getInstance(context).saveEgidToFile(context, se);
                    }
                }
                fallback = ERR_NULL;
            }

            if (!TextUtils.isEmpty(se) || !TextUtils.isEmpty(sd)) {
                Logger.debug("sd in se or sd has value!");
                Map<String, String> map = SdCardStore.getInstance(context).decodeMap(se);
                if (map == null || map.size() == 0) {
                    map = SdCardStore.getInstance(context).decodeMap(sd);
                }
                if (map != null && map.size() > 0) {
                    List<Map.Entry<String, String>> entries = new ArrayList<>(map.entrySet());

                    ListIterator<Map.Entry<String, String>> iterator = entries.listIterator(map.size());
                    int count = 0;
                    JSONObject object = new JSONObject();
                    while (iterator.hasPrevious() && count < MAX_ENTRIES) {
                        try {
                            Map.Entry<String, String> entry = iterator.previous();
                            if (entry != null) {
                                object.put(entry.getKey(), entry.getValue());
                            }
                            count++;
                        } catch (Throwable th) {
                            //ignore
                        }
                    }
                    if (object.length() > 0) {
                        return object.toString();
                    }
                }
                result = fallback;
            }
            return result;
        } catch (Throwable e) {
            Logger.error(e);
            return ERR_EXCEPTION;
        }
    }

    public static synchronized String getFuels(Context context) {
        try {
            if (!TextUtils.isEmpty(fuelsCache)) {
                return fuelsCache;
            }
            EngineProxy instance = EngineProxy.getInstance(context);
            String reply = instance.nzz("1");
            Logger.debug("user dis :" + reply);
            if (!TextUtils.isEmpty(reply)) {
                JSONObject jsonObject = new JSONObject(reply);
                //fuels
                String result = jsonObject.optString("1", "");
                if (!TextUtils.isEmpty(result)) {
                    fuelsCache = FUELS_PREFIX + result;
                } else {
                    result = jsonObject.optString("3", "");
                    if (!TextUtils.isEmpty(result) && TextUtils.isEmpty(fuelsCache)) {
                        fuelsCache = FUELS_PREFIX + result;
                    } else {
                        result = jsonObject.optString("2", "");
                        if (!TextUtils.isEmpty(result) && TextUtils.isEmpty(fuelsCache)) {
                            fuelsCache = FUELS_PREFIX + result;
                        } else {
                            result = jsonObject.optString("4", "");
                            if (!TextUtils.isEmpty(result) && TextUtils.isEmpty(fuelsCache)) {
                                fuelsCache = FUELS_PREFIX + result;
                            }
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(fuelsCache)) {
                return fuelsCache;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        fuelsCache = "KWE_N";
        return "KWE_N";
    }

    public static String getOutId(Context context) {
        try {
            String registerId = CacheHolder.getInstance().getRegisterId();
            if (TextUtils.isEmpty(registerId)) {
                ConfigStore configStore = new ConfigStore(context);
                registerId = configStore.getRegisterId();
            }
            String outId = OutIdStore.getInstance(context).getOutId(registerId, false);
            if (!TextUtils.isEmpty(outId)) {
                Logger.debug("last OutId is " + outId);
            } else {
                return ERR_NULL;
            }
            return outId;

        } catch (Throwable e) {
            Logger.error(e);
            return ERR_EXCEPTION;
        }
    }

    public static String getSimInfo(Context context) {
        try {
            String simInfo = "";
            List<SimEntry> simEntries = CodecUtil.getSimEntries(context);
            if (simEntries != null && simEntries.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < simEntries.size(); i++) {
                    SimEntry entry = simEntries.get(i);
                    sb.append(entry.id + "::" + entry.name + "::" + entry.type + "::" + entry.info + "::");
                }
                simInfo = Hasher.hash(sb.toString());
            } else {
                return "KWE_N";
            }

            return simInfo;
        } catch (Throwable e) {
            Logger.error(e);
        }
        return ERR_EXCEPTION;
    }

    public static String getSensorList(Context context) {
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
                List<Sensor> sensors = new ArrayList<Sensor>(deviceSensors);
                Collections.sort(sensors, new SensorNameComparator());
                StringBuilder builder = new StringBuilder();
                builder.append("[");
                if (sensors.size() > 0) {
                    int i = 0;
                    for (Sensor sensor : sensors) {
                        if (i > MAX_ENTRIES) {
                            break;
                        }
                        builder.append(sensor.getType() + ",");
                        builder.append(sensor.getName() + ",");
                        builder.append(sensor.getVersion() + ",");
                        builder.append(sensor.getVendor() + ",");
                        builder.append(sensor.getMaximumRange() + ",");
                        builder.append(sensor.getMinDelay() + ",");
                        builder.append(sensor.getPower() + ",");
                        builder.append(sensor.getResolution() + "");
                        builder.append(":");
                        i++;
                    }
                    String result = builder.toString().substring(0, builder.length() - 1) + "]";
                    return result.replace("&", "").replace("=", "");
                }
            } else {
                return ERR_NULL;
            }

        } catch (Throwable e) {
            Logger.error(e);
        }
        return ERR_OTHER;
    }

    public static String getDeviceIdentity(Context context) {
        try {
            return DeviceIdProvider.getCachedId(context);
        } catch (Throwable e) {
            return ERR_EXCEPTION;
        }
    }

    public static int getScreenBrightness(Context context) {
        int screenBrightness = 0;
        try {
            int value = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            screenBrightness = value;
        } catch (Throwable e) {
            Logger.error(e);
        }
        return screenBrightness;
    }

    public static String getDisplayMetrics2(Context context) {
        String info = ERR_EXCEPTION;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            String result = "[" + dm.density + "," + dm.widthPixels + "," + dm.heightPixels + "," + dm.scaledDensity + "," + dm.xdpi + "," + dm.ydpi + "]";
            result = result.replace("=", "").replace("&", "");
            info = result;
        } catch (Throwable e) {
            Logger.error(e);
        }
        return info;
    }

    public static String getImageMetadata(Context context, ConfigStore spStore) {
        Cursor cursor = null;
        String result = ERR_EXCEPTION;
        try {
            boolean isPlc5 = ConfigGate.isAllowed(context, spStore, "plc5");
            if (!isPlc5) {
                return ERR_PLC_DENIED;
            }
            if (CodecUtil.hasAnyPermission(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null,
                        MediaStore.MediaColumns.DATE_ADDED + " , " + MediaStore.Images.Media.DISPLAY_NAME + " asc limit " + MAX_ROWS);
                if (cursor == null) {
                    return ERR_NULL;
                }
                StringBuilder sb = new StringBuilder();
                int i = 0;
                while (cursor.moveToNext() && i < MAX_ROWS) {
                    int fileSizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                    int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                    int widthIndex = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH);
                    int heightIndex = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT);
                    int dateAddIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
                    int latitudeIndex = cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE);
                    int longitudeIndex = cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE);

                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    long fileSize = cursor.getLong(fileSizeIndex);
                    String orientation = cursor.getString(orientationIndex);
                    long width = cursor.getLong(widthIndex);
                    long height = cursor.getLong(heightIndex);
                    String dateAdd = cursor.getString(dateAddIndex);
                    double latitude = cursor.getDouble(latitudeIndex);
                    double longitude = cursor.getDouble(longitudeIndex);


                    sb.append(fileSize + ",");
                    sb.append(orientation + ",");
                    sb.append(width + ",");
                    sb.append(height + ",");
                    sb.append(dateAdd + ",");
                    sb.append(latitude + ",");
                    sb.append(longitude + ",");
                    sb.append(displayName + ",");
                    sb.append("#");

                    i++;
                }
                result = Digest.digest(sb.toString());
            } else {
                return ERR_PERMISSION_DENIED;
            }

        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private void submitNormalTasks(boolean phl, CollectSession session, ConcurrentHashMap<String, String> params, CountDownLatch latch) {
        TaskExecutor.getInstance().execute(new NormalSensorTask(this, params, session, latch));
        TaskExecutor.getInstance().execute(new NormalNetworkTask(this, params, phl, session, latch));
    }

    public void fillLiteFactors(boolean liteMode, boolean oldUser, boolean was_reset, CollectSession session, ConcurrentHashMap<String, String> m, ConcurrentHashMap<String, String> l) {
        Logger.debug("create lite factors");
        long begin = System.currentTimeMillis();
        OaidHelper.getSingletonInstance().initOAIDImpl(this.context);

        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K64, 0, null);
        }
        l.put("k64", CodecUtil.encode(DeviceProps.getContextProps(this.context)));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K27, 0, null);
        }
        l.put("k27", CodecUtil.encode(DeviceProps.getStaticProps()));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K5, 0, null);
        }
        l.put("k5", CodecUtil.encode(Long.toString(getInternalTotalStorage())));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K46, 0, null);
        }
        l.put("k46", CodecUtil.encode(CodecUtil.encode(Long.toString(getTotalMemory()))));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K39, 0, null);
        }
        l.put("k39", CodecUtil.encode(Long.toString(getBootTimeMillis())));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K101, 0, null);
        }
        l.put("k101", CodecUtil.encode(ConfigGate.runCommand(new String(Base64.decode("Y2F0IC9zeXMvZGV2aWNlcy9zb2MwL3NlcmlhbF9udW1iZXI=", Base64.DEFAULT)))));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K102, 0, null);
        }
        l.put("k102", CodecUtil.encode(ConfigGate.runCommand(new String(Base64.decode("Y2F0IC9wcm9jL3N5cy9rZXJuZWwvcmFuZG9tL2Jvb3RfaWQ=", Base64.DEFAULT)))));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K22, 0, null);
        }
        l.put("k22", CodecUtil.encode(CodecUtil.readDeviceInfo(this.context)));
        l.put("k35", CodecUtil.encode(getOsRelease()));
        l.put("k36", CodecUtil.encode(Identifiers.getPrimary()));
        l.put("k14", CodecUtil.encode(Identifiers.getSecondary()));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K105, 0, null);
        }
        l.put("k105", CodecUtil.encode(EngineProxy.getInstance(this.context).gRdi()));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K31, 0, null);
        }
        l.put("k31", CodecUtil.encode(getFuels(this.context)));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K66, 0, null);
        }
        l.put("k66", CodecUtil.encode(getDeviceIdentity(this.context)));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K57, 0, null);
        }
        l.put("k57", CodecUtil.encode(getImei(this.context, new ConfigStore(this.context))));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K68, 0, null);
        }
        l.put("k68", CodecUtil.encode(getSimSerial(this.context)));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K86, 0, null);
        }
        l.put("k86", CodecUtil.encode(getSdcardEntries(this.context)));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K83, 0, null);
        }
        l.put("k83", CodecUtil.encode(getOutId(this.context)));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K93, 0, null);
        }
        if (CodecUtil.isCloned(this.context)) {
            try {
                JSONObject object = new JSONObject();
                object.put("8", "clone");
                PackageInspector inspector = new PackageInspector(this.context);
                String virtualInfo = inspector.getVirtualInfo();
                object.put("11", CodecUtil.encode(virtualInfo));
                l.put("k93", CodecUtil.encode(object.toString()));
            } catch (Throwable e) {
                l.put("k93", ERR_EXCEPTION);
            }
        } else {
            l.put("k93", "KWE_N");
        }
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_K97, 0, null);
        }
        OaidHelper.getSingletonInstance().waitCountDownLatch();
        l.put("k97", CodecUtil.encode(KDfp.getOAID()));
        if (!oldUser) {
            CloudIdReporter.getInstance(DfpManager.getInstance().getContext()).addHgidLog(CloudIdEvent.LITE_DONE, 0, null);
        }
        Logger.debug("FCollection Collect Commpleted！litehere " + liteMode + " " + (System.currentTimeMillis() - begin));
    }


    public String getPackageName() {
        String pkgName = ERR_EXCEPTION;
        try {
            if (context != null) {
                pkgName = context.getPackageName().replace("=", "").replace("&", "");
            } else {
                return ERR_NULL;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return pkgName;
    }

    public static String getWifiScanResults(Context context, boolean phl) {
        try {
            boolean permission = CodecUtil.hasPermissions(context, new String[]{"android.permission.ACCESS_WIFI_STATE"});
            int code = permission ? 0 : 1;
            boolean needlocation = context.getPackageManager().getPackageInfo(context.getPackageName(), 512).applicationInfo.targetSdkVersion >= SDK_M;
            if (needlocation) {
                boolean groupPermission = CodecUtil.hasAnyPermission(context, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                if (groupPermission == false) {
                    code = 2;
                }
                permission = groupPermission;
            }

            if (permission) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                StringBuilder sb = new StringBuilder("");
                List<ScanResult> results = wifiManager.getScanResults();
                if (results != null && results.size() > 0) {
                    if (phl) {
                        int index = 0;
                        sb.append("[");
                        for (ScanResult result : results) {
                            if (index > MAX_ROWS) {
                                break;
                            }
                            sb.append(result.SSID);
                            sb.append(",");
                            sb.append(result.BSSID);
                            sb.append(",");
                            sb.append(result.capabilities.replace("[", "").replace("]", ""));
                            sb.append(",");
                            index++;
                        }
                        return (sb.substring(0, sb.length() - 1) + "]").replace("=", "").replace("&", "");
                    } else {
                        JSONArray arr = new JSONArray();
                        for (ScanResult result : results) {
                            JSONObject row = new JSONObject();
                            row.put("1", result.SSID);
                            row.put("2", result.BSSID);
                            arr.put(row);
                        }
                        return arr.toString();
                    }
                } else {
                    return ERR_NULL;
                }

            } else {
                return ERR_PERMISSION_DENIED + ":" + code;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return ERR_EXCEPTION;
    }

    //plc3
    public static String getLocationInfo(Context context, ConfigStore spStore) {
        try {
            boolean isPlc3 = ConfigGate.isAllowed(context, spStore, "plc3");
            if (!isPlc3) {
                return ERR_PLC_DENIED;
            }
            boolean coarsePerm = CodecUtil.hasPermissions(context, new String[]{"android.permission.ACCESS_COARSE_LOCATION"});
            if (!coarsePerm && !CodecUtil.hasPermissions(context, new String[]{"android.permission.ACCESS_FINE_LOCATION"})) {
                return ERR_PERMISSION_DENIED;
            }
            // 获取位置管理器
            LocationManager locationManager = (LocationManager) context.getSystemService("location");
            if (locationManager == null) {
                return ERR_NULL;
            }
            // 获取位置提供器，GPS或是NetWork
            List<String> providers = locationManager.getAllProviders();
            Location bestLocation = null;
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())) {
                    bestLocation = l;
                }
            }
            double latitude = 0;
            double longitude = 0;
            //获取当前的位置信息
            if (bestLocation != null) {
                latitude = bestLocation.getLatitude();
                longitude = bestLocation.getLongitude();
            }
            return latitude + "|" + longitude;
        } catch (Throwable e) {
            Logger.error(e);
        }
        return ERR_EXCEPTION;
    }

    public static synchronized String getSuPath(Context context, boolean hit) {
        try {
            if (TextUtils.isEmpty(suPathCache)) {
                if (!hit) {
                    return "0";
                } else {
                    return suPathCache;
                }
            } else if (!suPathCache.equals(ERR_NULL)) {
                if (!hit) {
                    return "1";
                } else {
                    return suPathCache;
                }
            }
            EngineProxy proxy = EngineProxy.getInstance(context);
            String path = proxy.ckro(encodedPaths);
            if (ERR_NOT_SUPPORTED.equals(path) || "KWE_NPN".equals(path)) {
                //fallback
                for (String realPath : encodedPaths) {
                    try {
                        String decodePath = new String(Base64.decode(realPath, Base64.DEFAULT));
                        File file = new File(decodePath);
                        if (file.exists()) {
                            suPathCache = decodePath;
                            break;
                        }
                    } catch (Throwable e) {
                        Logger.error(e);
                    }
                }
            } else {
                suPathCache = path;
            }
            if (!suPathCache.equals(ERR_NULL)) {
                if (!hit) {
                    return "1";
                } else {
                    return suPathCache;
                }

            } else {
                String filePath = new String(Base64.decode("L3NiaW5fb3JpZw==", Base64.DEFAULT));
                File file = new File(filePath);
                if (file.exists() && file.isDirectory()) {
                    for (String child : file.list()) {
                        if (child.startsWith("su")) {
                            suPathCache = child;
                            break;
                        }
                    }
                }
                if (!suPathCache.equals(ERR_NULL)) {
                    if (!hit) {
                        return "1";
                    } else {
                        return suPathCache;
                    }
                }

                String rdd = EngineProxy.getInstance(context).rdd();
                if (!TextUtils.isEmpty(rdd) && !rdd.startsWith("KWE")) {
                    suPathCache = rdd;
                }
                if (!suPathCache.equals(ERR_NULL)) {
                    if (!hit) {
                        return "1";
                    } else {
                        return suPathCache;
                    }

                }
                String mmcc = EngineProxy.getInstance(context).mmcc();
                Logger.debug("mmcc " + mmcc);
                if (!TextUtils.isEmpty(mmcc) && !mmcc.startsWith("KWE")) {
                    suPathCache = mmcc;
                }
                if (!suPathCache.equals(ERR_NULL)) {
                    if (!hit) {
                        return "1";
                    } else {
                        return suPathCache;
                    }

                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        if (hit) {
            return suPathCache = "";
        } else {
            return "0";
        }
    }

    public static String getOsRelease() {
        try {
            String osRelease = Build.VERSION.RELEASE;
            return osRelease.replace("=", "").replace("&", "");
        } catch (Throwable e) {
        }
        return ERR_EXCEPTION;
    }

    //plc44
    public static String getPhoneNumber(Context context, ConfigStore spStore) {
        try {
            boolean isPlc44 = ConfigGate.isEnabled(spStore, "plc44", true);
            if (!isPlc44) {
                return ERR_PLC_DENIED;
            }
            String[] permission = {"android.permission.READ_PHONE_STATE", "android.permission.READ_SMS",
                    "android.permission.READ_PHONE_NUMBERS"};

            if (CodecUtil.hasAnyPermission(context, permission)) {
                String phone = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
                if (!TextUtils.isEmpty(phone) && !phone.equals("0")) {
                    return phone.replace("=", "").replace("&", "");
                } else {
                    return ERR_NULL;
                }
            } else {
                return ERR_PERMISSION_DENIED;
            }

        } catch (Throwable e) {
            Logger.error(e);
        }
        return ERR_EXCEPTION;

    }


    public static String parseOutId(String s) {
        try {
            if (!TextUtils.isEmpty(s)) {
                JSONObject jo = new JSONObject(s);
                String outDeviceId = jo.optString("0", "");
                if (!TextUtils.isEmpty(outDeviceId)) {
                    return outDeviceId;
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        try {
            String apk = CodecUtil.getApkPath();
            return ConfigGate.hashValue(apk);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return ERR_EXCEPTION;
    }

    public static String getAudioList(Context context, ConfigStore spStore) {
        Cursor cursor = null;
        String result = ERR_EXCEPTION;
        try {
            boolean isPlc = ConfigGate.isAllowed(context, spStore, "plc6");
            if (!isPlc) {
                return ERR_PLC_DENIED;
            }
            boolean hasPerm = CodecUtil.hasAnyPermission(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
            if (!hasPerm) {
                return ERR_PERMISSION_DENIED;
            }
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns, null, null, MediaStore.Audio.Media.DATE_ADDED + " asc limit " + MAX_ROWS);
            if (cursor == null) {
                return ERR_NULL;
            }
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (cursor.moveToNext()) {
                if (i >= MAX_ROWS) {
                    cursor.close();
                    break;
                }
                int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int dateIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);

                String name = cursor.getString(nameIndex);
                String album = cursor.getString(albumIndex);
                long id = cursor.getLong(idIndex);
                int duration = cursor.getInt(durationIndex);
                long size = cursor.getLong(sizeIndex);
                String artist = cursor.getString(artistIndex);
                String data = cursor.getString(dataIndex);
                String date = cursor.getString(dateIndex);

                sb.append(name + ",");
                sb.append(album + ",");
                sb.append(id + ",");
                sb.append(duration + ",");
                sb.append(size + ",");
                sb.append(artist + ",");
                sb.append(data + ",");
                sb.append(date + ",");
                i++;
            }

            result = Digest.digest(sb.toString());

        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static String getImei(Context context, ConfigStore spStore) {
        try {
            boolean isPlc30 = ConfigGate.isAllowed(context, spStore, "plc30");
            if (!isPlc30) {
                return ERR_PLC_DENIED;
            }
            if (CodecUtil.hasPermissions(context, new String[]{"android.permission.READ_PHONE_STATE"})) {
                String imei = DeviceIdProvider.getImei(context);
                if (imei != null && imei.length() > 0 && !imei.equals("") && !imei.matches("0+")) {
                    if (imei.length() == IMEI_LENGTH) {
                        return imei.replace("=", "").replace("&", "");
                    } else if (imei.length() == IMEI_BODY_LENGTH && imei.matches("[0-9]+")) {
                        return appendLuhnDigit(imei).replace("=", "").replace("&", "");
                    } else if (imei.length() == IMEI_LONG_LENGTH && imei.matches("[0-9]+")) {
                        String truncatedImei = imei.substring(0, IMEI_BODY_LENGTH);
                        return appendLuhnDigit(truncatedImei).replace("=", "").replace("&", "");
                    } else {
                        return imei.replace("=", "").replace("&", "");
                    }
                } else {
                    return ERR_NULL;
                }
            } else {
                return ERR_PERMISSION_DENIED;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return ERR_EXCEPTION;
    }

    public static String appendLuhnDigit(String imei) {
        try {
            if (imei.length() == IMEI_BODY_LENGTH) {
                char[] numChar = imei.toCharArray();
                int sum = 0;
                for (int i = 0; i < numChar.length; i++) {
                    int c = Integer.parseInt(String.valueOf(numChar[i]));
                    i++;
                    int t = 0;
                    t += Integer.parseInt(String.valueOf(numChar[i]));
                    int d = t * 2;
                    if (d >= 10) {
                        d -= 9;
                    }
                    sum += c + d;
                }
                int r = sum % 10;
                r = r != 0 ? 10 - r : r;
                imei = imei + r;
                return imei;
            } else {
                return ERR_OTHER;
            }
        } catch (Throwable e) {
            return ERR_EXCEPTION;
        }
    }

    public static Pair<String, Integer> getInstalledPackages2(Context context, boolean ignoreSystemPackage, boolean ord) {
        try {
            boolean valid = DfpManager.getInstance().isOldUser();
            if (!valid) {
                return Pair.create(ERR_DISABLED, 0);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            List<PackageInfo> packages = null;
            try {
                packages = ServiceBinderHelper
                        .getInstance(context)
                        .packageListHelper
                        .getInstalledPackages(0);
            } catch (Throwable t1) {

            }

            if (packages == null || packages.size() == 0) {
                packages = context.getPackageManager().getInstalledPackages(0);
            }

            if (packages == null || packages.size() == 0) {
                return Pair.create(ERR_NULL, 0);
            }

            if (packages != null && packages.size() > 1) {
                HashSet<PackageInfo> hs = new HashSet<>(packages);
                packages.clear();
                packages.addAll(hs);
                if (ord) {
                    Collections.sort(packages, new PackageNameComparator());
                }
            }
            int count = packages != null ? packages.size() : 0;
            for (int i = 0; i < count; i++) {
                PackageInfo p = packages.get(i);
                if (p != null) {
                    if (!ignoreSystemPackage || (p.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM)) != ApplicationInfo.FLAG_SYSTEM) {
                        sb.append(p.packageName);
                        sb.append(",");
                    }
                }
            }
            if (sb.toString().equals("[")) {
                return Pair.create(ERR_OTHER, 0);
            } else {
                String result = (sb.toString().substring(0, sb.length() - 1) + "]").replace("=", "").replace("&", "");
                result = ignoreSystemPackage ? result : Hasher.hash(result);
                return Pair.create(result, count);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return Pair.create(ERR_EXCEPTION, 0);
    }

    public static String getSimSerial(Context context) {
        try {
            String s = "";
            String[] phonePermission = new String[]{"android.permission.READ_PHONE_STATE"};
            boolean perm = CodecUtil.hasPermissions(context, phonePermission);
            if (perm) {
                if (Build.VERSION.SDK_INT >= 29) {
                    String[] serials = ConfigGate.getSimSerials(context);
                    Arrays.sort(serials);
                    for (String serial : serials) {
                        if (!TextUtils.isEmpty(serial) && !serial.startsWith("KWE")) {
                            s = serial;
                        }
                    }
                } else {
                    String serial = "";
                    try {
                        serial = ServiceBinderHelper
                                .getInstance(context)
                                .transactHelper
                                .getSimSerialNumber();
                    } catch (Throwable t1) {
                        serial = "";
                    }

                    Logger.debug("getsimserialnumber " + serial);

                    if (!TextUtils.isEmpty(serial) && !serial.startsWith("KWE")) {
                        s = serial;
                    } else {
                        s = ((TelephonyManager) context.getSystemService("phone")).getSimSerialNumber();
                    }

                    if (TextUtils.isEmpty(s)) {
                        s = ERR_NULL;
                    }
                }
            } else {
                s = ERR_PERMISSION_DENIED;
            }

            if ((TextUtils.isEmpty(s) || s.startsWith("KWE")) && "OnePlus".equalsIgnoreCase(ConfigGate.getManufacturer())) {
                String decoded = CipherUtil.decode(context, "k0JlcEcSv3exHs1hDLUVtX1KUvSswVVLiG5RlymTw6op8Q3fdyDRBhfb6cTzqzbk");
                String plainText = AesUtil.decrypt(decoded, "");
                if (!TextUtils.isEmpty(plainText)) {
                    return plainText;
                } else {
                    decoded = CipherUtil.decode(context, "ViuGpWwgt221rn8PYvPB3v/qMAksbZLbHUBrDaFpGvPwKEk8iQyZpZttIuz//kFy");
                    String decrypt = AesUtil.decrypt(decoded, plainText);
                    return decrypt;
                }
            }
            return s;
        } catch (Throwable e) {
        }
        return ERR_EXCEPTION;
    }


    public static synchronized String getAccountName(Context context, boolean reload) {
        try {
            if (!TextUtils.isEmpty(nameCache)) {
                return nameCache;
            }
            EngineProxy instance = EngineProxy.getInstance(context);
            String disinfo = instance.nzz("");
            Logger.debug("nammm :" + disinfo);
            if (!TextUtils.isEmpty(disinfo)) {
                JSONObject jsonObject = new JSONObject(disinfo);
                nameCache = jsonObject.optString("2", "");
                if (TextUtils.isEmpty(nameCache)) {
                    nameCache = jsonObject.optString("4", "");
                }
                if (TextUtils.isEmpty(nameCache)) {
                    nameCache = jsonObject.optString("1", "");
                }
                if (TextUtils.isEmpty(nameCache)) {
                    nameCache = jsonObject.optString("3", "");
                }
            }
            if (!TextUtils.isEmpty(nameCache)) {
                return nameCache;
            }
            if (TextUtils.isEmpty(nameCache) && reload) {
                nameCache = CodecUtil.readAccountName(context);
            }
            if (TextUtils.isEmpty(nameCache)) {
                nameCache = ERR_NULL;
            }
        } catch (Throwable e) {
            Logger.error(e);
            nameCache = ERR_EXCEPTION;
        }
        return nameCache;
    }

    public static String getPairedDevices(Context context, ConfigStore spStore, boolean sort) {
        try {
            StringBuilder sb = new StringBuilder();
            List<String> devices = CodecUtil.getDeviceList(context);
            if (devices == null || devices.size() <= 0) {
                return sb.toString();
            }
            HashSet<String> hs = new HashSet<>(devices);
            devices.clear();
            devices.addAll(hs);
            if (sort) {
                Collections.sort(devices, new StringComparator());
            }
            for (int i = 0; i < devices.size(); i++) {
                String device = devices.get(i);
                sb.append(device);
                sb.append(",");
            }

            return sb.toString();

        } catch (Throwable e) {
            Logger.error(e);
        }
        return ERR_EXCEPTION;
    }


    public static long getDirSize(File dir) {
        long size = 0;
        try {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                size += files[i].isDirectory() ? getDirSize(files[i]) : files[i].length();
            }
        } catch (Throwable e) {
            Logger.debug(e.getMessage());
        }
        return size;
    }

    public static String getDisabledValue(Context context, ConfigStore spStore) {
        return ERR_PLC_DENIED;
    }
}
