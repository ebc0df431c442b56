package com.kwai.opensdk.allin.client.listener;

/**
 * 云游模式下的接口
 */
public interface AllInCloudRunModeListener {
    
    /**
     * 进入云游运行模式
     */
    void cloudRunModeOn();
    
    /**
     * 云游版本激励视频Id
     */
    String getCloudRunModeAdUnitId();
    
}
