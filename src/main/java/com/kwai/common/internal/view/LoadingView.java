/*
 * Draws a spinning arc on a translucent rounded square and shows it as a 60dp box centred in a
 * FrameLayout that ViewManager attaches to an activity. Every constructor runs initAttrs, which
 * builds the paints and places the view inside its own frameLayout. show attaches that frameLayout
 * on the UI thread, and removeSelf detaches it there. onDraw advances the angle and schedules its
 * own next redraw.
 */
package com.kwai.common.internal.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.view.ViewManager;

public class LoadingView extends View {
    private int COLOR_CIRCLE = Color.WHITE;
    private int COLOR_BACKGROUND = Color.parseColor("#88000000");
    private Paint mPaint;
    private Paint mBackPaint;
    private int mWidth;
    private int mHeight;
    private float mArcWidth;
    private RectF mRectF;
    private RectF mCircleRectF;
    private FrameLayout frameLayout;
    private boolean canceledOnTouchOutside;
    /**
     * Set at construction in initAttrs, not when the view is attached; the 20-second tap rule
     * counts from it.
     */
    private long showTime;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * This constructor sets the given colours, then runs initAttrs to set up the paints and
     * frameLayout.
     */
    public LoadingView(Context context, int circleColor, int backgroundColor) {
        super(context);
        COLOR_CIRCLE = circleColor;
        COLOR_BACKGROUND = backgroundColor;
        initAttrs(context, null);
    }

    /**
     * Rounds half up: 3dp at density 1.5 gives 4.5 + 0.5 = 5px, and at density 2.0 gives 6.5,
     * truncated to 6px.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // The stroke width also sets the arc's inset, since onSizeChanged keeps the circle four
        // stroke widths from each edge.
        mArcWidth = dip2px(context, 3);

        mPaint = new Paint();
        mBackPaint = new Paint();
        mBackPaint.setColor(COLOR_BACKGROUND);

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mArcWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DataUtil.dip2px(context, 60), DataUtil.dip2px(context, 60));
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(this, layoutParams);

        showTime = System.currentTimeMillis();
    }


    /**
     * The listener covers the whole frameLayout around the 60dp box and consumes taps there. A tap
     * removes the view if canceledOnTouchOutside is set or more than 20 s have passed since
     * showTime. For a view that is not cancelable, a tap at 15 s does nothing and a tap at 21 s
     * removes it.
     */
    private void addToViewGroup(Activity activity) {
        if (activity != null) {
            frameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // allow dismissal by tap after 20 seconds even when not cancelable
                    if (canceledOnTouchOutside || (System.currentTimeMillis() - showTime) > 20000) {
                        removeSelf();
                    }
                }
            });
            ViewManager.getInstance().attachActivity(activity, frameLayout);
        }
    }

    /**
     * Safe to call from any thread: the instance is created on the caller's thread and attached on
     * the UI thread. With a null activity nothing is created or attached and null is returned.
     */
    public static LoadingView show(final Activity activity, final boolean canCanceledOnTouchOutside) {
        if (activity == null) {
            return null;
        }
        final LoadingView view = new LoadingView(activity);
        ThreadUtil.executeUI(new Runnable(){
            @Override
            public void run() {
                view.setCanceledOnTouchOutside(canCanceledOnTouchOutside);
                view.addToViewGroup(activity);
            }
        });
        return view;
    }

    private float maxAngle = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mRectF, 10, 10, mBackPaint);
        canvas.save();
        // The rotation is maxAngle/360 degrees, about 2 degrees at most, so the motion comes
        // mainly from the arc's changing start and sweep.
        canvas.rotate(maxAngle /360, mWidth /2, mHeight /2);
        canvas.drawArc(mCircleRectF, maxAngle, 360 - maxAngle, false, mPaint);
        canvas.restore();
        // Angles 0, 10, … 730 are drawn; the reset happens on the frame after 730, and with the
        // following += 10 the next cycle starts at 10.
        if (maxAngle > 720) {
            maxAngle = 0;
        }
        maxAngle += 10;
        // Each draw posts the next one 30 ms later, so the spinner keeps animating without a
        // separate timer.
        postInvalidateDelayed(30);
    }

    /**
     * Builds the rects that onDraw uses. At density 2.0, a 120px box with a 6px stroke gets a
     * circle rect from 24 to 96.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = getWidth();
        mHeight = getHeight();
        mRectF = new RectF(0, 0, mWidth, mHeight);
        mCircleRectF = new RectF(mArcWidth * 4, mArcWidth * 4, mWidth - mArcWidth * 4, mHeight - mArcWidth * 4);
        mPaint.setColor(COLOR_CIRCLE);
    }

    /**
     * Posted to the UI thread like show, so callers on other threads can use it; it takes the
     * spinner out of the wrapper, detaches the wrapper and hides it.
     */
    public void removeSelf() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                frameLayout.removeView(LoadingView.this);
                ViewManager.getInstance().detachedActivity(null, frameLayout);
                frameLayout.setVisibility(View.GONE);
            }
        });
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }
}
