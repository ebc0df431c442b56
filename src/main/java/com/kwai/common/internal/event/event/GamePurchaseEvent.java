/*
 * KwaiMonitorClient logs each call as game_consumption with the amount.
 */
package com.kwai.common.internal.event.event;

/**
 * The game reported a consumption of the given amount.
 */
public interface GamePurchaseEvent {

    void gameConsumption(double amount);
}
