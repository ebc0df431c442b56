/*
 * Turns one finished CDN download into a single analytics event. Every argument is converted to
 * text and stored in a flat map under a fixed snake_case key, then handed to SDKReport under the
 * CDN download event name. The class keeps no state, and the static method needs no instance.
 */
package com.kwai.common.internal.download;

import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.download.model.DownloadResourceType;
import com.kwai.common.internal.download.model.DownloadStatusType;
import com.kwai.common.internal.report.SDKReport;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the game's CDN resource downloads: one event allin_sdk_cdn_download per file, with
 * every field of the game's report. Registered with the other tasks; it needs no app event.
 */
public class CDNDownloadTask extends TaskDespatchManager.Task {

    public static void onCDNResourceDownloadReport(String fileId, String cdnResIdc, String url, String host,
                                                   DownloadStatusType downloadStatusType, String netType,
                                                   long elapsedTime, DownloadResourceType resType, long fileSize,
                                                   long startDownloadTs, long fileDownloadedSize, int fileTotalSize,
                                                   String ip, String errCode, String extraParams) {
        Map<String, String> params = new HashMap<>();
        // String.valueOf on a null String gives the text "null". Every key is therefore always
        // present, and a missing value is reported as "null" rather than left out.
        params.put("file_id", String.valueOf(fileId));
        params.put("cdn_res_idc", String.valueOf(cdnResIdc));
        params.put("url", String.valueOf(url));
        params.put("host", String.valueOf(host));
        // Enums are stored by constant name, since the shown enums do not override toString:
        // DownloadStatusType.FAIL becomes "FAIL", and a null status becomes "null".
        params.put("download_status", String.valueOf(downloadStatusType));
        params.put("net_type", String.valueOf(netType));
        // Numbers go in as plain decimal text with no unit conversion, so an elapsedTime of 1500
        // is sent as "1500".
        params.put("elapsed_time", String.valueOf(elapsedTime));
        params.put("res_type", String.valueOf(resType));
        params.put("file_size", String.valueOf(fileSize));
        params.put("start_download_ts", String.valueOf(startDownloadTs));
        params.put("file_downloaded_size", String.valueOf(fileDownloadedSize));
        params.put("file_total_size", String.valueOf(fileTotalSize));
        params.put("ip", String.valueOf(ip));
        params.put("err_code", String.valueOf(errCode));
        params.put("extra_params", String.valueOf(extraParams));
        SDKReport.report(SDKReport.ALLIN_SDK_CDN_DOWNLOAD, params);
    }
}
