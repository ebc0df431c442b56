/*
 * Measures each OkHttp call and reports it as a ClientStat API cost event. OkHttp callbacks stamp
 * SystemClock.elapsedRealtime() values, body sizes, the status code and the final request into the
 * per-instance ApiCostTimings; callEnd or callFailed then has fillEventFromRequest turn them into
 * durations on statEvent, and logStatPackage wraps it in a StatPackage for the StatLogger. Neither
 * timings nor statEvent is ever reset, so each listener serves one call, and the factory creates
 * one per Call. The default logger, sampleAndAddEvent, forwards every failed or retried call and
 * only a sampled share of successes to Kanas.
 */
package com.kwai.kanas.network;

import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.Kanas;
import com.kwai.middleware.azeroth.utils.JavaCalls;
import com.kwai.middleware.azeroth.utils.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class HttpEventLogListener extends EventListener {
  /**
   * Written by the callbacks as the call progresses and read only when the event is filled; also
   * exposed through getApiCostDetail().
   */
  private final ApiCostTimings timings = new ApiCostTimings();
  public final StatLogger mApiLogger;
  /**
   * Set by delayLogToResponseParsed(); when true, a finished call is reported from
   * responseParseEnded() instead of callEnd().
   */
  private boolean delayLog = false;
  private ClientStat.ApiCostDetailStatEvent statEvent = new ClientStat.ApiCostDetailStatEvent();
  /**
   * Shared by all listeners; used only to draw the sampling value for successful calls.
   */
  private static final Random sampleRandom = new Random();

  public HttpEventLogListener(@NonNull StatLogger apiLogger) {
    mApiLogger = apiLogger;
  }

  /**
   * Each cost is set only when its end stamp is later than its start, so a skipped phase leaves
   * the field untouched; for example dnsStartMs 1000 and dnsEndMs 1030 give dnsCost 30, while a
   * reused connection with no DNS lookup keeps both stamps at zero and sets no cost.
   */
  private void fillEventFromRequest(Request request) {
    statEvent.dnsStart = timings.dnsStartMs;
    if (timings.dnsEndMs > timings.dnsStartMs) {
      statEvent.dnsCost = timings.dnsEndMs - timings.dnsStartMs;
    }
    statEvent.connectEstablishStart = timings.connectStartMs;
    if (timings.connectEndMs > timings.connectStartMs) {
      statEvent.connectEstablishCost = timings.connectEndMs - timings.connectStartMs;
    }
    if (timings.requestBodyEndMs > timings.requestHeadersStartMs) {
      statEvent.requestCost = timings.requestBodyEndMs - timings.requestHeadersStartMs;
    }
    if (timings.responseBodyStartMs > timings.requestHeadersStartMs) {
      statEvent.waitingResponseCost = timings.responseBodyStartMs - timings.requestHeadersStartMs;
    }
    if (timings.responseBodyEndMs > timings.responseBodyStartMs) {
      statEvent.responseCost = timings.responseBodyEndMs - timings.responseBodyStartMs;
    }
    statEvent.requestStart = timings.requestHeadersStartMs;
    statEvent.responseStart = timings.responseBodyStartMs;
    statEvent.requestSize = timings.requestBodySize;
    statEvent.responseSize = timings.responseBodySize;
    // Measured up to the moment the event is filled, not to the last network callback, so it also
    // counts the time until callEnd or callFailed runs.
    statEvent.totalCost = SystemClock.elapsedRealtime() - timings.callStartMs;
    statEvent.responseSummary = "statistics_event_listener";
    if (timings.connectionDetails != null) {
      statEvent.connectionDetails = timings.connectionDetails;
    }

    if (request != null && request.url() != null) {
      HttpUrl url = request.url();
      statEvent.url = url.toString();
      statEvent.host = url.host();

      // Use the host recorded by a failed connection, if any
      if (!TextUtils.isEmpty(timings.overrideHost)) {
        // String.replace swaps every occurrence of the host in the URL text, so a URL with host h
        // and override host o is reported with o in place of each h.
        statEvent.url = statEvent.url.replace(statEvent.host, timings.overrideHost);
        statEvent.host = timings.overrideHost;
      }

      statEvent.host = buildHostWithPort(statEvent.host, request.header("Host"), url.port());
    }
  }

  /**
   * Leaves the host unchanged for ports 0, 80 and 443; any other port is appended, followed by the
   * Host header when it is non-empty, so host h, port 8080 and header v give h:8080:v.
   */
  private static String buildHostWithPort(String host, String postHost, int port) {
    if (port != 80 && port != 0 && port != 443) {
      StringBuilder sb = new StringBuilder(host);
      sb.append(":").append(port);
      if (!TextUtils.isEmpty(postHost)) {
        sb.append(":").append(postHost);
      }

      host = sb.toString();
    }

    return host;
  }

  public static Factory createEventListenerFactory() {
    return new Factory() {
      @Override
      public EventListener create(Call call) {
        // A new listener per call is required because timings and statEvent hold one call's state
        // and are never cleared.
        return new HttpEventLogListener(HttpEventLogListener::sampleAndAddEvent);
      }
    };
  }

  @Override
  public void callEnd(Call call) {
    super.callEnd(call);
    Request request = call.request();
    Request requestObj;
    if (timings.request != null) {
      requestObj = timings.request;
    } else {
      requestObj = request;
    }
    // retryTimes stays null when the URL has no retryTimes query parameter, which logStatPackage
    // reports as not a retry.
    if (requestObj != null) {
      timings.retryTimes = requestObj.url().queryParameter("retryTimes");
    }
    fillEventFromRequest(timings.request == null ? call.request() : timings.request);
    // A zero code means no response headers arrived, so the event keeps its existing code.
    if (timings.httpCode != 0) {
      statEvent.httpCode = (int) timings.httpCode;
    }
    // With delayLog set, the report waits for responseParseEnded so it can carry the parse error
    // code.
    if (!delayLog) {
      logStatPackage();
    }
  }

  @Override
  public void callFailed(Call call, IOException e) {
    super.callFailed(call, e);
    Request requestObj;
    Request request = call.request();
    if (timings.request != null) {
      requestObj = timings.request;
    } else {
      requestObj = request;
    }
    // timings.request may be empty when call fail

    // 对异常的 cause 链进行遍历，找到RequestException
    Throwable temp = e;
    // A RequestException anywhere in the cause chain takes precedence over both the recorded and
    // the call's request, but only if it carries a request.
    while (temp != null) {
      if (temp instanceof RequestException) {
        RequestException requestException = (RequestException) temp;
        if (requestException.request != null) {
          requestObj = requestException.request;
        }
        break;
      }

      temp = temp.getCause();
    }

    // The RetrofitException lookup runs only when no request was found yet; it goes through
    // reflection, and any lookup failure, such as the class being absent, is ignored.
    if (requestObj == null) {
      try {
        Class clazz = Class.forName("com.yxcorp.retrofit.model.RetrofitException");
        // 对异常的 cause 链进行遍历，找到 RetrofitException
        temp = e;
        while (temp != null) {
          if (clazz.isAssignableFrom(temp.getClass())) {
            Request oldRequest = (Request) JavaCalls.getField(temp, "mRequest");
            if (oldRequest != null) {
              requestObj = oldRequest;
            }
            break;
          }

          temp = temp.getCause();
        }
      } catch (Exception ignored) {
      }
    }
    fillEventFromRequest(requestObj);
    if (requestObj != null) {
      timings.retryTimes = requestObj.url().queryParameter("retryTimes");
    }
    // Reset first so that, when neither the response headers nor a retrofit2.HttpException supply
    // a code, the failure is reported with code zero.
    statEvent.httpCode = 0;

    if (timings.httpCode != 0) {
      statEvent.httpCode = (int) timings.httpCode;
    } else {
      try {
        Class clazz = Class.forName("retrofit2.HttpException");
        // 对异常的 cause 链进行遍历，找到HttpException
        temp = e;
        while (temp != null) {
          if (clazz.isAssignableFrom(temp.getClass())) {
            Integer code = (Integer) JavaCalls.callMethod(temp, "code");
            statEvent.httpCode = code;
            break;
          }

          temp = temp.getCause();
        }
      } catch (Exception ignored) {
      }
    }

    statEvent.errorMessage = Log.getStackTraceString(e);

    // Log.getStackTraceString returns an empty string when the cause chain contains an
    // UnknownHostException, so the exception's toString is used instead.
    if (TextUtils.isEmpty(statEvent.errorMessage)) {
      statEvent.errorMessage = TextUtils.emptyIfNull(e.toString());
    }

    // Failures are reported at once, whether or not delayLog is set.
    logStatPackage();
  }

  @Override
  public void callStart(Call call) {
    timings.callStartMs = SystemClock.elapsedRealtime();
    super.callStart(call);
  }

  @Override
  public void connectEnd(
      Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
    super.connectEnd(call, inetSocketAddress, proxy, protocol);
    timings.connectEndMs = SystemClock.elapsedRealtime();
  }

  @Override
  public void connectFailed(
      Call call,
      InetSocketAddress inetSocketAddress,
      Proxy proxy,
      @Nullable Protocol protocol,
      IOException ioe) {
    if (Build.VERSION.SDK_INT >= 19) {
      // Records the address that failed to connect so the report names it instead of the URL host;
      // getHostString needs API level 19, so older devices keep the URL host.
      timings.overrideHost = inetSocketAddress.getHostString();
    }
    timings.connectEndMs = SystemClock.elapsedRealtime();
    super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
  }

  @Override
  public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    timings.connectStartMs = SystemClock.elapsedRealtime();
    super.connectStart(call, inetSocketAddress, proxy);
  }

  @Override
  public void connectionAcquired(Call call, Connection connection) {
    super.connectionAcquired(call, connection);
  }

  @Override
  public void connectionReleased(Call call, Connection connection) {
    super.connectionReleased(call, connection);
  }

  /**
   * Must be called before the call ends; once callEnd has run with delayLog unset, the report has
   * already been sent.
   */
  public void delayLogToResponseParsed() {
    delayLog = true;
  }

  @Override
  public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
    super.dnsEnd(call, domainName, inetAddressList);
    timings.dnsEndMs = SystemClock.elapsedRealtime();
  }

  @Override
  public void dnsStart(Call call, String domainName) {
    timings.dnsStartMs = SystemClock.elapsedRealtime();
    super.dnsStart(call, domainName);
  }

  public ApiCostTimings getApiCostDetail() {
    return timings;
  }

  @Override
  public void requestBodyEnd(Call call, long byteCount) {
    timings.requestBodyEndMs = SystemClock.elapsedRealtime();
    timings.requestBodySize = byteCount;
    super.requestBodyEnd(call, byteCount);
  }

  @Override
  public void requestBodyStart(Call call) {
    super.requestBodyStart(call);
  }

  @Override
  public void requestHeadersEnd(Call call, Request request) {

    // Stored so the report uses the request actually sent, which can differ from call.request()
    // once interceptors have changed it.
    timings.request = request;

    // request的headers的end即是发送body的start
    timings.requestBodyEndMs = SystemClock.elapsedRealtime();
    super.requestHeadersEnd(call, request);
  }

  @Override
  public void requestHeadersStart(Call call) {
    timings.requestHeadersStartMs = SystemClock.elapsedRealtime();
    super.requestHeadersStart(call);
  }

  @Override
  public void responseBodyEnd(Call call, long byteCount) {
    timings.responseBodyEndMs = SystemClock.elapsedRealtime();
    timings.responseBodySize = byteCount;
    super.responseBodyEnd(call, byteCount);
  }

  @Override
  public void responseBodyStart(Call call) {
    timings.responseBodyStartMs = SystemClock.elapsedRealtime();
    super.responseBodyStart(call);
  }

  @Override
  public void responseHeadersEnd(Call call, Response response) {
    // A non-zero code here is what callEnd and callFailed treat as a received response.
    timings.httpCode = response.code();
    if (response != null && response.request() != null) {
      timings.request = response.request();
    }
    super.responseHeadersEnd(call, response);
  }

  @Override
  public void responseHeadersStart(Call call) {
    super.responseHeadersStart(call);
  }

  /**
   * Stores the parse result code on the event and, when delayLog is set, sends the report that
   * callEnd held back.
   */
  public void responseParseEnded(int errorCode) {
    statEvent.errorCode = errorCode;
    if (delayLog) {
      logStatPackage();
    }
  }

  @Override
  public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
    super.secureConnectEnd(call, handshake);
  }

  @Override
  public void secureConnectStart(Call call) {
    super.secureConnectStart(call);
  }

  private static class ApiCostTimings {
    transient Request request;
    long dnsStartMs;
    long dnsEndMs;
    long connectStartMs;
    long connectEndMs;
    long requestHeadersStartMs;
    long requestBodyEndMs;
    long responseBodyStartMs;
    long responseBodyEndMs;
    long callStartMs;
    long requestBodySize;
    long responseBodySize;
    long httpCode;
    String retryTimes;
    String overrideHost;
    public String connectionDetails;
  }

  private void logStatPackage() {
    ClientStat.StatPackage stat = new ClientStat.StatPackage();
    stat.apiCostDetailStatEvent = statEvent;

    // Only HTTP 200 counts as success, so any other code, including other 2xx codes, is treated as
    // a failure by the default logger and always kept.
    mApiLogger.log(stat, statEvent.httpCode == 200, timings.retryTimes != null);
  }

  public interface StatLogger {
    void log(ClientStat.StatPackage stat, boolean isSuccess, boolean isRetry);
  }

  private static void sampleAndAddEvent(
      ClientStat.StatPackage stat,
      boolean isSuccess,
      boolean isRetry) {
    // Failures and retries are always kept with ratio 1; a success is kept when nextFloat(), drawn
    // from [0, 1), is at most the configured ratio, so a ratio of 0.1 keeps about one success in
    // ten and records 0.1 on the event.
    if (!isSuccess || isRetry) {
      stat.apiCostDetailStatEvent.ratio = 1;
      Kanas.get().addStatEvent(stat);
    } else {
      // success
      float ratio = Kanas.get().getConfig().apiSuccessSampleRatio();
      if (sampleRandom.nextFloat() > ratio) {
        return;
      }

      stat.apiCostDetailStatEvent.ratio = ratio;
      Kanas.get().addStatEvent(stat);
    }
  }
}
