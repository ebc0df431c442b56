/*
 * Null and blank checks for strings, plus a check that an activity can still show UI, so callers
 * can skip work on inputs that would fail.
 */
package com.kwai.common.utils;

import android.app.Activity;

/**
 * Null-and-empty checks shared by the SDK.
 */
public class NoneUtil {

    /**
     * True for a string with at least one non-blank character.
     */
    public static boolean isValidString(String value) {
        // Trimming first means "   " counts as invalid, while " a " is valid.
        return value != null && value.trim().length() > 0;
    }

    /**
     * True for an activity that can still show UI: not null, not finishing, not destroyed.
     */
    public static boolean isValidActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
