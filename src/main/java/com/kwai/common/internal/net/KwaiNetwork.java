/*
 * Sends HTTP GET and POST requests through HttpURLConnection and reports the timing and result of
 * each call to a monitor endpoint. get builds the query string with buildUrl, merges caller
 * headers over the defaults, and hands a Request to request. request opens the connection, writes
 * any body, and reads the body only on status 200; it catches every Throwable and returns a
 * Response instead of throwing. In its finally block, the elapsed time and a status code go to
 * reportHttpCost, and a business result code from the JSON body can replace the status code.
 * reportHttpCost posts a JSON report on a background thread through request itself, and skips URLs
 * ending in "monitor".
 */
package com.kwai.common.internal.net;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.base.Request;
import com.kwai.common.internal.net.base.RequestBody;
import com.kwai.common.internal.net.base.Response;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求
 */
public class KwaiNetwork {

  private static final String TAG = "KwaiGameNetwork";

  /**
   * 将编码后的参数拼接到url
   */
  public static String buildUrl(String url, Map<String, String> params) {
    // A null map returns the URL unchanged, with no separator added.
    if (params == null) {
      return url;
    }
    StringBuilder builder = new StringBuilder(url);
    // Extends an existing query with "&" or starts one with "?"; for example "a?x=1" with {y: "b
    // c"} becomes "a?x=1&y=b+c&" before the trim below.
    if (url.contains("?")) {
      builder.append("&");
    } else {
      builder.append("?");
    }
    // Entries with null values are skipped, and only values are URL-encoded; keys are appended as
    // given.
    for (String key : params.keySet()) {
      String value = params.get(key);
      if (value == null) {
        continue;
      }
      builder.append(key).append("=");
      try {
        builder.append(URLEncoder.encode(value, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        Flog.e(TAG, e.getMessage());
      }
      builder.append("&");
    }
    // Drops the last appended character, which is the trailing "&" after the last pair, or the
    // lone "?" or "&" when no value was appended.
    builder.deleteCharAt(builder.length() - 1);
    return builder.toString();
  }

  /**
   * Returns the response body on success and null on any failure, so callers test for null rather
   * than catching exceptions.
   */
  public static String get(String url, Map<String, String> params,
      Map<String, String> headers) {
    Map<String, String> requestHeaders = getDefaultRequestBuild(headers);
    if (headers != null && headers.size() > 0) {
      requestHeaders.putAll(headers);
    }
    String requestUrl = buildUrl(url, params);
    Request.Builder builder = new Request.Builder();
    try {
      // Exceptions from building or sending the request land in the catch below and end in the
      // same null return.
      Request request = builder.get().headers(requestHeaders).url(requestUrl).build();
      Response response = request(request);
      if (response != null) {
        if (response.isSuccessful()) {
          return response.body();
        } else {
          Flog.e(TAG, "请求失败" + response.code());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      Flog.d(TAG, e.getMessage());
      Flog.logException(e);

    }
    Flog.e(TAG, "请求失败" + "get:" + url);
    return null;
  }

  /**
   * Creates a new KwaiHttpRequest on each call and returns its default headers.
   */
  public static Map<String, String> getDefaultHeaders() {
    Map<String, String> requestHeaders = new KwaiHttpRequest().getDefaultHeaders();
    return requestHeaders;
  }

  public static Map<String, String> getDefaultRequestBuild(
      Map<String, String> headers) {
    // Caller entries override defaults that have the same key, and a null caller value is stored
    // as an empty string.
    Map<String, String> requestHeaders = getDefaultHeaders();
    if (headers != null && headers.size() > 0) {
      Set set = headers.entrySet();
      Iterator iterator = set.iterator();
      while (iterator.hasNext()) {
        Map.Entry obj = (Map.Entry) iterator.next();
        String value = obj.getValue() == null ? "" : (String) obj.getValue();
        requestHeaders.put((String) obj.getKey(), value);
      }
    }
    return requestHeaders;
  }

  /**
   * timeStrap is the wall-clock start in milliseconds and cost is the elapsed milliseconds; code
   * is the value that request chooses in its finally block.
   */
  private static void reportHttpCost(final String url, final long timeStrap, final long cost,
      final int code) {
    if (!url.endsWith("monitor")) {
      // The report is built and sent on ThreadUtil's executor, so the caller of request is not
      // held up by the extra HTTP round trip.
      ThreadUtil.execute(new Runnable() {
        @Override
        public void run() {
          // Payload shape: device fields at the top level plus a monitorInfos array holding a
          // single entry for this call.
          JSONArray monitorInfos = new JSONArray();
          JSONObject reportBean = new JSONObject();
          JSONObject monitorInfo = new JSONObject();
          try {
            reportBean.put("model", DataUtil.getDeviceModel());
            reportBean.put("deviceId", DataUtil.getDeviceId());
            reportBean.put("clientType", "Android");
            monitorInfo.put("apnType", NetworkUtil.getNetType(KwaiGameSDK.getApplicationContext()));
            monitorInfo.put("appVersion", DataUtil.getAppVersionName());
            monitorInfo.put("kwaiGameSDKVersion", DataUtil.getSDKVersion());
            monitorInfo.put("gameAppId", CommonConfigManager.getAppId());
            monitorInfo.put("uid", KwaiUserDispatcher.getInstance().getGameId());
            monitorInfo.put("systemVersion", DataUtil.getSystemVersion());
            monitorInfo.put("packageChannel", KwaiGameSDK.getChannel());
            monitorInfo.put("clientTimestamp", timeStrap);
            monitorInfo.put("cmd", url);
            monitorInfo.put("errorCode", String.valueOf(code));
            monitorInfo.put("cost", cost);
            monitorInfos.put(monitorInfo);
            reportBean.put("monitorInfos", monitorInfos);
            String monitorUrl = KwaiGameConstant.getMonitorUrl();
            Request.Builder build = null;
            Response response = null;
            try {
              build = new Request.Builder();
              // This goes back through request, which calls reportHttpCost again for the monitor
              // URL; the endsWith check above stops that only when the monitor URL ends in
              // "monitor".
              response = request(
                  build.url(monitorUrl).headers(KwaiNetwork.getDefaultHeaders())
                      .post(RequestBody.createJson(reportBean.toString()))
                      .build());
            } catch (MalformedURLException e) {
              e.printStackTrace();
            }
            Log.d("monitor", "report:" + response);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  /**
   * 底层api
   */
  public static Response request(Request request) {
    HttpURLConnection connection = null;
    // Returned as-is when no status line is received, with code -1 and message "null"; failures
    // also attach their throwable.
    Response response = new Response(-1, "null");
    BufferedReader reader = null;
    // Wall-clock millis serve as the report timestamp, while nanoTime measures the cost, since it
    // is not affected by clock changes.
    long start = System.currentTimeMillis();
    long nanoStartTime = System.nanoTime();
    // Stays 0 until a status code arrives; together with isException, this lets a timeout before
    // any response be reported as 999.
    int code = 0;
    boolean isException = false;
    try {
      // The server setting may point the request at another server, path kept.
      connection = (HttpURLConnection) new URL(ServerSetting.rewrite(request.url.toString())).openConnection();
      // Read and connect timeouts are each 300000 ms, which is five minutes.
      connection.setReadTimeout(5 * 60 * 1000);
      connection.setConnectTimeout(5 * 60 * 1000);
      Map<String, String> headers = request.headers;
      if (headers != null && headers.size() > 0) {
        Iterator<String> iter = headers.keySet().iterator();
        while (iter.hasNext()) {
          String key = iter.next();
          connection.setRequestProperty(key, headers.get(key));
        }
      }
      // Any Cookie header set from the request headers is passed to getCookieOnce, and a non-empty
      // result replaces it.
      String requestCookie = connection.getRequestProperty("Cookie");
      String cookie = NetworkUtil.getCookieOnce(requestCookie);
      if (TextUtils.isEmpty(cookie) == false) {
        connection.setRequestProperty("Cookie", cookie);
      }
      // Any method other than GET is sent as POST with the request body, so non-GET requests need
      // a non-null body.
      if ("GET".equalsIgnoreCase(request.method)) {
        connection.setRequestMethod("GET");
      } else {
        RequestBody requestBody = request.body;
        connection.setRequestProperty("Content-Type", requestBody.contentType());
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The body must be written before getResponseCode, which sends the request and waits for
        // the reply.
        OutputStream os = connection.getOutputStream();
        os.write(requestBody.content());
        os.flush();
        os.close();
      }
      response = new Response(connection.getResponseCode(), connection.getResponseMessage());
      code = response.code();
      // Only status 200 reads the body, joining lines without separators; other codes leave the
      // body unset.
      if (code == 200) {
        InputStream in = connection.getInputStream();
        reader = new BufferedReader(new InputStreamReader(in));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        while ((line = reader.readLine()) != null) {
          buffer.append(line);
        }
        response.setBody(buffer.toString());
      }
    } catch (SocketTimeoutException exception) {
      // Only a socket timeout sets isException; other failures before a status report code 0.
      isException = true;
      Flog.e(TAG, exception.getMessage());
      response.setThrowable(exception);
    } catch (MalformedURLException e1) {
      Flog.e(TAG, e1.getMessage());
      response.setThrowable(e1);
    } catch (IOException e2) {
      Flog.e(TAG, e2.getMessage());
      response.setThrowable(e2);
    } catch (Exception ex) {
      Flog.e(TAG, ex.getMessage());
      response.setThrowable(ex);
    } catch (Throwable t) {
      Flog.e(TAG, t.getMessage());
      response.setThrowable(t);
    } finally {
      // The cost covers connecting, sending and reading the body.
      long cost1 = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - nanoStartTime);
      try {
        String url = URLEncoder.encode(request.url.toString(), "UTF-8");
        // For example, a body of {"result":0} reports 0, {"code":"SUCCESS"} or {"code":"1"}
        // reports 1, and {"code":"FAIL"} keeps 200.
        if (code == 200 && !TextUtils.isEmpty(response.body())) {
          try {
            JSONObject jsonObject = new JSONObject(response.body());
            // 上报时用业务结果码替代 HTTP 状态码
            if (!jsonObject.isNull("result")) {
              code = jsonObject.optInt("result", HttpURLConnection.HTTP_OK);
            } else if (!jsonObject.isNull("code")) {
              String result_code = jsonObject.optString("code", String.valueOf(HttpURLConnection.HTTP_OK));
              if ("SUCCESS".equals(result_code) || "1".equals(result_code)) {
                code = 1;
              }
            }
          } catch (JSONException e) {
            Flog.e(TAG, "" + e.getMessage());
          }
        }
        // A timeout before any status gives 999; a timeout after a 200 status still reports 200.
        reportHttpCost(url, start, cost1, isException && code == 0 ? 999 : code);
      } catch (Exception e) {
        Flog.e(TAG, "" + e.getMessage());
      }
      // The reader and connection are closed after the report is queued, whether or not the
      // request succeeded.
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e3) {
          Flog.e(TAG, e3.getMessage());
        }
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
    return response;
  }
}
