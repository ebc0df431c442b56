/*
 * Checked exception that wraps an HTTP failure together with the okhttp3 Request that failed.
 */
package com.kwai.kanas.network;

import okhttp3.Request;

/**
 * A failure of an HTTP call that keeps the request that failed, so its cost can be logged.
 */
public class RequestException extends Exception {
    public final Request request;

    public RequestException(Request request, Throwable cause) {
        // The cause is passed to Exception, so getCause() returns the underlying failure.
        super(cause);
        this.request = request;
    }
}
