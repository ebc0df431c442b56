/*
 * Inflates a close-target layout and reports whether a screen point falls on its close icon. After
 * every layout, the icon's top-left screen position is cached in location. Callers pass screen
 * coordinates to floatViewLocation, which switches the icon and tip colour between a pressed and a
 * normal look. They can also pass them to isInFloatViewLocation for a plain hit test.
 */
package com.kwai.opensdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.allin.ad.view.ResourceManager;

public class HideFloatView extends RelativeLayout {
    ImageView closeIv;
    TextView tipTv;
    /**
     * Screen x and y of closeIv; stays 0,0 until the first layout.
     */
    int[] location = new int[2];

    public HideFloatView(Context context) {
        super(context);
        init(context);
    }

    public HideFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HideFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int layoutId = ResourceManager.findLayoutByName(context, "view_kwai_float");
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(layoutId, this, true);
        closeIv = (ImageView) ResourceManager.findViewByName(context, this, "close_iv");
        tipTv = (TextView) ResourceManager.findViewByName(context, this, "tip_tv");

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Refreshed on each layout so the hit box follows the icon when the view moves.
                closeIv.getLocationOnScreen(location);
            }
        });
    }

    public void floatViewLocation(float x, float y) {
        // Edges are inclusive: with the icon at 500,1200 and 100 px wide and high, x 600 hits and
        // x 601 misses.
        if (x >= location[0] && x <= location[0] + closeIv.getWidth()
                && y >= location[1] && y <= location[1] + closeIv.getHeight()) {
            closeIv.setImageResource(ResourceManager.findDrawableByName(getContext(), "skd_trash_press"));
            tipTv.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        } else {
            closeIv.setImageResource(ResourceManager.findDrawableByName(getContext(), "skd_trash"));
            tipTv.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    public boolean isInFloatViewLocation(float x, float y) {
        return x >= location[0] && x <= location[0] + closeIv.getWidth()
                && y >= location[1] && y <= location[1] + closeIv.getHeight();
    }
}
