/*
 * Holds a rule made of an action plus matching conditions, with getters that replace a missing
 * field with a NoSampleControlAction or a new empty list instead of returning null.
 */
package com.kuaishou.android.vader.config;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ControlRule {

    private ControlAction action;

    private List<MatchingCondition> matchingConditions;

    public ControlAction getAction() {
        return action == null ? new NoSampleControlAction() : action;
    }

    public List<MatchingCondition> getConditions() {
        return matchingConditions == null ? new ArrayList<>() : matchingConditions;
    }
}
