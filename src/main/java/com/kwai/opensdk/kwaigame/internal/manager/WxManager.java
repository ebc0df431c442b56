/*
 * A singleton that holds the current WeChat app id and the handlers registered for the WeChat
 * callback activity's events. addIfAbsent on a copy-on-write list keeps each handler only once,
 * even when registrations race. The app id is volatile, so a value written on one thread is
 * visible to the others.
 */
package com.kwai.opensdk.kwaigame.internal.manager;

import com.kwai.opensdk.kwaigame.client.face.IWXHandler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the WeChat app id of the current flow and the handlers that want the WeChat callback
 * activity's events; a handler registered twice is kept once.
 */
public class WxManager {
    private static final WxManager INSTANCE = new WxManager();
    private final CopyOnWriteArrayList<IWXHandler> handlers = new CopyOnWriteArrayList<>();
    private volatile String appId;

    public static WxManager getManager() {
        return INSTANCE;
    }

    public void register(IWXHandler handler) {
        if (handler != null) {
            handlers.addIfAbsent(handler);
        }
    }

    public void unRegister(IWXHandler handler) {
        handlers.remove(handler);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
