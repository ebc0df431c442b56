/*
 * A single-constant enum; ROLE is the only kind defined.
 */
package com.kwai.common.internal.report.model;

/**
 * Kind of the extra data a ReportModel carries.
 */
public enum ReportDataType {
    ROLE
}
