/*
 * An image view whose width is measured under the same constraint as its height.
 */
package com.kwai.allin.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is passed for both dimensions, so an exact 100 px height yields an exact
        // 100 px width.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
