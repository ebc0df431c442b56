/*
 * Implemented by callers; ListenerHub calls onReady synchronously inside addListener and logs
 * anything it throws.
 */
package com.kuaishou.dfp.startup;

/**
 * Called once the module's start-up is ready for work that needs init done.
 */
public interface ReadyCallback {
    void onReady();
}
