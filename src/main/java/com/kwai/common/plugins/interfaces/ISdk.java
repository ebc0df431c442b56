/*
 * Channel SDK contract. It gives version and channel strings, starts in two steps (initSDK with
 * the Application, then onInit), exposes the needHostingAddictionByAllIn flag and handles exit.
 */
package com.kwai.common.plugins.interfaces;

import android.app.Application;

import com.kwai.common.AllInExitListener;

/**
 * The channel SDK: set up in Application.onCreate, started by init, asked on exit.
 */
public interface ISdk {

    String getVersion();

    String getChannel();

    void initSDK(Application application);

    void onInit();

    boolean needHostingAddictionByAllIn();

    /**
     * @return true when the channel shows its own exit; false lets the caller answer the listener.
     */
    boolean onExit(AllInExitListener allInExitListener);
}
