package com.kwai.common.live;

/**
 * A game's listener for live (anchor) events, kept by KwaiAPIFactory; the tree defines no events
 * on it.
 */
public interface ILiveListener {
}
