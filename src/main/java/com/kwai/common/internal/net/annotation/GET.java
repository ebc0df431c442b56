/*
 * Retained at run time and read by reflection. The URL is a plain concatenation of the host's
 * value and path, so path must carry any separator the host value lacks.
 */
package com.kwai.common.internal.net.annotation;

import com.kwai.common.internal.net.KwaiHttpHost;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a request interface method as a GET to {@code host.value() + path}; the {@link Param}
 * arguments go into the query string.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GET {
    KwaiHttpHost host();

    String path();
}
