/*
 * Given a nano protobuf message, which must not be null, returns the ControlAction whose sampling
 * applies to it.
 */
package com.kuaishou.android.vader;

import android.support.annotation.NonNull;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.android.vader.config.ControlAction;

/**
 * Picks the control action (the sampling) that applies to a log.
 */
public interface ControlConfigMatcher {
    ControlAction match(@NonNull MessageNano message);
}
