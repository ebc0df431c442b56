/*
 * Retained at run time, so the cookie name can be read by reflection from the method's parameter
 * annotations when the method is invoked.
 */
package com.kwai.common.internal.net.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the cookie an argument of a request interface method is sent as.
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Cookie {
    String value();
}
