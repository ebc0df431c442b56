/*
 * Static logging front end for the SDK. The level methods join tag and message into one line and
 * either write it to the local MyLog logger or, before that logger exists, queue it in memory.
 * init stores the ILog back end, passes it app creation and then builds the local logger, and
 * building the logger flushes the queue. initLog only reaches the back end after init has set it.
 * Reports, exceptions and crash lines are forwarded to the back end, and fall back to logcat or
 * the local log only in debug builds.
 */
package com.kwai.common.internal.log;

import android.app.Application;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.ILog.ICrash;
import com.kwai.common.internal.log.ILog.LogLevel;
import com.kwai.common.internal.report.IReportData;
import com.kwai.common.internal.report.KwaiGameSDKReport;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KwaiSDKlog {
    /**
     * Every local line is written under this one tag; the caller's tag travels inside the message
     * text instead.
     */
    public final static String TAG = "All_";
    private static ILog sLog;
    private static boolean sHasInitLocalLog = false;
    /**
     * Lines waiting for the local logger, in arrival order, each held as a level plus the already
     * joined text. It is guarded by the class lock and emptied by cleanCacheLog.
     */
    private static List<Pair<ILog.LogLevel, String>> sCacheLog = new ArrayList<>(
            2);
    private static MyLog sMyLog;

    /**
     * Replays queued lines into the local logger under the class lock, so lines added at the same
     * time by writeLog or report wait until the replay ends. It does nothing while the init flag
     * is unset.
     */
    private static void cleanCacheLog() {
        synchronized (KwaiSDKlog.class) {
            if (sHasInitLocalLog) {
                if (sCacheLog != null && sCacheLog.size() > 0) {
                    for (Pair<LogLevel, String> key : sCacheLog) {
                        gotoMyLog(key.first, key.second);
                    }
                    sCacheLog.clear();
                }
            }
        }
    }

    public static void a(String tag, String msg) {
        writeLog(LogLevel.ASSERT, tag, msg);
    }

    public static void d(String tag, String msg) {
        writeLog(LogLevel.DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        writeLog(LogLevel.ERROR, tag, msg);
    }

    /**
     * Logs the data as Base64 text at debug level under the tag MSG. Any exception, such as data
     * being null, is dropped without output.
     */
    public static void encode(String data) {
        try {
            final String encodeStr = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
            d("MSG", encodeStr);
        } catch (Exception e) {
        }
    }

    /**
     * Maps a level onto the local logger, always with TAG; ASSERT is written at info level. A line
     * is dropped if the local logger is unset, which can only happen through logCrash, since
     * writeLog and cleanCacheLog call here only after initMyLog has assigned it.
     */
    private static void gotoMyLog(LogLevel level, String msgName) {
        if (sMyLog == null) {
            return;
        }
        switch (level) {
            case VERSION:
                sMyLog.v(TAG, msgName);
                break;
            case INFO:
                sMyLog.i(TAG, msgName);
                break;
            case DEBUG:
                sMyLog.d(TAG, msgName);
                break;
            case WARN:
                sMyLog.w(TAG, msgName);
                break;
            case ERROR:
                sMyLog.e(TAG, msgName);
                break;
            case ASSERT:
                sMyLog.i(TAG, msgName);
                break;
        }
    }

    public static void i(String tag, String msg) {
        writeLog(LogLevel.INFO, tag, msg);
    }

    /**
     * Both log and context are used without null checks, and the context must yield an
     * Application. The back end gets the configured channel before the local logger is built, and
     * building the logger flushes every line queued so far.
     */
    public static void init(Context context, ILog log) {
        sLog = log;
        sLog.onAppCreate((Application) context.getApplicationContext(),
                CommonConfig.getInstance().getChannel());
        initMyLog(context);

    }

    /**
     * Calls the LogImpl crash setup only when init has installed a LogImpl; the reportLashCrash
     * call is handed to ThreadUtil.execute.
     */
    public static void initLog(Application context) {
        if (sLog instanceof LogImpl) {
            ((LogImpl) sLog).onInitCrash(context);
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                KwaiGameSDKReport.reportLashCrash();
            }
        });
    }

    /**
     * Builds the local logger over the SDK log directory, named for the package, with fixed
     * retention and size limits. Echo to logcat is on only when the All_ tag is loggable at debug
     * level.
     */
    private static void initMyLog(Context context) {
        MyLogConfig config = new MyLogConfig(DataUtil.getSDKLogDir(context),
                context.getPackageName());
        config.setFileKeepPeriod(604800000L);
        config.setFileBlockSize(15728640);
        config.setMaxFileBlockCount(2);
        config.setEnableLogcatTracer(Log.isLoggable(TAG, Log.DEBUG));
        config.setFileMaxSize(15728640L);
        sMyLog = new MyLog(config, context, true);
        // The flag must be set before the flush, because cleanCacheLog replays nothing while it is
        // false.
        sHasInitLocalLog = true;
        cleanCacheLog();
    }

    /**
     * A back end implementing ICrash takes the line. Otherwise the line goes straight to the local
     * logger in debug builds only, skipping the pre-init queue.
     */
    public static void logCrash(LogLevel level, String msg) {
        if (sLog instanceof ICrash) {
            ((ICrash) sLog).crashLog(level, msg);
        } else {
            if (KwaiGameConstant.DEBUG) {
                gotoMyLog(level, msg);
            }
        }
    }

    public static void logException(Throwable e) {
        if (sLog != null) {
            sLog.logException(Thread.currentThread(), e);
        } else {
            if (KwaiGameConstant.DEBUG) {
                Log.e("ALL_", "" + e.getMessage());
            }
        }
    }

    /**
     * Before local init, a copy of the report's JSON is queued as an INFO line so it reaches the
     * local log once the logger exists. The report is still forwarded to the back end whenever one
     * is set.
     */
    public static void report(final IReportData data) {
        if (!sHasInitLocalLog) {
            synchronized (KwaiSDKlog.class) {
                sCacheLog.add(Pair.create(LogLevel.INFO, "Report :" + data.toJson()));
            }
        }
        if (sLog != null) {
            sLog.report(data);
        }
    }

    public static void v(String tag, String msg) {
        writeLog(LogLevel.VERSION, tag, msg);
    }

    public static void w(String tag, String msg) {
        writeLog(LogLevel.WARN, tag, msg);
    }

    /**
     * Joins tag and message with a colon, so d("Pay", "ok") writes "Pay:ok" under All_. Before
     * local init the line is queued and the method returns.
     */
    public static void writeLog(LogLevel level, String tag, String msg) {
        String msgName = tag + ":" + msg;
        if (!sHasInitLocalLog) {
            synchronized (KwaiSDKlog.class) {
                sCacheLog.add(Pair.create(level, msgName));
            }
            return;
        }
        gotoMyLog(level, msgName);
    }

    /**
     * Same as the overload below with a null map. Without an ICrash back end the text reaches only
     * logcat, and only in debug builds.
     */
    public static void logException(int type, String tag, String msg,
                                    String detail) {
        if (sLog instanceof ICrash) {
            ((ICrash) sLog).logException(type, tag, msg, detail, null);
        } else {
            if (KwaiGameConstant.DEBUG) {
                Log.e("ALL_", tag + " " + msg + " " + detail);
            }
        }
    }

    public static void logException(int type, String tag, String msg,
                                    String detail, Map<String, String> e) {
        if (sLog instanceof ICrash) {
            ((ICrash) sLog).logException(type, tag, msg, detail, e);
        } else {
            if (KwaiGameConstant.DEBUG) {
                Log.e("ALL_", tag + " " + msg + " " + detail);
            }
        }
    }
}
