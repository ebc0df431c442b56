/*
 * Implements ILog over Kanas analytics through KanasHelper: onAppCreate starts Kanas, report sends
 * LogData events, and unCaughtException records crashes. The login, pay, custom, caught-exception
 * and initSdk hooks do nothing here.
 */
package com.kwai.sdk.allin.log;

import android.app.Application;

import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.report.IReportData;

import java.util.Map;

public class KLogImpl implements ILog {

    @Override
    public void report(IReportData reportData) {
        // Only LogData carries the Kanas type and the fields that KanasHelper.reportData reads, so
        // any other IReportData is rejected with IllegalArgumentException.
        if (!(reportData instanceof LogData))
            throw new IllegalArgumentException("report data should be LogData");
        KanasHelper.reportData((LogData) reportData);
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

    @Override
    public void logException(Thread thread, Throwable exception) {

    }

    /**
     * The crash path: LogImpl.unCaughtException finds this by name (caught throwables come through
     * logException instead).
     */
    public void unCaughtException(Thread thread, Throwable exception) {
        KanasHelper.unCaughtException(thread, exception);
    }

    @Override
    public void initSdk(boolean initSuccess) {

    }

    @Override
    public void onAppCreate(Application application, String activityClassName) {
        KanasHelper.init();
    }

    @Override
    public void onLogin(String account) {

    }

    /**
     * @return 最小支持的能力
     */
    @Override
    public int getMinSupport() {
        return 16;
    }
}
