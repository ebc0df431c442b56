/*
 * Contract of a dispatcher that is set up once by init and then asked, per command, whether it is
 * supported.
 */
package com.kwai.common.plugins.interfaces;

/**
 * A dispatcher over a plugin: set up once, asked which commands its plugin supports.
 */
public interface IPlugins {

    void init();

    boolean isSupport(String command);
}
