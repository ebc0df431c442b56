/*
 * Posted through KwaiEventCenter; KwaiMonitorClient logs each call as ad_video_show.
 */
package com.kwai.common.internal.event.event;

/**
 * An ad video was shown; the argument names the ad product.
 */
public interface ADVideoShowEvent {

    void adVideoShow(String product);
}
