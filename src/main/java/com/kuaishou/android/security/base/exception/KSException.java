/*
 * Checked exception that carries an int code beside the message and optional cause; getCode
 * returns the constructor's value unchanged.
 */
package com.kuaishou.android.security.base.exception;

/**
 * A security plugin operation failed; the code tells which step.
 */
public class KSException extends Exception {
    private final int code;

    public KSException(int code, String message) {
        super(message);
        this.code = code;
    }

    public KSException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
