/*
 * Static entry point for analytics reporting: init, quit and both report overloads forward to one
 * KanasImpl held in the nested Instance class, so callers never build an implementation
 * themselves. KanasImpl's init and quit do nothing. Structured IReportData goes straight to
 * Flog.report. An action name plus string params is packed into a LogData task, which is then sent
 * back through the static report(IReportData) and so also reaches Flog. reportCDNDownloadTask
 * skips the instance and hands a download task's fields to CDNDownloadTask.
 */
package com.kwai.common.internal.report.model;

import android.content.Context;
import android.os.Bundle;

import com.kwai.common.internal.download.CDNDownloadTask;
import com.kwai.common.internal.download.model.TaskCDNDownload;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.report.IReportData;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

import java.util.Map;

public abstract class Report {
    /**
     * Param key that reportImpl(String, Map) fills with the current game role level when the
     * caller has not set one.
     */
    private static final String KEY_LEVEL = "level";

    public static void init(Context context) {
        // The first read of Instance.report triggers initialization of the holder class, so the
        // KanasImpl is built only when one of these static methods first runs.
        Instance.report.initImpl(context);
    }

    public static void quit() {
        Instance.report.quitImpl();
    }

    public static void report(IReportData reportData) {
        Instance.report.reportImpl(reportData);
    }

    public static void reportCDNDownloadTask(TaskCDNDownload task) {
        // Arguments are passed by position to match the download report's parameter order, and the
        // last two are always empty strings here.
        CDNDownloadTask.onCDNResourceDownloadReport(
                task.getDownloadId(),
                task.getUrl(),
                task.getHost(),
                task.getIp(),
                task.getDownloadStatus(),
                task.getErroMsg(),
                task.getTotalCost(),
                task.getDownloadResourceType(),
                task.getDownloadedSize(),
                task.getExpectedSize(),
                task.getFileSize(),
                task.getRetryCnt(),
                task.getxKsCache(),
                "",
                ""
                );
    }

    public static void report(String action, Map<String, String> params) {
        Instance.report.reportImpl(action, params);
    }

    protected abstract void initImpl(Context context);

    protected abstract void quitImpl();

    protected abstract void reportImpl(IReportData reportData);

    protected abstract void reportImpl(String action, Map<String, String> params);

    private static class Instance {
        /**
         * JVM class initialization runs once, so every static call on Report shares this single
         * instance.
         */
        static Report report = new KanasImpl();
    }

    private static class KanasImpl extends Report {

        /**
         * The init and quit hooks are empty, so Report.init and Report.quit have no effect with
         * this implementation.
         */
        @Override
        protected void initImpl(Context context) {

        }

        @Override
        protected void quitImpl() {

        }

        @Override
        protected void reportImpl(IReportData reportData) {
            Flog.report(reportData);
        }

        @Override
        protected void reportImpl(String action, Map<String, String> params) {
            LogData.TaskBuilder taskBuilder = LogData.createTaskBuilder();
            Bundle bundle = new Bundle();
            // The level is written into the caller's own map, so the map must be mutable and the
            // caller sees the added entry afterwards. A level the caller already supplied is kept
            // unchanged.
            if (params != null && !params.containsKey(KEY_LEVEL)) {
                params.put(KEY_LEVEL, KwaiUserDispatcher.getInstance().getGameRoleLevel());
            }
            // Null or empty params give an empty Bundle, and the report is still built and sent.
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            // The session id is "sessionId" followed by the current millisecond timestamp, so two
            // reports in the same millisecond share an id.
            taskBuilder.action(action)
                    .params(bundle)
                    .realTime(true)
                    .sessionId("sessionId" + System.currentTimeMillis())
                    .status(7)
                    .operationType(1)
                    .type(1);
            // This resolves to the static Report.report(IReportData), which goes through
            // Instance.report back into this class's reportImpl(IReportData) and then to
            // Flog.report.
            report(taskBuilder.build());
        }
    }

}
