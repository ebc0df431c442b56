package com.kwai.allin.ad;

/**
 * Listener of a load or show made by position, scene or type: it gets every callback of a reward
 * video, which also covers the other ad types.
 */
public abstract class OnADSceneListener extends OnADRewardListener {
}
