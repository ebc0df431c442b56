/*
 * Connects the SDK's ILog interface to the Bugly CrashReport library for crash capture and log
 * lines. onAppCreate must run first: it fills the static appKey, debug and need_delay fields, and
 * registerBulgy reads them. initSdk either registers right away or waits for the privacy-agreement
 * listener. Once registered, crashes pass through CrashCallBack to SDKReport, and logException,
 * crashLog and onLogin send caught exceptions, log lines and the user id to CrashReport.
 */
package com.kwai.sdk.allin.log;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.report.IReportData;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BlogImpl implements ILog {

    /**
     * Filled by onAppCreate through getAppKey; registerBulgy throws while it is empty.
     */
    public static String appKey = "";
    private static final String PROPERTIES_FILENAME = "bugly.properties";
    private static final String KEY_BUGLY = "key_bugly";
    private static final String KEY_BUGLY_DEBUG = "key_bugly_debug";
    private static final String KEY_BUGLY_DEFAULT = "YOUR_BUGLY_APP_ID";
    private static final String KEY_NEED_DELAY = "key_need_delay";

    /**
     * Read from key_need_delay; when true, initSdk does not register right away and only the
     * privacy listener registers.
     */
    public static boolean need_delay = false;

    public static boolean debug = false;


    /**
     * Tries three sources in order: the key_bugly property from GlobalData, then the key_bugly
     * line of the bugly.properties asset, then KEY_BUGLY_DEFAULT. Only a key_bugly entry in the
     * asset can leave the result empty, and an empty result later makes registerBulgy throw.
     */
    private String getAppKey() {
        String key = GlobalData.getPropertieByKey(KEY_BUGLY, "");

        if (TextUtils.isEmpty(key)) {
            Map<String, String> configLines = AllInSdkUtil.getAssetConfigLines(GlobalData.getContext(), PROPERTIES_FILENAME);
            if (configLines != null && configLines.containsKey(KEY_BUGLY)) {
                key = configLines.get(KEY_BUGLY);
            } else {
                key = KEY_BUGLY_DEFAULT;
            }
        }
        return key;
    }

    //是否开启Bugly调试
    private boolean getDebug() {
        // The asset is read again on every call. Boolean.valueOf is true only for the text "true"
        // in any letter case, so a missing file, a missing key or any other value gives false.
        Map<String, String> configLines = AllInSdkUtil.getAssetConfigLines(GlobalData.getContext(), PROPERTIES_FILENAME);

        if (configLines == null) {
            return false;
        }
        if (configLines.containsKey(KEY_BUGLY_DEBUG)) {
            String debug = configLines.get(KEY_BUGLY_DEBUG);
            return Boolean.valueOf(debug);
        }

        return false;
    }

    /**
     * Parses key_need_delay the same way getDebug parses key_bugly_debug.
     */
    private boolean getDelay() {
        Map<String, String> configLines = AllInSdkUtil.getAssetConfigLines(GlobalData.getContext(), PROPERTIES_FILENAME);

        if (configLines == null) {
            return false;
        }
        if (configLines.containsKey(KEY_NEED_DELAY)) {
            String needDelay = configLines.get(KEY_NEED_DELAY);
            return Boolean.valueOf(needDelay);
        }

        return false;
    }


    @Override
    public void report(IReportData reportData) {

    }

    @Override
    public void logLogin(String eventName, Map<String, String> msg) {

    }

    @Override
    public void logPay(String eventName, Map<String, String> msg) {

    }

    @Override
    public void logCustom(String eventName, Map<String, String> msg) {

    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. That file separates arguments with NUL bytes,
     * and trim also strips NULs at either end because they are below the space character. Any
     * failure yields null, and registerBulgy treats null as the main process.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds a CrashReport.UserStrategy, starts crash reporting, and then tags reports with the
     * SDK version, the channel SDK version and the channel. A null activity falls back to the
     * application context from GlobalData.
     */
    public static void registerBulgy(Activity activity, Boolean debug) {
        ContextWrapper context = activity;

        if (TextUtils.isEmpty(appKey))
            throw new RuntimeException("key_bugly is null");

        if (context == null)
            context = GlobalData.getContext();

        String packageName = GlobalData.getContext().getPackageName(); //获取包名
        String processName = getProcessName(Process.myPid());
        //设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Only the main process uploads. For package "pkg", process "pkg" gives true and "pkg:sub"
        // gives false; an unreadable name also gives true.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setCrashHandleCallback(new CrashCallBack());
        CrashReport.initCrashReport(context, appKey, debug, strategy);
        CrashReport.putUserData(context, "allinSdkVersion", AllInSDKClient.getVersion());
        CrashReport.putUserData(context, "channelSdkVersion", AllInSDKClient.getChannelSdkVersion());
        CrashReport.setAppChannel(context, AllInSDKClient.getChannel());
        Log.e("All_Bugly", "bugly register");
    }


    public static class CrashCallBack extends CrashReport.CrashHandleCallback {
        /**
         * Turns crash-type codes 0 to 6 into labels; any other code becomes "unknown-" plus the
         * number, so 9 gives "unknown-9".
         */
        private static String getType(int crashType) {
            if (crashType == 0) {
                return "JAVA_CRASH";
            } else if (crashType == 1) {
                return "JAVA_CATCH";
            } else if (crashType == 2) {
                return "NATIVE";
            } else if (crashType == 3) {
                return "U3D";
            } else if (crashType == 4) {
                return "ANR";
            } else if (crashType == 5) {
                return "COCOS2DX_JS";
            } else if (crashType == 6) {
                return "COCOS2DX_LUA";
            }
            return "unknown-" + crashType;
        }

        @Override
        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            // Returns null, so no extra bytes are attached.
            return null;
        }


        @Override
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {

            // Failures in SDKReport are swallowed so crash handling goes on; the empty map adds no
            // key-value data.
            try {
                SDKReport.onBuglyCallBack(getType(crashType));
            } catch (Exception e) {
            }

            return new HashMap<>();
        }

    }


    /**
     * Forces a crash through the CrashReport test call to check capture; testNative and testANR do
     * the same for native crashes and ANRs.
     */
    public void testJava() {
        CrashReport.testJavaCrash();
    }


    public void testNative() {
        CrashReport.testNativeCrash();
    }


    public void testANR() {
        CrashReport.testANRCrash();
    }


    public void logException(int platform, String os_ver, String product,
                             String stackTrace, Map<String, String> extraInfo) {
        // Platform codes 4, 5, 6 and 8 pass through unchanged; any other value is logged and
        // replaced by 4, so 3 or 7 become 4 while 8 stays 8.
        if (platform < 4
                || (platform > 6
                && platform != 8)) {
            BuglyLog.v("", "platform:" + platform);
            platform = 4;
        }
        CrashReport.postException(platform, os_ver, product, stackTrace, extraInfo);
    }


    @Override
    public void logException(Thread thread, Throwable exception) {
        // CrashReport takes the throwable first and the thread second, which is the reverse of
        // this method's parameters.
        CrashReport.postCatchedException(exception, thread);
    }

    @Override
    public void initSdk(boolean initSuccess) {
        Log.d("xcb", "initSdk: ");
        // If privacy is not yet agreed and init succeeded, registration is left to the listener.
        // Otherwise it happens here unless need_delay is set. The listener is installed in every
        // case.
        if (!PermissionRemindManager.getInstance().getPrivacyAgreeState() && initSuccess) {

        } else if (!need_delay)
            registerBulgy(null,debug);
        PermissionRemindManager.getInstance().
                setPrivacyAgreeListener(new PermissionRemindManager.PermissionAgreeClickListener() {
                    @Override
                    public void onAgree() {
                        registerBulgy(null,debug);
                    }
                });
    }

    @Override
    public void onAppCreate(Application application, String activityClassName) {
        appKey = getAppKey();
        debug = getDebug();
        need_delay = getDelay();

    }

    @Override
    public void onLogin(String account) {
        String userId = "";
        // A null or empty account is sent as an empty user id.
        if (!TextUtils.isEmpty(account)) {
            userId = account;
        }
        CrashReport.setUserId(userId);
    }

    public void crashLog(LogLevel logLevel, String message) {
        // Each level goes to the matching BuglyLog call with an empty tag; ASSERT shares the error
        // call, and a null or unlisted level logs nothing.
        if (LogLevel.VERSION == logLevel) {
            BuglyLog.v("", message);
        } else if (LogLevel.INFO == logLevel) {
            BuglyLog.i("", message);
        } else if (LogLevel.DEBUG == logLevel) {
            BuglyLog.d("", message);
        } else if (LogLevel.WARN == logLevel) {
            BuglyLog.w("", message);
        } else if (LogLevel.ERROR == logLevel) {
            BuglyLog.e("", message);
        } else if (LogLevel.ASSERT == logLevel) {
            BuglyLog.e("", message);
        }
    }

    /**
     * @return 最小支持的能力
     */
    @Override
    public int getMinSupport() {
        return 0;
    }
}
