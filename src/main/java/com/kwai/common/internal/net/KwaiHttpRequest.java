/*
 * Carries one request's url, method, parameters, cookies, body format and response type.
 * KwaiHttpRequestFactory builds it through the package-private constructor. The public constructor
 * keeps the defaults and serves getDefaultHeaders, which OkHttpManager puts on every request
 * builder.
 */
package com.kwai.common.internal.net;

import android.os.Build;

import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.utils.DataUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request described by a request interface method (see {@link KwaiHttpRequestFactory}). A
 * plain instance only serves the default headers every SDK request carries.
 */
public class KwaiHttpRequest {

    public static final int METHOD_POST = 1;
    public static final int METHOD_GET = 2;

    private String url;
    private int method = METHOD_GET;
    /**
     * Insertion-ordered, so the parameters keep the order of the interface method's arguments.
     */
    private Map<String, Object> params = new LinkedHashMap<>();
    private Map<String, String> cookies = new LinkedHashMap<>();
    private boolean formatParams2Json;
    /**
     * String unless the factory finds a type argument on the method's return type.
     */
    private Type resType = String.class;

    public KwaiHttpRequest() {
    }

    KwaiHttpRequest(String url, int method, Map<String, Object> params, Map<String, String> cookies,
                    boolean formatParams2Json, Type resType) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.cookies = cookies;
        this.formatParams2Json = formatParams2Json;
        this.resType = resType;
    }

    /**
     * A new map on each call, so callers may add their own headers to it.
     */
    public Map<String, String> getDefaultHeaders() {
        // Values come straight from the SDK getters and may be null;
        // OkHttpManager.getDefaultRequestBuild writes a null one as an empty header.
        Map<String, String> headers = new HashMap<>();
        headers.put("channel", KwaiGameSDK.getChannel());
        headers.put("distribution-channels", CommonConfig.getInstance().getPublishAppMarket());
        headers.put("os", "android");
        headers.put("os-version", Build.VERSION.RELEASE);
        headers.put("package", DataUtil.getPackageName());
        headers.put("app-version", DataUtil.getAppVersionName());
        headers.put("app-version-code", String.valueOf(DataUtil.getAppVersionCode()));
        headers.put("device-id", DataUtil.getDeviceId());
        return headers;
    }

    /**
     * The full url; for a GET it already carries the parameters as its query.
     */
    public String url() {
        // For a GET, params() still holds the same values as the query.
        return url;
    }

    /**
     * {@link #METHOD_POST} (1) or {@link #METHOD_GET} (2).
     */
    public int method() {
        return method;
    }

    /**
     * The parameters a POST sends as its body.
     */
    public Map<String, Object> params() {
        return params;
    }

    /**
     * True only for a POST whose annotation asks for json; a GET is always false.
     */
    public boolean isFormatParams2Json() {
        return formatParams2Json;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    /**
     * The bean type the response body is parsed into.
     */
    public Type getResType() {
        return resType;
    }
}
