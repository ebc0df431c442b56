/*
 * One-method callback handed the LiveInfo result of a live or watch-live request that returned
 * from the partner app.
 */
package com.kwai.opensdk.kwaigame.client.live;

import com.kwai.common.live.LiveInfo;

/**
 * Gets the live token result after the partner app returned a live or watch-live request.
 */
public interface ILiveHandler {

    void onLiveResponse(LiveInfo liveInfo);
}
