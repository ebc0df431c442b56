/*
 * Installs the host's content providers before AllInApplication's own onCreate runs.
 */
package com.kwai.common;

import org.cocos2dx.javascript.HostServices;

/**
 * Robolectric starts this in place of the manifest's AllInApplication (its Test-prefixed name), so
 * that the host makes the manifest's content providers before the app's onCreate, as Android does.
 */
public class TestAllInApplication extends AllInApplication {

    @Override
    public void onCreate() {
        // This must precede super.onCreate, which can already use those providers.
        HostServices.installProviders(this);
        super.onCreate();
    }
}
