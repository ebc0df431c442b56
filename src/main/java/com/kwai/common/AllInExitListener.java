/*
 * Callback through which the game receives the exit outcome code.
 */
package com.kwai.common;

/**
 * Told how exiting the game should go; 4001 means the game closes itself.
 */
public interface AllInExitListener {

    void onExit(int code);
}
