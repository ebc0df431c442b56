/*
 * Receives the outcome of preloading an ad for a channel, ad type and slot; a success also carries
 * its handler.
 */
package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADHandler;

/**
 * Told of each preload result.
 */
public interface IPreloadListener {

    void onLoadFail(String channel, int adType, String slotId);

    void onLoadSuccess(String channel, int adType, String slotId, ADHandler handler);
}
