/*
 * An immutable value whose final fields are filled only by the nested Builder at build(). The
 * builder starts as a GET with an empty header map. Whichever of get() or post() is called last
 * decides the method and the body.
 */
package com.kwai.common.internal.net.base;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A request for KwaiNetwork's HttpURLConnection client. A request without a body is a GET; any
 * other method is sent as a POST with its body.
 */
public class Request {
    public final URL url;
    public final String method;
    public final Map<String, String> headers;
    public final RequestBody body;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    public static class Builder {
        private URL url;
        /**
         * The default, so a builder that never calls post() produces a GET.
         */
        private String method = "GET";
        private Map<String, String> headers = new HashMap<>();
        private RequestBody body;

        public Builder() {
        }

        public Builder get() {
            method = "GET";
            // Drops any body set by an earlier post(), so switching back to GET leaves no body.
            body = null;
            return this;
        }

        public Builder post(RequestBody body) {
            method = "POST";
            this.body = body;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            // A null map is replaced by an empty one, so headers is never null. A non-null map is
            // stored as given, not copied, so later changes by the caller show up in the built
            // Request.
            this.headers = headers == null ? new HashMap<String, String>() : headers;
            return this;
        }

        public Builder url(String url) throws MalformedURLException {
            // Parses at once, so a malformed string fails here with MalformedURLException rather
            // than at build().
            this.url = new URL(url);
            return this;
        }

        public Request build() {
            // url is the only required field; method and headers already have defaults, and body
            // may stay null.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
