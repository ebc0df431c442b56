/*
 * KwaiMonitorClient passes the event name through and logs the data as JSON text, empty when null.
 */
package com.kwai.common.internal.event.event;

import org.json.JSONObject;

/**
 * An event for the ad-attribution trackers (order, af_event, facebook_event) with its data.
 */
public interface KwaiMonitorEvent {

    void monitorEvent(String event, JSONObject data);
}
