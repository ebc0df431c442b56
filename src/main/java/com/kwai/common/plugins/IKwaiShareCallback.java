package com.kwai.common.plugins;

/**
 * Marker for the share listeners the game hands to the share plugin (IKwaiShare).
 */
public interface IKwaiShareCallback {
}
