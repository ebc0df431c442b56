/*
 * Int constants checked at compile time on annotated parameters; SOURCE retention drops the
 * annotation from the compiled classes.
 */
package com.kwai.middleware.azeroth.logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Exception kinds, the same numbers as the stat log's exception type.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ExceptionType {
    int UNKNOWN = 0;
    int CRASH = 1;
    int EXCEPTION = 2;
}
