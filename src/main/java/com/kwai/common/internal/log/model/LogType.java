/*
 * Event families for LogData; its builders use only CUSTOM and TASK.
 */
package com.kwai.common.internal.log.model;

/**
 * Event family of a LogData, which decides how a back end such as Kanas sends it.
 */
public enum LogType {
    CUSTOM,
    Element,
    LAUNCH,
    PAGE,
    TASK
}
