/*
 * Gathers app, device and SDK state behind static methods, caching most values in static fields
 * and persisting them in two SharedPreferences files: "all_in_sdk" holds the device id, and
 * SP_NAME holds upload flags, OAID, IMEI, the channel-scoped global config and CDN statistics.
 * getDeviceId tries its cache, then the stored value, then ANDROID_ID, then a random soft id, and
 * stores whichever it finds. Identifiers taken from the companion app are read only after an
 * install check, a signature check and a meta-data API level check. Many methods read
 * GlobalData.getContext(), so that context must be set before they run, and IMEI lookups wait on
 * the synced global config and privacy consent.
 */
package com.kwai.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.permission.PermissionRemindManager;

import java.io.File;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DataUtil {

    private static final String TAG = "DataUtil";
    /**
     * Built once when the class loads, from the external storage root; getRootDir nests a
     * per-package folder under it.
     */
    private static final String DIR = Environment.getExternalStorageDirectory() + "/.AllInSdk/";
    private static final String SP_NAME = "all_config_channel";
    private static final String PF_KEY_HAS_UPLOAD_IMEI = "KEY_HAS_UPLOAD_IMEI";
    private static final String PF_KEY_CDN_DOWNLOAD = "KEY_CDN_DOWNLOAD";
    private static final String PF_KEY_HAS_UPLOAD_OAID = "KEY_HAS_UPLOAD_OAID";
    private static final String PF_KEY_LINK_APP_ID = "KEY_LINK_APPID";
    private static final String PF_KEY_GLOBAL_CONFIG = "KEY_GLOBAL_CONFIG";
    private static final String SOFT_DID_FORMAT = "ANDROID_%1$s_%2$s";
    private static final String KEY_DEVICE_ID = "DeviceId";
    private static final String KEY_IMEI = "imei";
    private static String packageName;
    /**
     * Cache for getPackageVersion: [0] is versionName, [1] is versionCode as text. The same array
     * object is returned to every caller.
     */
    private static String[] version = new String[2];
    private static final Pattern ANDROID_ID_PATTERN = Pattern.compile("^[0-9a-fA-F]{16}$");

    /**
     * Set to "" by the first getOaId when nothing is stored, so later calls skip the preferences
     * read until setOAID changes it.
     */
    private static String mOaid = null;
    private static String mImei = null;
    private static String deviceId;
    private static String deviceId_kanas;
    private static String kwaiAndroidId = null;
    private static String appId = null;

    private static String globalId;
    /**
     * Lets getIMEI try NetworkUtil only once per process, even when that first attempt yields
     * nothing.
     */
    private static volatile boolean isRequestIMEI = false;

    /**
     * Returns false for a null context, an empty name, or a package the PackageManager cannot
     * find; it returns true only when a PackageInfo comes back.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            PackageInfo info = null;
            try {
                info = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (info != null) {
                isInstalled = true;
            }
        }

        return isInstalled;
    }

    /**
     * Any Throwable, including a null context from GlobalData, is logged and turned into a null
     * result, which the two version getters map to 0 and "".
     */
    private static PackageInfo getPackageInfo() {
        // 获取packageInfo
        PackageInfo packageInfo = null;
        try {
            // 获取包管理器
            PackageManager pm = GlobalData.getContext().getPackageManager();
            packageInfo = pm.getPackageInfo(GlobalData.getContext().getPackageName(), 0);
        } catch (Throwable e) {
            Flog.e(TAG, "获取PackageInfo 信息错误" + e.getMessage());
        }
        return packageInfo;
    }

    public static int getAppVersionCode() {
        PackageInfo packageInfo = getPackageInfo();
        if (packageInfo != null) {
            return packageInfo.versionCode;
        }
        return 0;
    }

    public static String getAppVersionName() {
        PackageInfo packageInfo = getPackageInfo();
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        return "";
    }

    public static String getChannel() {
        return CommonConfig.getInstance().getChannel();
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Picks the largest unit that the size reaches and prints two decimals: 1536 gives "1.50K",
     * 1048576 gives "1.00M", and values under 1024 stay in K, so 512 gives "0.50K". String.format
     * uses the default locale, so the decimal separator can differ.
     */
    public static String getFileSizeStr(long size) {
        String fileSizeStr;
        if (size >= 1024 * 1024 * 1024) {
            fileSizeStr = String.format("%.2fG", size / 1024f / 1024f / 1024f);
        } else if (size >= 1024 * 1024) {
            fileSizeStr = String.format("%.2fM", size / 1024f / 1024f);
        } else {
            fileSizeStr = String.format("%.2fK", size / 1024f);
        }
        return fileSizeStr;
    }

    /**
     * mkdir creates one level only, so the shared folder is made before the per-package folder
     * inside it. Its result is not checked, so callers get the File whether or not creation
     * succeeded.
     */
    public static File getRootDir(Context context) {
        File dir = new File(DIR);
        if (!dir.exists()) {
            dir.mkdir();
        }
        dir = new File(dir, context.getPackageName());
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Each of these directory getters walks the whole chain again, which yields
     * <root>/<package>/res, log, log/game and log/sdk.
     */
    public static File getResFileDir(Context context) {
        File dir = new File(getRootDir(context), "res");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    public static File getLogRootDir(Context context) {
        File dir = new File(getRootDir(context), "log");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    public static File getGameAppLogDir(Context context) {
        File dir = new File(getLogRootDir(context), "game");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    public static File getSDKLogDir(Context context) {
        File dir = new File(getLogRootDir(context), "sdk");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Returns "" without touching any cache while the app delays creation and the privacy
     * agreement is not given. A cached value is returned only after that gate has passed.
     */
    public static String getDeviceId() {
        Application context = GlobalData.getContext();
        if (context == null) {
            return "";
        }
        if (PermissionRemindManager.getInstance().isDelayAppCreate()) {
            if (!PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
                return "";
            }
        }

        if (deviceId != null) {
            return deviceId;
        }
        // This Context overload uses the "all_in_sdk" file and returns null for a missing key,
        // which leaves the later fallbacks to run.
        deviceId = getSPValue(context, KEY_DEVICE_ID);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = getAndroidIdAsDeviceId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            saveSPValue(context, KEY_DEVICE_ID, deviceId);
            return deviceId;
        }
        // Reached only when ANDROID_ID fails the 16-hex-digit pattern. The random id is saved, so
        // it stays the same across launches.
        deviceId = generateSoftDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            saveSPValue(context, KEY_DEVICE_ID, deviceId);
            return deviceId;
        }
        return deviceId;
    }

    /**
     * Only a non-empty result is cached, so each failed lookup runs the full check and provider
     * query again on the next call.
     */
    public static String getKwaiAndroidId() {
        if (!TextUtils.isEmpty(kwaiAndroidId)) {
            return kwaiAndroidId;
        }

        if (GlobalData.getContext() == null) {
            return "";
        }
        String kwaiShowDeviceId = getKwaiShowDeviceId(GlobalData.getContext());
        if (!TextUtils.isEmpty(kwaiShowDeviceId)) {
            kwaiAndroidId = kwaiShowDeviceId;
            return kwaiAndroidId;
        }
        return "";
    }

    public static boolean validateApp(Context context) {
        // The signature check runs only if the package is installed, because && short-circuits.
        return isAppInstalled(context, "com.smile.gifmaker") && validateSignature(context);
    }

    /**
     * Bundle.getInt gives 0 when the key is absent or not an int. A missing package is logged and
     * also yields 0, so callers treat 0 or less as unsupported.
     */
    public static int getKwaiAppSupportAPILevel(Context context) {
        int apiLevel;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("com.smile.gifmaker",
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                apiLevel = appInfo.metaData.getInt("authorizationSdkVersionNumber", 0);
            } else {
                apiLevel = 0;
            }
            Log.i("Kwai Open Sdk", "kwai api level is " + apiLevel);
            return apiLevel;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Kwai Open Sdk", "get kwai api level failed, " + e);
        }

        return 0;
    }

    /**
     * Passes if any one of the package's signatures, converted with toCharsString and lowercased,
     * equals the embedded certificate string exactly. A null or empty signature array fails before
     * the loop runs.
     */
    public static boolean validateSignature(Context context) {
        Signature[] ss = getPackageSignature(context, "com.smile.gifmaker");
        if (ss == null || ss.length == 0) {
            Log.e("Kwai Open Sdk", "Get signature failed");
            return false;
        }
        String sig = "";
        boolean hasKwaiKey = false;
        for (int i = 0; i < ss.length; i++) {
            sig = ss[i].toCharsString();
            if ("3082024f308201b8a00302010202044e269662300d06092a864886f70d0101050500306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f68653020170d3131303732303038343833345a180f32303636303432323038343833345a306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f686530819f300d06092a864886f70d010101050003818d003081890281810093bce2a30779500e3a3160ce5b557f3fa34df50df25ac1ae38c181c8ad94e4709d00afbc532d27ccfd4a92c8f1bd5b19c1f04f37b8230020035e33eb39de2d482ad4c043f251fb08007cb3eac4a348e140a817784195f0fbafc7480c90f76ef966d220abd9c4ab3d246276c98ce6d77a7fcc4f451ae89eb387d9bff521898d970203010001300d06092a864886f70d0101050500038181001ce4eb9f42d76dfc4e0f5da07bc3efae2cf98b47a39790d35407f3aeb6b554cadd65e84c7252046b3ab72b2dfc86f0892e28fee3e6e4e801093e3a4f29bc560762d33839ceb29385583ded64548f245977d61925543dda7ac3d34e8153a88f9846f446ff96d4877ad808280bbd7c43b9bf5feea3dd8d6bd179bc8cf29f949163"
                    .equals(sig.toLowerCase())) {
                hasKwaiKey = true;
                break;
            }
        }

        if (!hasKwaiKey) {
            Log.e("Kwai Open Sdk", "Signature check failed.");
            return false;
        }

        return true;
    }

    /**
     * All three gates must pass before the provider is queried: the app is installed, the
     * signature matches, and the API level is above 0. Otherwise the result is null.
     */
    private static String getKwaiShowDeviceId(Context context) {
        if (!validateApp(context)) {
            return null;
        }
        if (getKwaiAppSupportAPILevel(context) <= 0) {
            return null;
        }

        String imei = null;
        try {
            Uri uri = Uri.parse("content://com.yxcorp.gifshow.authorization.authProvider/data");
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"did"}, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first row's "did" column is read. Query errors are swallowed and
                    // give null, and the finally block closes the cursor even if reading throws.
                    if (cursor.moveToNext()) {
                        imei = cursor.getString(cursor.getColumnIndex("did"));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }

        return imei;
    }

    /**
     * A 16-hex-digit ANDROID_ID such as "9774d56d682e549c" becomes "ANDROID_9774d56d682e549c". Any
     * other value gives null, so getDeviceId falls through to the soft id.
     */
    private static String getAndroidIdAsDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (isLegalAndroidId(androidId, true)) {
            return "ANDROID_" + androidId;
        }

        return null;
    }

    private static boolean isLegalAndroidId(String androidId, boolean strictMode) {
        if (strictMode) {
            // The pattern is anchored at both ends, so find() accepts only a string of exactly 16
            // hex characters.
            return !TextUtils.isEmpty(androidId) && ANDROID_ID_PATTERN.matcher(androidId).find();
        }
        return !TextUtils.isEmpty(androidId) && ANDROID_ID_PATTERN.matcher(androidId).find();
    }

    /**
     * Both branches return a value in [0, sup): nextLong(sup) on API 21 and above, and a scaled
     * nextDouble below that.
     */
    private static long randomLong(long sup) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ThreadLocalRandom.current().nextLong(sup);
        }

        return (long) (new Random().nextDouble() * (sup - 1));
    }

    private static String generateSoftDeviceId() {
        String serialNum = Build.SERIAL;
        if (TextUtils.isEmpty(serialNum)) {
            serialNum = "NA";
        }
        try {
            // The random offset lies in [0, Long.MAX_VALUE - 2^60), and adding 2^60 moves it into
            // [2^60, 2^63), so the hex part always has 16 digits, e.g. "ANDROID_1f3a...c0_NA" when
            // Build.SERIAL is empty.
            final long randomNum = randomLong(Long.MAX_VALUE - (1L << 60)) + (1L << 60);
            return String.format(SOFT_DID_FORMAT, Long.toHexString(randomNum), serialNum);
        } catch (Throwable ex) {
            // If random generation throws, the current time in hex, prefixed with "NA", takes the
            // random part's place.
            return String.format(SOFT_DID_FORMAT,
                    "NA" + Long.toHexString(System.currentTimeMillis()), serialNum);
        }
    }

    private static String getSPValue(Context context, String key) {
        SharedPreferences pf = context.getSharedPreferences("all_in_sdk", Context.MODE_PRIVATE);
        return pf.getString(key, null);
    }

    private static void saveSPValue(Context context, String key, String value) {
        SharedPreferences pf = context.getSharedPreferences("all_in_sdk", Context.MODE_PRIVATE);
        pf.edit().putString(key, value).apply();
    }

    /**
     * These flags live in SP_NAME and default to false, so an upload is retried on each launch
     * until its mark method stores true.
     */
    public static boolean hasUploadIMEI() {
        SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(PF_KEY_HAS_UPLOAD_IMEI, false);
    }

    public static void markUploadIMEISuccess() {
        SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PF_KEY_HAS_UPLOAD_IMEI, true).apply();
    }

    public static boolean hasUploadOAID() {
        SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(PF_KEY_HAS_UPLOAD_OAID, false);
    }

    public static void markUploadOAIDSuccess() {
        SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PF_KEY_HAS_UPLOAD_OAID, true).apply();
    }

    /**
     * A missing key reads as "" and gives 0. Any other stored text goes to Integer.parseInt, which
     * throws NumberFormatException on non-digits.
     */
    public static int getIMAppId() {
        String appId = getSPValue(PF_KEY_LINK_APP_ID);
        if (TextUtils.isEmpty(appId)) {
            return 0;
        }
        return Integer.parseInt(appId);
    }

    public static void setIMAppId(int imAppId) {
        saveSPValue(PF_KEY_LINK_APP_ID, String.valueOf(imAppId));
    }

    /**
     * The first call loads "allin_sdk_oaid" under the class lock. After that the static value is
     * returned without reading preferences again.
     */
    public static String getOaId() {
        if(mOaid == null) {
            synchronized (DataUtil.class) {
                if(mOaid == null) {
                    mOaid = getSPValue("allin_sdk_oaid");
                }
            }
        }
        return mOaid;
    }

    /**
     * Only a non-empty value that differs from the cache is persisted, but the cache is always
     * replaced. So setOAID(null) makes the next getOaId read the stored value again.
     */
    public static void setOAID(String oaid) {
        if (!TextUtils.isEmpty(oaid) && !oaid.equals(mOaid)) {
            saveSPValue("allin_sdk_oaid", oaid);
        }
        mOaid = oaid;
    }

    /**
     * Consent to collect the device's ids: the player agreed to the privacy terms, or the synced
     * config asks for no privacy dialog.
     */
    public static boolean isPrivacyAgreed() {
        // The agree state is checked first, so the channel's global config is read only when the
        // player has not agreed.
        return PermissionRemindManager.getInstance().getPrivacyAgreeState()
                || (!TextUtils.isEmpty(getGlobalConfig()) && !ConfigTask.isShowPrivacyDialog());
    }

    public static String getIMEI() {
        // Reads the key saveIMEI writes; this getSPValue(spName, key) overload returns "" for a
        // missing key, so trim() never sees null here.
        String imei = getSPValue(SP_NAME, KEY_IMEI).trim();
        // A stored IMEI is returned before any config or privacy check, so once saveIMEI has
        // persisted one, every call returns it.
        if (!TextUtils.isEmpty(imei)) {
            mImei = imei;
            return imei;
        }
        // An empty global config returns "" here even when the player has agreed, so both this
        // check and isPrivacyAgreed must pass.
        if (TextUtils.isEmpty(getGlobalConfig())) {
            return "";
        }
        if (!isPrivacyAgreed()) {
            return "";
        }
        if (TextUtils.isEmpty(mImei)) {
            if (!isRequestIMEI) {
                // The flag is set before the lookup, so concurrent or later callers do not repeat
                // it and get whatever mImei holds, possibly null.
                isRequestIMEI = true;
                mImei = NetworkUtil.getIMEIWithoutRequestPermission();
            }
        }
        return mImei;
    }

    public static String getDeviceRom() {
        return RomUtils.getRom();
    }

    /**
     * 获取包名
     */
    public static String getPackageName() {
        // The package name is cached once non-empty. While the context is null this returns the
        // current field value, which can be null.
        if (TextUtils.isEmpty(packageName) && GlobalData.getContext() != null) {
            packageName = GlobalData.getContext().getPackageName();
        }
        return packageName;
    }


    /**
     * 获取包签名
     */
    public static Signature[] getPackageSignature(Context context, String packageName) {
        // Returns null for an empty name, for any Throwable during lookup, or for a null
        // PackageInfo. Otherwise it returns the signatures array as the platform filled it.
        if (null != packageName && packageName.length() != 0) {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = pm.getPackageInfo(packageName, 64);
            } catch (Throwable e) {
                Log.e("PackageUtil", e.getMessage());
                return null;
            }

            if (null == packageInfo) {
                return null;
            } else {
                return packageInfo.signatures;
            }
        } else {
            return null;
        }
    }

    /**
     * 获取包版本
     *
     * @return [0]: VersionName [1]: VersionCode
     */
    public static String[] getPackageVersion() {
        // The lookup repeats while either slot is empty, for example while versionName is null. A
        // versionCode of 120 is stored as "120".
        if ((TextUtils.isEmpty(version[0]) || TextUtils.isEmpty(version[1]))
                && GlobalData.getContext() != null) {
            try {
                PackageManager pm = GlobalData.getContext().getPackageManager();
                PackageInfo info = pm.getPackageInfo(GlobalData.getContext().getPackageName(), 0);
                version[0] = info.versionName;
                version[1] = info.versionCode + "";
            } catch (Exception e) {
                Flog.e(TAG, e.getMessage());
            }
        }
        return version;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The key carries the current channel, e.g. "KEY_GLOBAL_CONFIG_test" for channel "test", so a
     * config saved under one channel is not seen after the channel changes.
     */
    public static void setGloablConfig(String globalConfig) {
        SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(PF_KEY_GLOBAL_CONFIG + "_" + CommonConfig.getInstance().getChannel(), globalConfig).apply();
    }

    public static String getGlobalConfig() {
        SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // "" means no config has been synced for this channel yet, and getIMEI and isPrivacyAgreed
        // rely on that.
        String ret = sp.getString(PF_KEY_GLOBAL_CONFIG + "_" + CommonConfig.getInstance().getChannel(), "");
        return ret;
    }


    /**
     * The app id is read from CommonConfig until a non-empty value is cached.
     */
    public static String getAppId() {
        if (TextUtils.isEmpty(appId)) {
            appId = CommonConfig.getInstance().getAppId();
        }
        return appId;
    }

    /**
     * GlobalData.getProperties() must be non-null here. getProperty already returns defaultValue
     * when the key is missing.
     */
    public static String getSDKConfig(String key, String defaultValue) {
        Properties result = GlobalData.getProperties();
        String value = result.getProperty(key, defaultValue);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * The IMEI is persisted under the key getIMEI reads first, and only when it is non-empty.
     * Unlike getIMEI, this method checks neither privacy nor config and ignores isRequestIMEI.
     */
    public static void saveIMEI() {
        String imei = NetworkUtil.getIMEIWithoutRequestPermission();
        Flog.d(TAG, "saveIMEI: " + imei);
        if (!TextUtils.isEmpty(imei)) {
            mImei = imei;
            saveSPValue(KEY_IMEI, imei);
        }
    }

    /**
     * Fills only the in-memory IMEI, without persisting it or checking isRequestIMEI. A later
     * getIMEI returns it when nothing is stored and its gates pass.
     */
    public static void updateImei() {
        if(TextUtils.isEmpty(mImei)) {
            mImei = NetworkUtil.getIMEIWithoutRequestPermission();
        }
    }

    /**
     * Read-modify-write of one JSON object keyed by strategy type, so saving an existing type
     * overwrites its message. Unparseable stored JSON is replaced by a fresh object, which drops
     * all earlier entries.
     */
    public static void saveCDNDownloadedStatistic(String strategyType, String msg) {
        String statis = getCDNDownloadedStatistic();
        JSONObject jsonObject ;
        if (!TextUtils.isEmpty(statis)) {
            try {
                jsonObject = new JSONObject(statis);
            }catch (Exception e) {
                jsonObject = new JSONObject();
            }
        } else {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put(strategyType, msg);
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
        SharedPreferences sharedPreferences = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(PF_KEY_CDN_DOWNLOAD, jsonObject.toString()).apply();
    }

    public static String getCDNDownloadedStatistic() {
        SharedPreferences sharedPreferences = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PF_KEY_CDN_DOWNLOAD, "");
    }

    /**
     * Writes "" instead of removing the key, which getCDNDownloadedStatistic cannot tell apart
     * from never having saved anything.
     */
    public static void deleteCDNDownloadedStatistic() {
        SharedPreferences sharedPreferences = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(PF_KEY_CDN_DOWNLOAD, "").apply();
    }
    /**
     * Nothing is written when nothing is stored, or when the stored JSON fails to parse, in which
     * case the error is only logged.
     */
    public static void deleteCDNDownloadedStatistic(String strategyType) {
        String statis = getCDNDownloadedStatistic();
        JSONObject jsonObject ;
        if (!TextUtils.isEmpty(statis)) {
            try {
                jsonObject = new JSONObject(statis);
                jsonObject.remove(strategyType);
                SharedPreferences sharedPreferences = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                sharedPreferences.edit().putString(PF_KEY_CDN_DOWNLOAD, jsonObject.toString()).apply();
            }catch (Exception e) {
                Flog.e(TAG, e.getMessage());
            }
        }
    }
    public static String getSPValue(String key) {
        return getSPValue(SP_NAME, key);
    }
    private static void saveSPValue(String spName, String key, String value) {
        SharedPreferences pf = GlobalData.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        pf.edit().putString(key, value).apply();
    }
    public static void saveSPValue(String key, String value) {
        saveSPValue(SP_NAME, key, value);
    }

    /**
     * Unlike the "all_in_sdk" overload, this one defaults to "", so callers check with isEmpty
     * rather than null.
     */
    private static String getSPValue(String spName,String key) {
        SharedPreferences pf = GlobalData.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        return pf.getString(key, "");
    }
    public static String getSDKVersion() {
        return "1.19.10";
    }
    /**
     * Only a non-empty id is cached. If the Kanas class is absent, or any reflective call throws,
     * the exception is swallowed and the cached value, possibly null, is returned.
     */
    public static String getKanasId() {
        if(!TextUtils.isEmpty(deviceId_kanas)) {
            return deviceId_kanas;
        }
        Class c ;
        try {
            c = Class.forName("com.kwai.kanas.Kanas");
            if (c != null) {
                Object config = ReflectUtil.callMethod(c, ReflectUtil.callMethod(c, null, "get"), "getConfig");
                if (config != null) {
                    String deviceId_1 = (String) ReflectUtil.callMethod(config, "deviceId");
                    if (deviceId_1 != null && !TextUtils.isEmpty(deviceId_1)) {
                        deviceId_kanas = deviceId_1;
                    }
                }
            }
        } catch (Exception e) {

        }
        return deviceId_kanas;
    }
    /**
     * Held only in memory, with no persistence, so getGlobalId returns null until this runs in the
     * current process.
     */
    public static void setGlobalId(String id) {
        globalId = id;
    }
    public static String getGlobalId() {
        return globalId;
    }

    /**
     * Runs the same match as the one-argument overload against the same embedded certificate
     * string, but for the given package. It returns false when the package has no readable
     * signatures.
     */
    public static boolean validateSignature(Context context , String packageName) {
        Signature[] ss = getPackageSignature(context, packageName);
        if (ss == null || ss.length == 0) {
            Log.e("Kwai Open Sdk", "Get signature failed");
            return false;
        }
        String sig = "";
        boolean hasKwaiKey = false;
        for (int i = 0; i < ss.length; i++) {
            sig = ss[i].toCharsString();
            if ("3082024f308201b8a00302010202044e269662300d06092a864886f70d0101050500306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f68653020170d3131303732303038343833345a180f32303636303432323038343833345a306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f686530819f300d06092a864886f70d010101050003818d003081890281810093bce2a30779500e3a3160ce5b557f3fa34df50df25ac1ae38c181c8ad94e4709d00afbc532d27ccfd4a92c8f1bd5b19c1f04f37b8230020035e33eb39de2d482ad4c043f251fb08007cb3eac4a348e140a817784195f0fbafc7480c90f76ef966d220abd9c4ab3d246276c98ce6d77a7fcc4f451ae89eb387d9bff521898d970203010001300d06092a864886f70d0101050500038181001ce4eb9f42d76dfc4e0f5da07bc3efae2cf98b47a39790d35407f3aeb6b554cadd65e84c7252046b3ab72b2dfc86f0892e28fee3e6e4e801093e3a4f29bc560762d33839ceb29385583ded64548f245977d61925543dda7ac3d34e8153a88f9846f446ff96d4877ad808280bbd7c43b9bf5feea3dd8d6bd179bc8cf29f949163"
                    .equals(sig.toLowerCase())) {
                hasKwaiKey = true;
                break;
            }
        }

        if (!hasKwaiKey) {
            Log.e("Kwai Open Sdk", "Signature check failed.");
            return false;
        }

        return true;
    }
}
