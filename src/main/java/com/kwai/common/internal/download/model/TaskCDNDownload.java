/*
 * A plain mutable record of one CDN download, filled through setters and read through getters. It
 * does no validation and derives no field from another. downloadedSize, expectedSize and fileSize
 * are separate values, so a caller wanting progress computes it itself; for example, 512 of 1024
 * expected bytes is half.
 */
package com.kwai.common.internal.download.model;

/**
 * One CDN download as the downloader records it, for the download report (sizes in bytes, cost in
 * milliseconds).
 */
public class TaskCDNDownload {

    /**
     * Stays null until setDownloadId is called; nothing in this class generates an id.
     */
    private String downloadId;
    private String url;
    private String host;
    private String ip;
    /**
     * Reference fields start as null. The long and int fields start at 0 by Java default, so a
     * record that never had setTotalCost called reads as 0 ms, and a retryCnt never set reads as
     * 0.
     */
    private DownloadStatusType downloadStatus;
    private String erroMsg;
    private long totalCost;
    private DownloadResourceType downloadResourceType;
    private long downloadedSize;
    private long expectedSize;
    private long fileSize;
    private int retryCnt;
    private String xKsCache;

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public DownloadStatusType getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatusType downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getErroMsg() {
        return erroMsg;
    }

    public void setErroMsg(String erroMsg) {
        this.erroMsg = erroMsg;
    }

    public long getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(long totalCost) {
        this.totalCost = totalCost;
    }

    public DownloadResourceType getDownloadResourceType() {
        return downloadResourceType;
    }

    public void setDownloadResourceType(DownloadResourceType downloadResourceType) {
        this.downloadResourceType = downloadResourceType;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getExpectedSize() {
        return expectedSize;
    }

    public void setExpectedSize(long expectedSize) {
        this.expectedSize = expectedSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getRetryCnt() {
        return retryCnt;
    }

    public void setRetryCnt(int retryCnt) {
        this.retryCnt = retryCnt;
    }

    public String getxKsCache() {
        return xKsCache;
    }

    public void setXKsCache(String xKsCache) {
        this.xKsCache = xKsCache;
    }
}
