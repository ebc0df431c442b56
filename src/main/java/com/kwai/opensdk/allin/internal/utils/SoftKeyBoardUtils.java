/*
 * Static helpers that show or hide the soft keyboard for one EditText of an activity. Both return
 * quietly when the activity or the field is null, or when the InputMethodManager service is
 * missing.
 */
package com.kwai.opensdk.allin.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for an input field of an SDK screen.
 */
public class SoftKeyBoardUtils {
    private SoftKeyBoardUtils() {
    }

    public static void showSoftKeyBoard(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        // The field is made focusable and given focus first, because showSoftInput acts on the
        // view that currently has focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyBoard(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes by the field's window token; flag 0 hides the keyboard whether it was
            // shown implicitly or on purpose.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
