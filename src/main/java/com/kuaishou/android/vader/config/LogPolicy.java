/*
 * AbstractLogChannel reads it from each successful result, and only DEGRADE makes a channel act.
 */
package com.kuaishou.android.vader.config;

/**
 * How the log server asks a client to send: NORMAL as usual, DEGRADE to stop sending from memory
 * and only drain what is stored.
 */
public enum LogPolicy {
    NORMAL,
    DEGRADE
}
