/*
 * Resource kinds; the CDN report sends each constant's name.
 */
package com.kwai.common.internal.download.model;

/**
 * What kind of game resource was downloaded.
 */
public enum DownloadResourceType {
    IMAGE,
    AUDIO,
    VIDEO,
    SCRIPT,
    PACKAGE,
    OTHER
}
