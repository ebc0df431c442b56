/*
 * Configures and feeds the Kanas analytics client. init starts Kanas in the main process only,
 * with hosts from the kanas.properties asset and a device-id supplier. reportData then sends each
 * LogData, by its Kanas type, to a builder that copies its fields into an element, task, page,
 * launch or custom-stat event. Element, page and task events share one lazily built CommonParams.
 * unCaughtException flattens a stack trace onto one line and records it as an exception event.
 */
package com.kwai.sdk.allin.log;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.log.model.LogType;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.interfaces.CommonParams;
import com.kwai.kanas.interfaces.Element;
import com.kwai.kanas.interfaces.KanasConfig;
import com.kwai.kanas.interfaces.Page;
import com.kwai.kanas.interfaces.Supplier;
import com.kwai.kanas.interfaces.Task;
import com.kwai.middleware.azeroth.Azeroth;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Properties;

public class KanasHelper {


    private final static String KEY_HOSTS = "key_hosts";
    private final static String KEY_ENCRYPT_LOG = "key_encrypt_log";
    private final static String KEY_DEBUG_MODE = "key_debug_mode";
    private final static String KEY_AUTO_LAUNCH_EVENT = "key_auto_launch_event";
    private final static String KEY_LOG_REPORT_INTERVAL_MS = "key_log_report_interval_ms";
    private final static String KEY_API_SUCCESS_SAMPLE_RATIO = "key_api_success_sample_ratio";
    private static final String PROPERTIES_FILENAME = "kanas.properties";

    /**
     * Lets reportData log the initialization message only on the first report made after Kanas has
     * a config.
     */
    private static boolean isFirst = true;

    public static void init() {

        Application context = GlobalData.getContext();
        // Other processes return early, so Kanas is never started there.
        if (!AllInSdkUtil.isMainProcess(context)) {
            Flog.d("klog", "only main process init kanas......");
            return;
        }

        Flog.d("klog", "start init ......");
        // Loaded from the kanas.properties asset; without the file or a key_hosts line, hosts is
        // null and the default hosts are used.
        Properties properties = new Properties();
        // A missing asset throws IOException and leaves properties empty, but init still goes on.
        try (InputStream in = context.getAssets().open(PROPERTIES_FILENAME)) {
            properties.load(in);
        } catch (IOException e) {
            Flog.d("klog", "no " + PROPERTIES_FILENAME + ", default hosts");
        }
        String hosts = properties.getProperty(KEY_HOSTS);
        String[] host = createHost(hosts);
        // Encryption and the automatic launch, device, app-list and Wi-Fi events are off, and the
        // report interval is 10000 ms. The QR debug logger is on only when the All_ tag is
        // loggable at DEBUG.
        KanasConfig kanasConfig = KanasConfig.builder(context)
                .enableQrDebugLogger(Log.isLoggable("All_", Log.DEBUG))
                .showPageInfoView(Boolean.FALSE)
                .encryptLog(false)
                .deviceId(new Supplier<String>() {
                    @Override
                    public String get() {
                        // DataUtil is asked for the id each time Kanas calls the supplier.
                        return DataUtil.getDeviceId();
                    }
                })
                .autoLaunchEvent(false)
                .platform(1)
                .hosts(Arrays.asList(host))
                .agent(ConfigKanas.getAgent())
                .logReportIntervalMs(10000)
                .autoDeviceStatEvent(false)
                .autoAppListStatEvent(false)
                .autoWifiStatEvent(false)
                .build();
        Kanas.get().startWithConfig(context, kanasConfig);
        Azeroth.get().setLogger(new KanasKwaiLogger());
        Flog.d("klog", "init success ......");
    }


    /**
     * Splits key_hosts on commas without trimming, so "a, b" yields "a" and " b". A null value
     * falls back to the two built-in hosts.
     */
    private static String[] createHost(String hosts) {
        if (hosts != null) {
            return hosts.split(",");
        }
        return new String[]{
                "ulog-sdk.gifshow.com",
                "ulog-sdk.ksapisrv.com"
        };
    }


    public static void disableAutoPageView() {
        Kanas.get().disableAutoPageView();
    }


    private static CommonParams mCommon;

    public static void ApiTest() {
    }

    /**
     * Built once and reused, so every element, page and task event carries the same sdkName,
     * subBiz and realtime flag.
     */
    public static CommonParams getParams() {
        if (mCommon == null) {
            mCommon = CommonParams.builder().sdkName("ZT_GAME")
                    .subBiz("ZT_GAME").realtime(true).build();
        }
        return mCommon;
    }

    public static void reportData(LogData logData) {
        if (isFirst && Kanas.get().getConfig() != null) {
            Flog.d("Kanas", "初始化完成：");
            isFirst = false;
        }

        // A null type, or any type other than the five handled here, is dropped without a log
        // line.
        LogType type = logData.getKanasType();
        if (type == LogType.Element) {

            sendElement(logData);
            Flog.d("Kanas", "元素事件：");

        } else if (type == LogType.TASK) {

            sendTask(logData);
            Flog.d("Kanas", "任务事件：");

        } else if (type == LogType.PAGE) {

            sendPage(logData);
            Flog.d("Kanas", "页面事件：");

        } else if (type == LogType.LAUNCH) {

            sendLaunch(logData);
            Flog.d("Kanas", "启动事件：");

        } else if (type == LogType.CUSTOM) {

            sendCustom(logData);
            Flog.d("Kanas", "键值对：");

        }
    }

    /**
     * Each bundle entry becomes its own custom stat event. Values pass through String.valueOf, so
     * a null value is sent as "null". A null or empty bundle sends nothing.
     */
    private static void sendCustom(LogData logData) {

        Bundle bundle = logData.getParams();
        if (bundle != null && bundle.size() > 0) {
            for (String key : bundle.keySet()) {
                Kanas.get().addCustomStatEvent(key, String.valueOf(bundle.get(key)));
            }
        }
    }

    private static void sendElement(LogData logData) {
        Element.Builder builder = Element.builder();
        builder.commonParams(getParams())
                .action(logData.getAction())
                .details(logData.getDetails())
                .realtime(logData.isRealTime())
                .params(logData.getParams());

        Element element = builder.build();
        Kanas.get().addElementShowEvent(element);
    }


    /**
     * Copies only details, mode and source into the launch event.
     */
    private static void sendLaunch(LogData logData) {
        ClientStat.LaunchEvent launchEvent = new ClientStat.LaunchEvent();
        launchEvent.detail = logData.getDetails();
        launchEvent.mode = logData.getMode();
        launchEvent.source = logData.getSource();
        Kanas.get().addAppLaunchEvent(launchEvent);
    }

    private static void sendPage(LogData logData) {
        Page.Builder builder = Page.builder();
        builder.commonParams(getParams())
                .actionType(logData.getActionType())
                .name(logData.getName())
                .status(logData.getStatus())
                .createDuration(logData.getCreateTime())
                .params(logData.getParams())
                .details(logData.getDetails());
        // Page data sets the current page instead of adding a separate event.
        Kanas.get().setCurrentPage(builder.build());
    }

    private static void sendTask(LogData logData) {
        Task.Builder task = Task.builder();

        task.commonParams(getParams())
                .action(logData.getAction())
                .details(logData.getDetails())
                .realtime(logData.isRealTime())
                .params(logData.getParams())
                .operationType(logData.getOperationType())
                .sessionId(logData.getSessionId())
                .status(logData.getStatus())
                .type(logData.getType());

        Task taskEvent = task.build();


        Kanas.get().addTaskEvent(taskEvent);
        Flog.d("Kanas", "任务事件------：");
    }


    /**
     * Flattens the printed stack trace onto one line by turning every newline and tab into '#'.
     * For example, "E: m\n\tat A.b" becomes "E: m##at A.b". A null throwable gives an empty
     * string.
     */
    private static String getCrashDetails(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter stringWriter = null;
        try {
            stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            return stringWriter.toString()
                    .replace('\n', '#')
                    .replace('\t', '#');
        } finally {
            try {
                if (stringWriter != null) {
                    stringWriter.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }


    public static void unCaughtException(Thread t, Throwable throwable) {
        Kanas.get().addExceptionEvent(getCrashDetails(throwable), 1);
    }
}
