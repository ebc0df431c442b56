/*
 * Switchable features; the only constant is FEED_BACK.
 */
package com.kwai.common;

/**
 * Optional features a game can switch on through registerFeatures.
 */
public enum FeaturesListType {
    FEED_BACK
}
