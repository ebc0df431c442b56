/*
 * Adds nothing: the inherited static calls are used through this name, and instances cannot be
 * made.
 */
package com.kwai.middleware.azeroth.utils;

/**
 * The log library's name for the SDK's reflection helpers: the same calls as
 * {@link com.kwai.common.utils.JavaCalls}.
 */
public final class JavaCalls extends com.kwai.common.utils.JavaCalls {
    private JavaCalls() {
    }
}
