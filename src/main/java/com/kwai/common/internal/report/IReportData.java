/*
 * Lets any record type be logged through one text conversion, without the logging code knowing its
 * fields.
 */
package com.kwai.common.internal.report;

/**
 * One record handed to the log back ends through Flog.report; toJson gives the text form that the
 * local file log keeps while the back ends are not ready.
 */
public interface IReportData {

    String toJson();
}
