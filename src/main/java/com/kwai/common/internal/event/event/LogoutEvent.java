/*
 * Delivered through KwaiEventCenter to every registered handler that implements it.
 */
package com.kwai.common.internal.event.event;

/**
 * The account logged out; pages that belong to the account close.
 */
public interface LogoutEvent {

    void logout();
}
