package com.kuaishou.dfp.core;

/**
 * The name the cloud id classes log through; the same log as Logger2 (its static methods are
 * inherited).
 */
public class Logger extends Logger2 {
    private Logger() {
    }
}
