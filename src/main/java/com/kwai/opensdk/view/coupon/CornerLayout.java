/*
 * A FrameLayout that draws its children into an offscreen layer and then erases each corner from
 * that layer, giving rounded or notched corners. dispatchDraw opens the layer and lets the
 * children paint. It then runs the four corner routines with roundPaint, whose DST_OUT mode
 * removes pixels already drawn wherever a corner shape falls, and finally restores the layer onto
 * the canvas. For each corner, a positive radius trims the area outside a quarter arc, a negative
 * radius cuts a quarter circle centred on the corner, and zero leaves the corner as it is.
 */
package com.kwai.opensdk.view.coupon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CornerLayout extends FrameLayout {
    /**
     * The sign of each radius picks the corner style and zero draws nothing; only this one is held
     * as an int, the other three as floats.
     */
    private int topLeftRadius;
    private float bottomLeftRadius;
    private float topRightRadius;
    private float bottomRightRadius;
    /**
     * Under DST_OUT only the source alpha matters, so opaque white removes covered pixels
     * completely whatever the colour.
     */
    private Paint roundPaint = new Paint();
    /**
     * Layer paint with no transfer mode, so the finished layer is composited normally when
     * restored.
     */
    private Paint imagePaint;

    public CornerLayout(Context context){
        this(context,null);
    }


    public CornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        roundPaint.setColor(Color.WHITE);
        roundPaint.setAntiAlias(true);
        roundPaint.setStyle(Paint.Style.FILL);
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        imagePaint = new Paint();
        imagePaint.setXfermode(null);
    }
    private void drawTopLeft(Canvas canvas){
        if (topLeftRadius > 0){
            Path path = new Path();
            path.moveTo(0,topLeftRadius);
            path.lineTo(0,0);
            path.lineTo(topLeftRadius,0);
            // Example with radius 10: the path runs from (0,10) up to (0,0) and across to (10,0),
            // then follows the arc of the 20x20 box from -90 degrees back to 180 degrees, ending
            // at (0,10); closing it encloses only the sliver outside the arc.
            path.arcTo(new RectF(0, 0,topLeftRadius*2,topLeftRadius*2),-90,-90);
            path.close();
            canvas.drawPath(path,roundPaint);
        }else if (topLeftRadius < 0){
            Path path = new Path();
            // Example with -12: a circle of radius 12 centred at the top-left point is cleared,
            // and its quarter inside the view becomes a concave notch.
            path.addCircle(0,0,Math.abs(topLeftRadius), Path.Direction.CW);
            path.close();
            canvas.drawPath(path,roundPaint);
        }
    }
    private void drawBottomLeft(Canvas canvas){
        int height = getHeight();
        if (bottomLeftRadius > 0){
            Path path = new Path();
            path.moveTo(0, height - bottomLeftRadius);
            path.lineTo(0,height);
            path.lineTo(bottomLeftRadius,height);
            // The arc starts at 90 degrees, the bottom point (r, height), and sweeps +90 to 180
            // degrees, the left point (0, height - r).
            path.arcTo(new RectF(0,height-bottomLeftRadius*2,bottomLeftRadius*2,height),90,90);
            path.close();
            canvas.drawPath(path,roundPaint);
        }else if (bottomLeftRadius < 0){
            Path path = new Path();
            path.addCircle(0,height,Math.abs(bottomLeftRadius), Path.Direction.CW);
            path.close();
            canvas.drawPath(path,roundPaint);
        }
    }
    private void drawTopRight(Canvas canvas){
        int width = getWidth();
        if (topRightRadius > 0){
            Path path = new Path();
            path.moveTo(width - topRightRadius,0);
            path.lineTo(width,0);
            path.lineTo(width,topRightRadius);
            // The arc starts at 0 degrees, the point (width, r), and sweeps -90 to the top point
            // (width - r, 0).
            path.arcTo(new RectF(width-topRightRadius*2,0,width,topRightRadius*2),0,-90);
            path.close();
            canvas.drawPath(path,roundPaint);
        }else if (topRightRadius < 0){
            Path path = new Path();
            path.addCircle(width,0,Math.abs(topRightRadius), Path.Direction.CW);
            path.close();
            canvas.drawPath(path,roundPaint);
        }
    }
    private void drawBottomRight(Canvas canvas){
        int width = getWidth();
        int height = getHeight();
        if (bottomRightRadius > 0){
            Path path = new Path();
            path.moveTo(width - bottomRightRadius,height);
            path.lineTo(width,height);
            path.lineTo(width,height - bottomRightRadius);
            // The arc starts at 0 degrees, the point (width, height - r), and sweeps +90 to the
            // bottom point (width - r, height).
            path.arcTo(new RectF(width - bottomRightRadius*2,height-bottomRightRadius*2,width,height),0,90);
            path.close();
            canvas.drawPath(path,roundPaint);
        }else if (bottomRightRadius < 0){
            Path path = new Path();
            path.addCircle(width,height,Math.abs(bottomRightRadius), Path.Direction.CW);
            path.close();
            canvas.drawPath(path,roundPaint);
        }
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The layer keeps DST_OUT confined to the children's pixels; erasing straight on the
        // canvas would also remove content drawn beneath this view.
        canvas.saveLayer(new RectF(0,0,canvas.getWidth(),canvas.getHeight()),imagePaint,Canvas.ALL_SAVE_FLAG);
        // Children must be drawn first, because DST_OUT can only remove pixels already in the
        // layer.
        super.dispatchDraw(canvas);
        drawTopLeft(canvas);
        drawBottomLeft(canvas);
        drawTopRight(canvas);
        drawBottomRight(canvas);
        canvas.restore();
    }

    /**
     * Only stores the values; the shapes change on the next dispatchDraw.
     */
    public void setRadius(int topLeft, int bottomLeft, int topRight, int bottomRight){
        topLeftRadius = topLeft;
        bottomLeftRadius = bottomLeft;
        topRightRadius = topRight;
        bottomRightRadius = bottomRight;
    }
}
