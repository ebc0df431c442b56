/*
 * Declares the POST on the game host that reports a finished festival task. It sends app_id and
 * task_token, and the answer parses into SFReportResultBean.
 */
package com.kwai.common.sf.reqeust;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.sf.bean.SFReportResultBean;

public interface SFReportRequest {
    /**
     * Reports that the festival-activity task named by taskToken was done in this app.
     */
    @POST(host = KwaiHttpHost.GAME, path = "/game/sf/task/report")
    KwaiHttp.KwaiHttpDescriber<SFReportResultBean> report(@Param("app_id") String appId, @Param("task_token") String taskToken);
}
