/*
 * Converts dp to pixels from the system resources, so no Context is needed.
 */
package com.kwai.common.utils;

import android.content.res.Resources;

/**
 * Screen unit helpers for views built in code.
 */
public class KwaiUtil {

    /**
     * Density-independent pixels to pixels at the screen's density, rounded.
     */
    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5
        // + 0.5 = 28.0, which gives 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }
}
