/*
 * Every line goes to LogImpl first, then to a MyLog file log. The file log is created lazily by
 * the first line that finds an application context, and lines written before that reach only
 * LogImpl. ASSERT lines are written at info level.
 */
package com.kwai.common.internal.log;

import android.content.Context;
import android.util.Log;

import com.kwai.common.GlobalData;
import com.kwai.common.utils.DataUtil;

/**
 * The game's own log lines (AllInSDKClient.printlnLog). They go to logcat and to a file log in the
 * game log folder, which the log upload zips together with the SDK's logs.
 */
public class GameLog {

    private static final String DEFAULT_TAG = "Game";
    private static MyLog sMyLog;

    public static void writeLog(ILog.LogLevel level, String content) {
        writeLog(level, DEFAULT_TAG, content);
    }

    public static void writeLog(ILog.LogLevel level, String tag, String content) {
        // A null level is logged as DEBUG instead of being rejected.
        if (level == null) {
            level = ILog.LogLevel.DEBUG;
        }
        LogImpl.getInstance().log(level, tag, content);
        MyLog myLog = getMyLog();
        if (myLog == null) {
            return;
        }
        switch (level) {
            case VERSION:
                myLog.v(tag, content);
                break;
            case DEBUG:
                myLog.d(tag, content);
                break;
            case INFO:
            case ASSERT:
                myLog.i(tag, content);
                break;
            case WARN:
                myLog.w(tag, content);
                break;
            case ERROR:
                myLog.e(tag, content);
                break;
        }
    }

    /**
     * Created on first use, once the application context is known; null before that.
     */
    private static synchronized MyLog getMyLog() {
        // Runs under the class lock, so the first lines from two threads create only one MyLog.
        if (sMyLog == null) {
            Context context = GlobalData.getContext();
            if (context == null) {
                // The failure is not cached: the next line tries again, so the file log starts as
                // soon as GlobalData has a context.
                Log.w("GameLog", "no context yet, line kept in logcat only");
                return null;
            }
            MyLogConfig config = new MyLogConfig(DataUtil.getGameAppLogDir(context), "game");
            // 604800000 ms is 7 days. Two blocks of 5 MiB add up to the 10 MiB total set below.
            config.setFileKeepPeriod(604800000L);
            config.setFileBlockSize(5 * 1024 * 1024);
            config.setMaxFileBlockCount(2);
            config.setFileMaxSize(10L * 1024 * 1024);
            sMyLog = new MyLog(config, context, true);
        }
        return sMyLog;
    }
}
