package com.kwai.common.plugins.interfaces;

/**
 * Marker shared by the user plugin interfaces.
 */
public interface IPluginInterface {
}
