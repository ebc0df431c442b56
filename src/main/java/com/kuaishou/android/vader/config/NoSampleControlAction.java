/*
 * Fixes the ratio at 1.0, which is ControlAction's default, so nothing is dropped.
 */
package com.kuaishou.android.vader.config;

/**
 * The action for logs no rule matches: every log is kept.
 */
public class NoSampleControlAction extends ControlAction {
    public NoSampleControlAction() {
        super(1.0f);
    }
}
