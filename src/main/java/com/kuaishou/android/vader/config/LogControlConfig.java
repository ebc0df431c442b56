/*
 * A missing rules field comes back as a new empty list, so callers need no null check, but adding
 * to that list changes nothing that is stored.
 */
package com.kuaishou.android.vader.config;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's log control rules, tried in order (Gson bean).
 */
@Keep
public class LogControlConfig {
    private List<ControlRule> rules;

    public List<ControlRule> getRules() {
        return rules == null ? new ArrayList<ControlRule>() : rules;
    }
}
