/*
 * Shows a modal spinner over an activity. The view sits centred in a wrapper that covers the
 * activity's decor view, so it blocks taps on the content below. onDraw redraws itself every 30 ms
 * with a shifting arc. A tap on the wrapper removes everything through removeSelf, subject to the
 * cancel flag or a 20 s timeout.
 */
package com.kwai.allin.ad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.allin.ad.base.ThreadUtil;
import com.kwai.allin.ad.base.ViewUtil;

public class LoadingView extends View {

    private int COLOR_CIRCLE = 0xFFFFFFFF; //环形默认颜色
    private int COLOR_BACKGROUND = Color.parseColor("#88000000"); //矩形背景默认颜色
    private int mWidth;
    private int mHeight;
    private float mArcWidth;
    private Paint mPaint;
    private Paint mBackPaint;
    private RectF mCircleRectF;
    private RectF mRectF;
    private float maxAngle = 0;
    private FrameLayout frameLayout;
    private long showTime;
    private boolean canceledOnTouchOutside;

    /**
     * Every constructor runs this. It reads the background colour here but applies the arc colour
     * only in onSizeChanged, so custom colours must be assigned before the call.
     */
    private void initAttrs(Context context, AttributeSet attrs) {

        mArcWidth = dip2px(context, 3);
        mPaint = new Paint();
        mBackPaint = new Paint();
        mBackPaint.setColor(COLOR_BACKGROUND);


        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mArcWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        frameLayout = new FrameLayout(context);
        // The spinner is fixed at 60 dp square, centred in a wrapper that is later stretched over
        // the whole parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewUtil.dip2px(context, 60), ViewUtil.dip2px(context, 60));
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(this, layoutParams);
        showTime = System.currentTimeMillis();
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This constructor sets the given colours, then runs initAttrs to set up the paints, the
     * wrapper and the show time.
     */
    public LoadingView(Context context, int circleColor, int backgroundColor) {
        super(context);
        this.COLOR_CIRCLE = circleColor;
        this.COLOR_BACKGROUND = backgroundColor;
        initAttrs(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }


    /**
     * 添加 loading view 到 viewgroup
     */
    private void addToViewGroup(ViewGroup viewGroup) {
        if (viewGroup != null) {
            frameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the wrapper dismisses it when touch-outside cancel is on, or once
                    // 20,000 ms have passed since construction; for example, a tap after 25 s
                    // removes it regardless of the flag.
                    if (canceledOnTouchOutside || (System.currentTimeMillis() - showTime) > 20 * 1000) {
                        removeSelf();
                    }
                }
            });
            viewGroup.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * dip 2 px
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The result is rounded to the nearest pixel: at density 2.75, 3 dp gives 8.25 + 0.5 =
        // 8.75, which the cast turns into 8.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 显示 view
     *
     * @param canCanceledOnTouchOutside 是否可以点击 View 外部区域消失
     */
    public static LoadingView show(final Activity activity, final boolean canCanceledOnTouchOutside) {
        // The view is built on the calling thread. Setting the flag and attaching to the decor
        // view go through ThreadUtil.executeUI, and the view is returned immediately.
        final LoadingView loadingView = new LoadingView(activity);
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                loadingView.setCanceledOnTouchOutside(canCanceledOnTouchOutside);
                loadingView.addToViewGroup((ViewGroup) activity.getWindow().getDecorView());
            }
        });
        return loadingView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mRectF, 10, 10, mBackPaint);
        canvas.save();
        // The canvas tilts by only maxAngle/360 degrees, for example 0.25° at maxAngle 90. The arc
        // starts at maxAngle and sweeps 360 - maxAngle, which is 270° in that case.
        canvas.rotate(maxAngle / 360f, mWidth / 2, mHeight / 2);
        canvas.drawArc(mCircleRectF, maxAngle, 360 - maxAngle, false, mPaint);
        canvas.restore();
        // Trace: a frame drawn at 720 leaves 730; the next frame draws at 730, resets to 0 and
        // adds 10, so the cycle restarts at 10.
        if (maxAngle > 720) {
            maxAngle = 0;
        }

        maxAngle += 10;

        // This schedules the next frame about 30 ms later and keeps the animation looping.
        postInvalidateDelayed(30);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = getWidth();
        mHeight = getHeight();

        // onDraw needs these rectangles to exist. The arc box is inset by four stroke widths,
        // which is 12 dp per side for a 3 dp stroke, leaving 36 dp inside a 60 dp view.
        mRectF = new RectF(0, 0, mWidth, mHeight);
        mCircleRectF = new RectF(
                mArcWidth * 4,
                mArcWidth * 4,
                mWidth - mArcWidth * 4,
                mHeight - mArcWidth * 4);

        mPaint.setColor(COLOR_CIRCLE);

    }

    /**
     * 从父布局中移除 loading view
     */
    public void removeSelf() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Detaches the spinner first, then the wrapper from its parent; a wrapper without
                // a parent is only hidden.
                frameLayout.removeView(LoadingView.this);
                if (frameLayout.getParent() != null) {
                    ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
                } else {
                    Log.d("LoadView", "getParent is null ");
                    frameLayout.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * 是否可以点击 View 外部区域消失
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }
}
