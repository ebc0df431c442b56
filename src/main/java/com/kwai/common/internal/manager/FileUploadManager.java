/*
 * Uploads one local file as a multipart form and reports each outcome to both the caller's
 * listener and the SDK event report. upload checks, in order, that the file exists, that a game id
 * is present and that a network is available, and stops with listener.onError and addReport at the
 * first check that fails. Otherwise it posts the file asynchronously, with a body that reports
 * progress to the same listener. A JSON reply with result 1 hands back cdnDomain and uri.
 */
package com.kwai.common.internal.manager;

import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 文件上传管理类
 */
public class FileUploadManager {

    private final static String TAG = "FileUploadManager";


    /**
     * Sends one allin_sdk_file_upload event. A null or empty message becomes "", and file_size is
     * 0 when the file is null or missing, otherwise its length in bytes (a 2048-byte file gives
     * "2048").
     */
    private static void addReport(int result, String errorMsg, File file) {
        Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(result));
        params.put("error_msg", TextUtils.isEmpty(errorMsg) ? "" : errorMsg);
        params.put("file_size", String.valueOf((file != null && file.exists()) ? file.length() : 0L));
        SDKReport.report("allin_sdk_file_upload", params);
    }

    /**
     * 解析文件路径，获取文件名称
     */
    private static String getFileName(File file) {
        if (file == null) {
            return "";
        }
        String url = file.getAbsolutePath();
        // If no '/' were present, pos would be -1 and substring(0) would keep the whole path.
        int pos = url.lastIndexOf("/");
        // The name after the last '/', e.g. "/data/x/log.zip" gives "log.zip".
        return url.substring(pos + 1, url.length());
    }

    /**
     * 上传URL
     */
    private static String getUploadUrl() {
        // The kwai_app_id property is joined directly after "app_id=" as a plain string, with no
        // encoding.
        String URL1 = KwaiGameConstant.getUploadUrl() + "app_id=";
        return URL1 + GlobalData.getProperties().get("kwai_app_id");
    }

    /**
     * 文件上传
     *
     * @param file 上传的文件
     */
    public static void upload(final File file, final OkHttpManager.UploadListener listener) {

        // A null or missing file goes to the else branch, which reports 9001 and skips the login
        // and network checks.
        if (file != null && file.exists()) {
            // An empty game id is treated as not logged in. Login is checked before network, so a
            // user who is offline and not logged in gets 9002.
            if (TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
                if (listener != null) {
                    listener.onError(9002, "user not login");
                }
                // 上报文件上传失败
                addReport(9002, "user not login", file);
                return;
            }
            if (!NetworkUtil.hasNetwork(GlobalData.getContext())) {
                if (listener != null) {
                    listener.onError(1000, "user has not network");
                }
                // 上报文件上传失败
                addReport(101, "user has not network", file);
                return;
            }
            String mimeType = AllInSdkUtil.getMimeType(file.getAbsolutePath());
            // The MIME type is taken from the path. The file is streamed as a single form field
            // named "file", whose filename is the last path segment.
            RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), file);
            MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", getFileName(file), fileBody)
                    .build();

            // ProgressRequestBody is given the same listener, so progress callbacks go to the
            // object that later receives onComplete or onError.
            Request.Builder builder = OkHttpManager.getDefaultRequestBuild().url(getUploadUrl())
                    .post(new OkHttpManager.ProgressRequestBody(multipartBody, listener));

            // The game token and id go to getOkHttpClient, which supplies the client for this
            // call; the callbacks are wrapped in OkHttpCallBack tagged with this class name.
            Map<String, String> params = new HashMap<>(2);
            params.put("game_token", KwaiUserDispatcher.getInstance().getGameToken());
            params.put("game_id", KwaiUserDispatcher.getInstance().getGameId());
            OkHttpManager.getOkHttpClient(params).newCall(builder.build())
                    .enqueue(new OkHttpManager.OkHttpCallBack("FileUploadManager", new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (null != listener) {
                                // A transport failure gives 9003 with the exception message.
                                listener.onError(9003, e.getMessage());
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                // Only a 2xx status reaches this line, and the body is read fully
                                // into a string once.
                                String body = response.body().string();
                                try {
                                    JSONObject object = new JSONObject(body);
                                    int result = object.optInt("result");
                                    // Only result 1 counts as success. Any other value, including
                                    // 0 when the field is absent (optInt's default), goes to
                                    // onError with the server's error_msg.
                                    if (result == 1) {
                                        String domain = object.optString("cdnDomain");
                                        String uri = object.optString("uri");
                                        if (null != listener) {
                                            listener.onComplete(domain, uri);
                                        }
                                        // 上报文件上传成功
                                        addReport(1, null, file);
                                    } else {
                                        if (null != listener) {
                                            listener.onError(object.optInt("result"), object.optString("error_msg"));
                                        }
                                        // 上报文件上传失败
                                        addReport(object.optInt("result"), object.optString("error_msg"), file);
                                    }
                                } catch (Exception e) {
                                    // A reply that is not valid JSON lands here, and the listener
                                    // gets the HTTP status (for example 200) with the parse error
                                    // message.
                                    Flog.e(TAG, e.getMessage());
                                    if (null != listener) {
                                        listener.onError(response.code(), e.getMessage());
                                    }
                                }
                            } else {
                                // A non-2xx status passes the HTTP code and reason phrase, for
                                // example 500 and its message, to both the listener and the
                                // report.
                                if (null != listener) {
                                    listener.onError(response.code(), response.message());
                                }
                                // 上报文件上传失败
                                addReport(response.code(), response.message(), file);
                            }
                        }
                    }));
        } else {
            if (null != listener) {
                listener.onError(9001, " file not exists");
            }
            // 上报文件上传失败
            addReport(9001, " file not exists", file);
        }
    }

}
