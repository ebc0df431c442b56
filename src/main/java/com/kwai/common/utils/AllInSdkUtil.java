/*
 * Static helpers for an SDK. They detect a tablet, read asset files as Properties, as key/value
 * maps or as text, and look up the process name and manifest metadata. They also find the device
 * IP locally or over HTTP, fill JSON, resolve MIME types and media paths, create objects by class
 * name and read a trailer appended to the installed APK. The methods do not call one another
 * except intIP2StringIP, getCurProcessName, noPhoneFun and getImpl. Several rely on
 * GlobalData.getContext() being set, and many log or swallow exceptions and return null, "" or an
 * empty map instead of throwing.
 */
package com.kwai.common.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AllInSdkUtil {

    private static final String TAG = "AllInUtil";
    /**
     * Byte size of the little-endian short length field that sits just before the magic in the APK
     * trailer.
     */
    static final int LEN_BYTE_DATA = 2;

    /**
     * Both tests must pass: the device has no phone radio, and the size bits extracted by
     * SCREENLAYOUT_SIZE_MASK are LARGE (3) or XLARGE (4).
     */
    public static boolean isPad(Context context) {
        return noPhoneFun(context) && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A missing TelephonyManager counts as having a phone, so isPad then returns false.
     */
    private static boolean noPhoneFun(Context context) {
        TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * 文件名称包含后缀
     * @param uri uri字符串路径
     * @return 文件名称
     */
    public static String getFileNameWithSuffix(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return "";
        }

        int pos = uri.lastIndexOf("/");
        if (pos != -1) {
            return uri.substring(pos + 1);
        }
        return "";
    }

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getDirPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }


    /**
     * Returns null, not an empty Properties, when the asset cannot be opened or parsed.
     */
    public static Properties getProperties(Context context, String assert_name) {
        Properties properties = new Properties();
        InputStreamReader inputReader = null;

        try {
            inputReader = new InputStreamReader(context.getAssets().open(assert_name));
            properties.load(inputReader);
            return properties;
        } catch (Throwable e) {
            Flog.logException(e);
        } finally {
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    Flog.logException(e);
                }
            }
        }
        return null;
    }

    /**
     * Each line is split on "=", and only lines with exactly two parts are kept. So "k = v"
     * becomes ("k","v"), while "u=a=b" and "k=" (trailing empty parts are dropped by split) are
     * skipped. A later duplicate key overwrites an earlier one, and a failure returns an empty
     * map.
     */
    public static Map<String, String> getAssetConfigLines(Context context, String assert_name) {
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;

        try {
            inputReader = new InputStreamReader(context.getAssets().open(assert_name));
            bufReader = new BufferedReader(inputReader);
            String line = null;
            Map<String, String> config = new HashMap<>();
            while ((line = bufReader.readLine()) != null) {
                String[] items = line.trim().split("=");
                if (items.length == 2) {
                    config.put(items[0].trim(), items[1].trim());
                }
            }
            return config;
        } catch (Throwable e) {
            Flog.logException(e);
        } finally {
            // Closing the BufferedReader also closes the wrapped reader, so the second close below
            // has no further effect.
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    Flog.logException(e);
                }
            }
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    Flog.logException(e);
                }
            }
        }
        return new HashMap<>();
    }

    /**
     * Lines are joined without separators, so "a\nb" becomes "ab"; a failure returns null.
     */
    public static String getAssetConfigs(Context context, String assert_name) {
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            inputReader = new InputStreamReader(context.getAssets().open(assert_name));
            bufReader = new BufferedReader(inputReader);
            String line;
            StringBuilder result = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
            }
            return result.toString();
        } catch (Throwable e) {
            Flog.logException(e);
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    Flog.logException(e);
                }
            }
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    Flog.logException(e);
                }
            }
        }

        return null;
    }

    /**
     * When the process name cannot be found (null), the process is treated as the main one.
     */
    public static boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();
        String processName = getCurProcessName(context);
        Flog.d(TAG, "processName:" + processName);
        if (processName == null || processName.equals(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前进程名
     *
     * @param context context
     * @return 进程名
     */
    private static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {

                    return appProcess.processName;

                }

            }

        }

        return null;

    }

    /**
     * 获得Manifest里面的配置
     * @param key 配置key值
     * @return 配置的内容
     */
    public static String getMetaDataByKey(String key) {
        String result = null;

        try {
            Context context = GlobalData.getContext();
            if (context == null) {
                return null;
            }

            PackageManager packageManager = GlobalData.getContext().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo info = packageManager.getApplicationInfo(GlobalData
                        .getContext().getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    Object obj = info.metaData.get(key);
                    result = String.valueOf(obj);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            return result;
        }

        return result;
    }

    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    //call 前检查context 的permission
    @SuppressLint("MissingPermission")
    public static String getIPAddress(Context context) {
        NetworkInfo info = null;
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface
                            .getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf
                                .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null) {
                    return null;
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return intIP2StringIP(wifiInfo.getIpAddress());
            }
        }
        return null;
    }

    /**
     * Silently skips a null object, a key rejected by NoneUtil.isValidString or a null value; put
     * errors are only printed.
     */
    public static void putJson(JSONObject jsonObject, String key, Object value) {
        if (jsonObject != null && NoneUtil.isValidString(key) && value != null) {
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no dot, lastIndexOf gives -1, so the whole path is used as the extension. An unknown
     * extension returns null, while empty input returns "".
     */
    public static String getMimeType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        String suffix = filePath.substring(filePath.lastIndexOf('.') + 1);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
    }

    /**
     * Reads the DATA column of the first row for the URI. Any exception during query or read, for
     * example from a null cursor, is logged and leaves the result null.
     */
    public static String parseFilePath(Context context, Uri uri) {
        Cursor cursor = null;
        String path = null;
        String[] projection = new String[]{MediaStore.MediaColumns.DATA};
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            cursor.moveToFirst();
            int column_index = cursor
                    .getColumnIndex(projection[0]);
            path = cursor.getString(column_index);
        } catch (Exception ignored) {
            Log.e("AllInSdkUtil", "error parse uri:" + (uri != null ? uri.toString() : ""));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    public static Object getImpl(String name) {
        return getImpl(name, Object.class);
    }

    /**
     * Calls the no-argument constructor of the named class. It returns null for an empty name, a
     * class that can't be loaded or built, or an object that is not an instance of clazz.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getImpl(String name, Class<T> clazz) {
        if (!TextUtils.isEmpty(name)) {
            try {
                Object object = Class.forName(name).newInstance();
                if (clazz.isInstance(object)) {
                    return (T) object;
                } else {
                    Flog.d("getImpl", "class error " + clazz + " / "
                            + object.getClass().getName());
                    return null;
                }
            } catch (Throwable e) {
                Flog.d("getImpl", " instance class error,className: " + name);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 从apk尾部读取附加的字符串
     * @param magic 尾部的magic标记
     * @return 附加的字符串, 读取失败时为空串
     */
    public static String readAppendInfoInAPKFile(String magic) {
        String resultString = "";
        String apkPath = GlobalData.getContext().getApplicationContext().getPackageResourcePath();
        File file = new File(apkPath);
        if (file.exists()) {
            try {
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                FileChannel fileChannel = raf.getChannel();

                long position = raf.length();

                position = position - magic.length();//magic长度

                fileChannel.position(position);
                ByteBuffer magicbf = ByteBuffer.allocate(magic.length());
                fileChannel.read(magicbf);
                magicbf.order(ByteOrder.LITTLE_ENDIAN);
                String readMagic = new String(magicbf.array(), Charset.forName("UTF-8"));//magic内容
                if (!readMagic.equals(magic)) {
                    Flog.e("AllIn_", "！！magic sign in " + apkPath + " is " + readMagic);
                    return resultString;
                }

                position = position - LEN_BYTE_DATA;
                fileChannel.position(position);//magic之前是数据长度
                ByteBuffer lenbyteBuffer = ByteBuffer.allocate(LEN_BYTE_DATA);//需要读取的数据长度
                fileChannel.read(lenbyteBuffer);
                lenbyteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // getShort honours the buffer order, so the order must be set to little-endian
                // first.
                short length = lenbyteBuffer.getShort(0);

                position = position - length;
                fileChannel.position(position);
                ByteBuffer dataByteBuffer = ByteBuffer.allocate(length);//根据数据长度读取真正的数据
                fileChannel.read(dataByteBuffer);
                dataByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                String metaData = new String(dataByteBuffer.array(), Charset.forName("UTF-8"));//metadata
                // Empty data leaves the result as "".
                if (!TextUtils.isEmpty(metaData)) {
                    resultString = metaData;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultString;
    }

    public static String getIpFromNet() {
        String backip = "";
        try {
            Request.Builder builder = OkHttpManager.getDefaultRequestBuild();
            builder.get().url("https://center-api.game.example/rest/w/game/center/pay/ip");
            final Response response = OkHttpManager.getOkHttpClient(null).newCall(builder.build()).execute();
            if (response != null && response.isSuccessful()) {
                String backstr = response.body().string();
                if (TextUtils.isEmpty(backstr)) {
                    return backip;
                }
                backip = backstr.replaceAll("\"", "").trim();
            }
        } catch (Exception e) {
            Flog.e("AllinSdkUtil", e.getMessage());
            Flog.logException(e);
        }
        return backip;
    }
}
