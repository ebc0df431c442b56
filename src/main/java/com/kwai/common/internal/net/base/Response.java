/*
 * A mutable holder. Code and message are fixed at construction, while body and throwable are
 * filled in afterwards through setters, so either may still be null.
 */
package com.kwai.common.internal.net.base;

/**
 * The answer of KwaiNetwork's client: status code and message, the body text (read for status 200
 * only) and the failure, if any.
 */
public class Response {
    private final int code;
    private final String message;
    private String body;
    private Throwable throwable;

    public Response(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        // Any 2xx code counts as success, e.g. 201 or 204; 304 does not.
        return code >= 200 && code < 300;
    }

    public String body() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        // The error part appears only when a throwable was set, and the body is never included.
        return "Response{code=" + code + ", message=" + message + (throwable == null ? "" : ", error=" + throwable) + "}";
    }
}
