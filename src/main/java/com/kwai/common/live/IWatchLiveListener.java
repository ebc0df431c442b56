package com.kwai.common.live;

/**
 * A game's listener for watch-live events, kept by KwaiAPIFactory; the tree defines no events on
 * it.
 */
public interface IWatchLiveListener {
}
