/*
 * Download outcomes; the CDN report sends the constant name, such as "CANCEL".
 */
package com.kwai.common.internal.download.model;

/**
 * How a resource download ended.
 */
public enum DownloadStatusType {
    SUCCESS,
    FAIL,
    CANCEL
}
