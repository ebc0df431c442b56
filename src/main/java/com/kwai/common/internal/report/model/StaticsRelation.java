/*
 * Two flows are defined, login and pay, each with its own trace id.
 */
package com.kwai.common.internal.report.model;

/**
 * Which flow a statistics event belongs to; the platform layer adds that flow's trace id before
 * reporting it.
 */
public enum StaticsRelation {
    RELATION_LOGIN,
    RELATION_PAY
}
