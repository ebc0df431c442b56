/*
 * Describes one condition as an operator, a path list of strings and a value. Each getter swaps a
 * missing field for Operator.noop, a new empty list or an empty string.
 */
package com.kuaishou.android.vader.config;

import android.support.annotation.Keep;

import com.kuaishou.android.vader.type.Operator;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MatchingCondition {

    private Operator op;

    private List<String> path;

    private String value;

    public Operator getOperator() {
        return op == null ? Operator.noop : op;
    }

    public List<String> getPath() {
        return path == null ? new ArrayList<>() : path;
    }

    public String getValue() {
        return value == null ? "" : value;
    }
}
