package com.kuaishou.android.vader.type;

/**
 * Comparison of a matching condition (the "op" of the server's JSON). noop always holds.
 */
public enum Operator {
    noop,
    eq,
    ne,
    gt,
    lt,
    contains
}
