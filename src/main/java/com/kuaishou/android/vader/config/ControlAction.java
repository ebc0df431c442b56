/*
 * sampleRatio defaults to 1.0, so an action whose JSON leaves the ratio out keeps every log.
 */
package com.kuaishou.android.vader.config;

import android.support.annotation.Keep;

/**
 * What a control rule does to the logs it matches: keep the given share of them (Gson bean).
 */
@Keep
public class ControlAction {
    private float sampleRatio = 1.0f;

    public ControlAction() {
    }

    public ControlAction(float sampleRatio) {
        this.sampleRatio = sampleRatio;
    }

    public float getSampleRatio() {
        return sampleRatio;
    }
}
