/*
 * On each draw, rebuilds one reused Path as a circle centred in the view, with a radius of half
 * the shorter side. It clips the canvas to that circle around the normal ImageView drawing, then
 * restores the canvas.
 */
package com.kwai.opensdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn clipped to the largest circle that fits it (user avatars in the account
 * choice list).
 */
public class CircleImageView extends ImageView {
    private final Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is zero; drawing unclipped here avoids a zero-radius clip that
        // would hide everything.
        if (width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        mClipPath.reset();
        // Example: a 100×60 view gives centre (50, 30) and radius 30, so the left and right ends
        // are cut off.
        mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        // restoreToCount removes the clip, so drawing that follows on this canvas is not clipped.
        canvas.restoreToCount(save);
    }
}
