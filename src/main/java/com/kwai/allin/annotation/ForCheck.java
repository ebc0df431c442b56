/*
 * The annotation stays in class files but cannot be read by reflection at run time, because its
 * retention is CLASS. Every member defaults to empty.
 */
package com.kwai.allin.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes the integration-check record a method writes (the same fields as its Check.write
 * JSON): the step reached, the steps expected to follow, and the feature and module it belongs to.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ForCheck {

    /**
     * The step this method marks.
     */
    String current() default "";

    /**
     * The steps that show the feature succeeded.
     */
    String[] expect() default {};

    /**
     * Empty by default, like the other members, so a method may give only the fields it needs.
     */
    String function() default "";

    String model() default "";

    /**
     * The steps that should come right after this one.
     */
    String[] next() default {};
}
