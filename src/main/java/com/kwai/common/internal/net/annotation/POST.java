/*
 * Retained at run time like GET and built the same way, by joining the host's value and path. It
 * adds one switch that chooses how the body is encoded.
 */
package com.kwai.common.internal.net.annotation;

import com.kwai.common.internal.net.KwaiHttpHost;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a request interface method as a POST to {@code host.value() + path}. The {@link Param}
 * arguments form the body: url-encoded form fields, or one JSON object when {@link #json()} is
 * true.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface POST {
    KwaiHttpHost host();

    String path();

    /**
     * Defaults to false, so a method that omits it sends its Param arguments as url-encoded form
     * fields.
     */
    boolean json() default false;
}
