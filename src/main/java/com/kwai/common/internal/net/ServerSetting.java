/*
 * Reads the property again on every call and never caches it, so setting or clearing it takes
 * effect on the next request. Both entry points share target() and differ only in whether they
 * rewrite a String or an OkHttp request.
 */
package com.kwai.common.internal.net;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The one setting that points every server call of the SDK at another server: the system property
 * {@code allin.server}, e.g. {@code http://127.0.0.1:8080}. When it is set, each request's scheme,
 * host and port are replaced by its own and the path and query are kept; unset, the code's own hosts
 * stand. Each client applies it in one place: OkHttp through {@link #interceptor()}, the
 * HttpURLConnection callers through {@link #rewrite(String)}.
 */
public final class ServerSetting {
    public static final String PROPERTY = "allin.server";

    private ServerSetting() {
    }

    /**
     * Returns the input unchanged when the property is unset, empty or unparsable, or when url is
     * null or not an http(s) URL that HttpUrl can parse. For example, an https URL with path /a
     * and query b=1 comes out as the property's scheme, host and port followed by /a?b=1.
     */
    public static String rewrite(String url) {
        HttpUrl target = target();
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (target == null || parsed == null) {
            return url;
        }
        // A target without an explicit port yields its scheme's default from HttpUrl.port(), 80
        // for http or 443 for https.
        return parsed.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    public static Interceptor interceptor() {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl target = target();
                if (target != null) {
                    request = request.newBuilder().url(request.url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port()).build()).build();
                }
                return chain.proceed(request);
            }
        };
    }

    /**
     * An empty or unparsable value yields null, which both callers treat as having no override.
     */
    private static HttpUrl target() {
        String value = System.getProperty(PROPERTY);
        return value == null || value.isEmpty() ? null : HttpUrl.parse(value);
    }
}
