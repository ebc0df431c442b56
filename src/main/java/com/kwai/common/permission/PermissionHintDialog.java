/*
 * Builds a title-less dialog whose whole content is one padded TextView. It then moves the window
 * to the top edge, stretches it to full width, makes the window background transparent and turns
 * off the dim, so the strip sits over the app without darkening it. Callers set the text through
 * the chainable setDescText and then show the dialog.
 */
package com.kwai.common.permission;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kwai.common.utils.KwaiUtil;

/**
 * A strip at the top of the screen that tells the user why the permissions being asked for are
 * needed, shown while the system permission dialog is open.
 */
public class PermissionHintDialog extends Dialog {
    private final TextView descTv;

    public PermissionHintDialog(Activity activity) {
        super(activity);
        // Must run before setContentView, because Android refuses a window feature requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        descTv = new TextView(activity);
        descTv.setTextColor(Color.BLACK);
        descTv.setBackgroundColor(Color.WHITE);
        int padding = KwaiUtil.dp2px(12);
        descTv.setPadding(padding, padding, padding, padding);
        setContentView(descTv);
        Window window = getWindow();
        // When getWindow gives null, the dialog keeps the default window placement and dim.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.TOP);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Returns this so the text can be set and the dialog shown in one chained expression.
     */
    public PermissionHintDialog setDescText(String text) {
        descTv.setText(text);
        return this;
    }
}
