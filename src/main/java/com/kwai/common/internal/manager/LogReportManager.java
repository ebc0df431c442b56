/*
 * Zips the SDK log directory, plus an optional game log directory, into log.zip and uploads it
 * through FileUploadManager. It then posts the returned uri to a log-save endpoint. A JSON config
 * with need_upload and force_upload flags arrives through UploadLogProcesser. reportLog stores it
 * under a preference key, and checkNeedRetryReportLog replays it until the save endpoint answers
 * result 1, which clears it. A volatile sIsUploading flag, set in uploadLogFile and cleared in its
 * listener, makes both entry points return while a transfer is running. Forced or Wi-Fi uploads
 * start at once; on other networks the zip is sent only if it is at most 5 MB.
 */
package com.kwai.common.internal.manager;

import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.action.ActionTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.utils.ZipUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class LogReportManager {

    private static final String TAG = "LogReportManager";
    /**
     * Holds the last config JSON as a string; an empty value means nothing is pending.
     */
    private final static String PREF_KEY_LOG_REPORT = "pref_key_log_report";

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. A zip of exactly this size is still sent on a non-Wi-Fi
     * network.
     */
    private static final long MAX_UPLOAD_FILE_SIZE_NO_WIFI = 5 * 1024 * 1024;

    /**
     * Volatile, so a value written by the upload callbacks is seen by the worker threads that run
     * the checks.
     */
    private static volatile boolean sIsUploading;

    // 游戏自定义日志上传路径
    private static String sGameLogDir = "";


    /**
     * Every callback moves its work onto ThreadUtil.execute, so JSON parsing, zipping and network
     * calls run off the calling thread.
     */
    public static class UploadLogProcesser implements ActionTask.ActionProcesser {

        @Override
        public void process(final Object value) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    if (value != null) {
                        try {
                            JSONObject object = new JSONObject(value.toString());
                            // A config with need_upload true is handled as fresh input. A null,
                            // false or unparsable value falls through to replaying whatever record
                            // is stored.
                            if (object.optBoolean("need_upload", false)) {
                                reportLog(value);
                                // Returning here keeps the retry path from running after a fresh
                                // config has already been handled.
                                return;
                            }
                        } catch (Exception e) {
                            Flog.e(TAG, e.getMessage());
                        }
                    }
                    checkNeedRetryReportLog();
                }
            });
        }

        /**
         * When the config cannot be obtained, only the stored record from an earlier attempt is
         * acted on.
         */
        @Override
        public void onFailed() {
            // 检测当前是否需要上次上传出错的log文件
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    checkNeedRetryReportLog();
                }
            });
        }

        /**
         * Same as onFailed: without a config, only the stored record is retried.
         */
        @Override
        public void onNoConfig() {
            // 检测当前是否需要上次上传出错的log文件
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    checkNeedRetryReportLog();
                }
            });
        }
    }


    /**
     * 检查当前是否需要上报上次失败的log
     */
    public static void checkNeedRetryReportLog() {

        // The checks run in order: an upload in progress, then no game id, then no stored record,
        // then need_upload false. Any one of them ends the retry quietly.
        if (sIsUploading) {
            Flog.v(TAG, " 当前正在上报log,cancel next step");
            return;
        }

        if (TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
            Flog.v(TAG, " user not login ,cancel next step");
            return;
        }

        String value = DataUtil.getSPValue(PREF_KEY_LOG_REPORT);
        if (TextUtils.isEmpty(value)) {
            Flog.v(TAG, " 无上次上次失败的记录 cancel next step");
            return;
        }

        try {
            JSONObject object = new JSONObject(value);
            boolean needReportLog = object.optBoolean("need_upload", false);
            if (!needReportLog) {
                Flog.v(TAG, " 不需要上传log,cancel next step ");
                return;
            }

            // The stored string is passed back through reportLog. reportLog saves it again and
            // applies the same network rules as a fresh config.
            reportLog(value);
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }

    }

    /**
     * 上报日志信息
     */
    public static void reportLog(Object value) {

        // Entry point for a config. It returns on an upload in progress, a null value or no game
        // id, and otherwise chooses between uploading now and waiting, based on the flags and the
        // network type.
        if (sIsUploading) {
            Flog.v(TAG, " 当前正在上报log,cancel next step");
            return;
        }

        if (value == null) {
            Flog.v(TAG, " value is null ,cancel next step");
            return;
        }

        if (TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
            Flog.v(TAG, " user not login ,cancel next step");
            return;
        }

        // The config is saved before the need_upload and network checks. A config that fails them
        // still stays pending, so a later checkNeedRetryReportLog sees it, either stopping at
        // need_upload false or trying again once a network is present.
        DataUtil.saveSPValue(PREF_KEY_LOG_REPORT, value.toString());

        try {
            JSONObject object = new JSONObject(value.toString());
            boolean needReportLog = object.optBoolean("need_upload", false);
            boolean forceReport = object.optBoolean("force_upload", false);
            if (!needReportLog) {
                Flog.v(TAG, " 不需要上传 ,cancel next step");
                return;
            }
            if (!NetworkUtil.hasNetwork(GlobalData.getContext())) {
                Flog.v(TAG, " 没有网络，cancel next step");
                return;
            }
            // 如果是强制上传，则立即上传
            if (forceReport) {
                Flog.v(TAG, " 当前标记为强制上传，准备上传");
                uploadLogFile();
            } else if (NetworkUtil.isWIFIConnected(GlobalData.getContext())) {// 如果是wifi直接上传
                Flog.v(TAG, " 当前标记为非强制上传，但当前为wifi，准备上传");
                uploadLogFile();
            } else {//非wifi
                // 如果是非wifi，检测需要上传的文件大小，小于5m，则直接上传
                String logFilePath = zipLogs();
                if (!TextUtils.isEmpty(logFilePath) && new File(logFilePath).length() <= MAX_UPLOAD_FILE_SIZE_NO_WIFI) {
                    Flog.v(TAG, " 当前标记为非强制上传，当前为非wifi，zip文件大小为：" + new File(logFilePath).length() + " 小于5m，直接上传");
                    uploadLogFile();
                } else {// 大于5m，则不上传
                    Flog.v(TAG, " 当前标记为非强制上传，当前为非wifi，zip文件大于5m，等下下次触发上传");
                }
            }
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
    }

    /**
     * 上传log文件
     */
    private static void uploadLogFile() {
        // The flag is set before the upload starts and cleared in both listener callbacks. The
        // early 9001 return in gotoUploadLogFile calls onError at once, so the flag is cleared
        // there too.
        sIsUploading = true;
        gotoUploadLogFile(new OkHttpManager.UploadListener() {
            @Override
            public void onComplete(String domain, String uri) {
                Flog.v(TAG, " log upload success " + domain + uri);

                try {
                    JSONObject param = new JSONObject();
                    // Only the uri is sent to the log-save endpoint; the CDN domain is just
                    // logged.
                    param.put("log_file_path", uri);

                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), param.toString());
                    Request.Builder builder = OkHttpManager.getDefaultRequestBuild()
                            .post(body)
                            .url(KwaiGameConstant.getLogSaveUrl() + "app_id=" + GlobalData.getPropertieByKey("kwai_app_id", ""));

                    // execute() is synchronous, so this save request blocks whichever thread
                    // delivered onComplete. The client is built with null params, not the game
                    // token and id.
                    Response response = OkHttpManager.getOkHttpClient(null).newCall(builder.build()).execute();
                    if (null != response && response.isSuccessful()) {
                        String resultStr = response.body().string();
                        Flog.v(TAG, " report  log domain success  " + resultStr);
                        if (!TextUtils.isEmpty(resultStr)) {
                            JSONObject resultObj = new JSONObject(resultStr);
                            int result = resultObj.optInt("result");
                            if (result == 1) {
                                // Clearing the record ends the retry cycle. Any other outcome
                                // leaves it in place, so a later trigger uploads the logs again.
                                DataUtil.saveSPValue(PREF_KEY_LOG_REPORT, "");
                            }
                        }
                    } else if (response != null) {
                        Flog.e(TAG, "上报日志失败:" + response.code() + "  " + response.message());
                    }
                } catch (Exception e) {
                    Flog.e(TAG, e.getMessage());
                    Flog.logException(e);
                }

                // Reached after the catch as well, so the flag is reset even when the save request
                // throws.
                sIsUploading = false;
            }

            @Override
            public void onResponseProgress(long responseSize, long contentLength, boolean done) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                sIsUploading = false;
                Flog.e(TAG, "上传log 失败:" + errorCode + "  " + errorMsg);
            }
        });
    }

    /**
     * 上传Log文件前，若本地无压缩包，先压缩log到本地
     */
    public static void gotoUploadLogFile(final OkHttpManager.UploadListener listener) {

        // An existing log.zip is uploaded as it is; logs are zipped only when the file is missing.
        // An empty path from zipLogs means zipping failed, and the listener gets 9001.
        final File logFile = new File(DataUtil.getRootDir(GlobalData.getContext()), "log.zip");
        if (!logFile.exists()) {
            if (TextUtils.isEmpty(zipLogs())) {
                if (listener != null) {
                    listener.onError(9001, "Log文件不存在");
                }
                return;
            }
        }

        Flog.v(TAG, " 准备上传log文件");

        FileUploadManager.upload(logFile, new OkHttpManager.UploadListener() {
            @Override
            public void onComplete(String domain, String uri) {
                // The zip is deleted on both success and error, so the next attempt rebuilds it
                // from the current logs. Upload progress is not forwarded to the outer listener.
                logFile.delete();
                if (listener != null) {
                    listener.onComplete(domain, uri);
                }
            }

            @Override
            public void onResponseProgress(long responseSize, long contentLength, boolean done) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                logFile.delete();
                if (listener != null) {
                    listener.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 压缩log文件
     */
    private static String zipLogs() {
        // The game log directory is included only when it is set and exists; otherwise only the
        // SDK log root is zipped. The output goes into the SDK root directory.
        return zipLogs((!TextUtils.isEmpty(sGameLogDir) && new File(sGameLogDir).exists())
                        ? new File[]{DataUtil.getLogRootDir(GlobalData.getContext()), new File(sGameLogDir)}
                        : new File[]{DataUtil.getLogRootDir(GlobalData.getContext())}
                , DataUtil.getRootDir(GlobalData.getContext()));
    }

    /**
     * 压缩文件
     */
    private static String zipLogs(File[] logDirs, File rootDir) {
        // Any old log.zip is deleted first, so a failed zip does not leave an earlier archive
        // behind. Returns the zip's absolute path, or "" when rootDir is null or ZipUtils.zip
        // reports failure.
        if (null != rootDir) {
            File logFile = new File(rootDir, "log.zip");
            if (logFile.exists()) {
                logFile.delete();
            }
            if (ZipUtils.zip(logDirs, logFile)) {
                return logFile.getAbsolutePath();
            }
        }

        return "";
    }

    /**
     * The path is stored as given; whether it is usable is checked only when the logs are zipped.
     */
    public static void setGameLogDir(String logDir) {
        sGameLogDir = logDir;
    }
}
