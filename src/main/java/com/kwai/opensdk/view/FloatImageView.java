/*
 * An ImageView that records its laid-out width and keeps a red-icon flag. showRedIcon sets the
 * flag, decodes the red icon bitmap and creates a Paint only on first use, then invalidates.
 * hideRedIcon clears the flag and invalidates.
 */
package com.kwai.opensdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;

public class FloatImageView extends ImageView {

    /**
     * Two dp converted to pixels once at class load, using KwaiAPIFactory's context, which must be
     * available by then.
     */
    private static final int RED_ICON_PADDING = DensityUtil.dip2px(KwaiAPIFactory.getContext(), 2);

    private int width;
    /**
     * Holds the first non-zero layout width; for example, layouts of 0 and then 120 leave it at
     * 120, while later layouts update only width.
     */
    private int firstInitWidth;
    private boolean showRedIcon = false;

    private Bitmap bitmap = null;
    private Paint paint = null;
    private Matrix normalMatrix = new Matrix();


    public FloatImageView(Context context) {
        super(context);
    }

    public FloatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hideRedIcon() {
        showRedIcon = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.width = right - left;
        if (firstInitWidth == 0) {
            firstInitWidth = this.width;
        }
    }

    public void showRedIcon() {
        showRedIcon = true;
        // The bitmap and Paint are kept after hideRedIcon, so repeated showRedIcon calls decode
        // the resource only once.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    ResourceManager.findDrawableByName(getContext(), "kwai_sdk_person_red"));
        }
        if (paint == null) {
            paint = new Paint();
        }
        invalidate();
    }
}
