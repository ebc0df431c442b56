/*
 * Gives each receiver register and unRegister shortcuts to the singleton KwaiEventCenter, which
 * ignores a second register of the same object.
 */
package com.kwai.common.internal.event;

/**
 * Base of an event receiver: a subclass implements one or more event interfaces (LogoutEvent,
 * App2HomeEvent, ...) and, while registered, gets every event of those types posted through
 * KwaiEventCenter.
 */
public abstract class KwaiEventHandler {

    public void register() {
        KwaiEventCenter.getInstance().register(this);
    }

    public void unRegister() {
        KwaiEventCenter.getInstance().unRegister(this);
    }
}
