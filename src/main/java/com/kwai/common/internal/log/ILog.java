/*
 * The contract for a log back end. It covers SDK start, app creation with the channel, login,
 * custom, login and pay events, reports and exceptions. LogLevel grades lines for the back ends
 * and GameLog, and ICrash is the crash-reporting side.
 */
package com.kwai.common.internal.log;

import android.app.Application;

import com.kwai.common.internal.report.IReportData;

import java.util.Map;

/**
 * A log back end (Kanas, Bugly, ...) that LogImpl fans every report, event and exception out to.
 * Back ends are created by class name, so each needs a public no-argument constructor.
 */
public interface ILog {

    /**
     * Lowest Build.VERSION.SDK_INT the back end runs on; LogImpl skips it below that.
     */
    int getMinSupport();

    void initSdk(boolean initSuccess);

    void logCustom(String eventName, Map<String, String> msg);

    void logLogin(String eventName, Map<String, String> msg);

    void logPay(String eventName, Map<String, String> msg);

    void logException(Thread thread, Throwable exception);

    /**
     * channel is the one Flog.initLog handed to LogImpl.
     */
    void onAppCreate(Application application, String channel);

    void onLogin(String account);

    void report(IReportData reportData);

    /**
     * Log levels, numbered like android.util.Log's priorities from verbose (0) to assert (5).
     */
    enum LogLevel {
        VERSION(0),
        DEBUG(1),
        INFO(2),
        WARN(3),
        ERROR(4),
        ASSERT(5);

        /**
         * getLevel returns this number, so WARN gives 3 and levels can be compared numerically.
         */
        private final int level;

        LogLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * The crash side of a back end: breadcrumb lines, reported exceptions and test crashes.
     */
    interface ICrash {

        void crashLog(LogLevel level, String msg);

        void logException(int type, String tag, String msg, String reason, Map<String, String> extraLog);

        void testANR();

        void testJava();

        void testNative();
    }
}
