package com.kwai.opensdk;

import com.kwai.opensdk.data.BaseDataBean;

/**
 * Single-method callback that receives a response's data as a BaseDataBean.
 */
public interface ISogameRespHandler {

    /**
     * @param base 返回的数据
     */
    void onResponse(BaseDataBean base);
}
