/*
 * Draws a rotating arc over a translucent rounded square as a blocking loading indicator. Each
 * instance wraps itself at construction in its own FrameLayout, centered at 60dp square. show()
 * builds one and attaches that container to the activity through ViewManager on the UI thread, and
 * removeSelf() later detaches it on the UI thread. onDraw advances the arc angle and schedules its
 * own redraw every 30ms, so the animation lasts as long as the view stays attached. Taps on the
 * container close it only if cancelling was enabled or more than 20 seconds have passed since
 * construction.
 */
package com.kwai.opensdk.kwaigame.internal.common.view;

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

import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.view.ViewManager;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;

public class LoadingView extends View {
    /**
     * Defaults for the arc and background colours; the three-argument int constructor replaces
     * both.
     */
    private int COLOR_CIRCLE = Color.WHITE;
    private int COLOR_BACKGROUND = Color.parseColor("#88000000");

    /**
     * Set at the end of initAttrs, so the 20-second dismiss threshold counts from construction,
     * not from attachment.
     */
    private long showTime;
    private Paint mPaint;
    private Paint mBackPaint;
    private RectF mRectF;
    private float mArcWidth;
    private int mWidth;
    private int mHeight;
    /**
     * Start angle of the arc in degrees, advanced by 10 each frame and reset after passing 720.
     */
    private float maxAngle = 0;
    private RectF mCircleRectF;
    private FrameLayout frameLayout;
    private boolean canceledOnTouchOutside;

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
     * Requires frameLayout from initAttrs; show() calls this on the UI thread, and a null activity
     * attaches nothing.
     */
    private void addToViewGroup(Activity activity){
        if(activity != null) {
            frameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 超过20秒后允许点击关闭
                    if (canceledOnTouchOutside || (System.currentTimeMillis() - showTime) > 20000L) {
                        removeSelf();
                    }
                }
            });

            ViewManager.getInstance().attachActivity(activity, frameLayout);
        }

    }

    private int dip2px(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 3dp at density 2.75 gives 8.25 + 0.5, truncated to 8.
        return (int) (dip * scale + 0.5F);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        mArcWidth = dip2px(context, 3);//边缘的宽度
        mPaint = new Paint();
        mBackPaint = new Paint();
        mBackPaint.setColor(COLOR_BACKGROUND);
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mArcWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);


        frameLayout = new FrameLayout(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dip2px(context, 60), DensityUtil.dip2px(context, 60));
        params.gravity = Gravity.CENTER;
        // The view lives inside its own container from construction on, so show() and removeSelf()
        // move the container, not the view.
        frameLayout.addView(this, params);

        showTime = System.currentTimeMillis();
    }

    /**
     * Built on the calling thread but attached on the UI thread; the returned view may not be on
     * screen yet. With a null activity nothing is built and null is returned.
     */
    public static LoadingView show(final Activity activity, final boolean canCanceledOnTouchOutside) {
        if (activity == null) {
            return null;
        }
        final LoadingView view = new LoadingView(activity);
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                view.setCanceledOnTouchOutside(canCanceledOnTouchOutside);
                view.addToViewGroup(activity);
            }
        });

        return view;
    }

    /**
     * The second argument becomes the arc colour and the third the background colour.
     */
    public LoadingView(Context context, int max, int progress) {
        super(context);
        this.COLOR_CIRCLE = max;
        this.COLOR_BACKGROUND = progress;
        initAttrs(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mRectF and mCircleRectF are only created in onSizeChanged, so drawing relies on a size
        // having been assigned first.
        canvas.drawRoundRect(mRectF, 10, 10, mBackPaint);
        //旋转画布
        canvas.save();
        // The canvas turns by only maxAngle/360 degrees, at most about 2; the sweep of 360 -
        // maxAngle goes negative once maxAngle passes 360, e.g. 450 gives a sweep of -90.
        canvas.rotate(maxAngle / 360f, mWidth / 2, mHeight / 2);
        canvas.drawArc(mCircleRectF, maxAngle, 360f - maxAngle, false, mPaint);
        canvas.restore();
        // The check runs before the increment: 720 becomes 730 and is drawn once, then the next
        // frame resets it to 0 and starts at 10.
        if (maxAngle > 720) {
            maxAngle = 0;
        }
        // The delayed invalidate at the end of each draw keeps the animation running with no
        // separate timer.
        maxAngle += 10;
        //每30ms更新一次
        postInvalidateDelayed(30);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = getWidth();
        mHeight = getHeight();
        mRectF = new RectF(0, 0, mWidth, mHeight);
        // Insets the arc by four stroke widths on each side, leaving a margin inside the
        // background square.
        mCircleRectF = new RectF(4f * mArcWidth, 4f * mArcWidth, mWidth - 4f * mArcWidth, mHeight - 4f * mArcWidth);
        // The colour is applied here rather than in initAttrs, after the constructor has set
        // COLOR_CIRCLE.
        mPaint.setColor(COLOR_CIRCLE);
    }

    public void removeSelf(){
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Detaches through ViewManager with a null activity and hides the container;
                // because this is posted to the UI thread, it runs after any pending attach from
                // show().
                frameLayout.removeView(LoadingView.this);
                ViewManager.getInstance().detachedActivity(null, frameLayout);
                frameLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Read on each tap, so changing it after show() takes effect on the next click.
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }
}
