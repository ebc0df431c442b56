/*
 * Floating widget view that inflates a layout resource into itself, then looks up its image,
 * coupon text and red-dot children by resource name. The constructor runs initView, which caches
 * those children and their LayoutParams objects. setFloatState then edits those same cached
 * objects in place to dock the widget on the left or right edge and mirror the text and dot around
 * the image. The coupon text and red dot are shown or hidden independently of the docking state.
 */
package com.kwai.opensdk.view;

import static com.kwai.allin.ad.view.ResourceManager.findDrawableByName;
import static com.kwai.allin.ad.view.ResourceManager.findIdByName;
import static com.kwai.allin.ad.view.ResourceManager.findLayoutByName;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.utils.KwaiUtil;

public class FloatLayout extends FrameLayout {
    private FloatImageView floatImageView;
    private ViewGroup rootLayout;
    /**
     * Params of the root child as first fetched; setFloatState changes its gravity directly on
     * this object.
     */
    private ViewGroup.LayoutParams layoutParams;
    private TextView couponInfoTV;
    private ViewGroup.LayoutParams couponInfoTVLayoutParams;
    private int couponTVMargin;
    private int redMargin;
    private View redView;
    private ViewGroup.LayoutParams redViewLayoutParams;

    public FloatLayout(Context context) {
        this(context, null);
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, findLayoutByName(context, "kwai_float_view_layout"), this);
        // 8dp gap between the image and the coupon text; redMargin is negative so the dot is
        // pulled 3dp back over the image it sits beside.
        couponTVMargin = KwaiUtil.dp2px(8);
        redMargin = -KwaiUtil.dp2px(3);
        initView();
    }


    private void initView() {
        rootLayout = findViewById(findIdByName(getContext(), "rl_rootlayout"));
        layoutParams = rootLayout.getLayoutParams();
        floatImageView = findViewById(findIdByName(getContext(), "iv_floativ"));
        couponInfoTV = findViewById(findIdByName(getContext(), "tv_coupon_info"));
        Drawable drawable = getResources().getDrawable(findDrawableByName(getContext(), "kwai_coupon_icon"));
        // Bounds give a 14dp by 11dp icon shifted down 1dp; setCompoundDrawables uses these bounds
        // as set, so they must be applied before the call.
        drawable.setBounds(0, KwaiUtil.dp2px(1), KwaiUtil.dp2px(14), KwaiUtil.dp2px(12));
        couponInfoTV.setCompoundDrawables(drawable, null, null, null);
        couponInfoTVLayoutParams = couponInfoTV.getLayoutParams();
        redView = findViewById(findIdByName(getContext(), "view_red"));
        redViewLayoutParams = redView.getLayoutParams();
    }

    public FloatImageView getFloatImageView() {
        return floatImageView;
    }

    public void setCouponCount(int couponCount) {
        // The count is inserted as is into fixed text, so zero or a negative number is shown
        // literally.
        couponInfoTV.setText("有" + couponCount + "张优惠券待使用");
    }

    // state 0: no background; 1: docked to the left edge; 2: docked to the right edge
    public void setFloatState(int state) {
        // State 0 only clears the image background; gravity, rules and layout direction keep the
        // values from the last docked state. Values other than 0, 1 and 2 change nothing.
        if (state == 0) {
            floatImageView.setBackgroundResource(0);
        } else if (state == 1) {
            // LayoutParams here resolves to FrameLayout.LayoutParams, so gravity is only set when
            // the root sits in a FrameLayout-style parent.
            if(layoutParams instanceof LayoutParams){
                ((LayoutParams)layoutParams).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            }
            if(couponInfoTVLayoutParams instanceof RelativeLayout.LayoutParams){
                RelativeLayout.LayoutParams couponInfoTVParams = (RelativeLayout.LayoutParams)couponInfoTVLayoutParams;
                couponInfoTVParams.setMargins(couponTVMargin,0,0,0);
                // The params object is reused across calls, so the opposite rule from a previous
                // right-docked call must be removed, or both LEFT_OF and RIGHT_OF would stay set.
                couponInfoTVParams.removeRule(RelativeLayout.LEFT_OF);
                couponInfoTVParams.addRule(RelativeLayout.RIGHT_OF,floatImageView.getId());
                rootLayout.setLayoutDirection(LAYOUT_DIRECTION_LTR);
            }
            if(redViewLayoutParams instanceof RelativeLayout.LayoutParams){
                RelativeLayout.LayoutParams redViewParams = (RelativeLayout.LayoutParams)redViewLayoutParams;
                // The margin goes on the left side, the side facing the image.
                redViewParams.setMargins(redMargin,0,0,0);
                redViewParams.removeRule(RelativeLayout.LEFT_OF);
                redViewParams.addRule(RelativeLayout.RIGHT_OF,floatImageView.getId());
                rootLayout.setLayoutDirection(LAYOUT_DIRECTION_LTR);
            }
            // The background matches the left dock; state 0 clears it again.
            floatImageView.setBackgroundResource(findDrawableByName(getContext(), "kwai_float_view_left_bg"));
        } else if (state == 2) {
            if(layoutParams instanceof LayoutParams){
                ((LayoutParams)layoutParams).gravity = Gravity.RIGHT| Gravity.CENTER_VERTICAL;
            }
            if(couponInfoTVLayoutParams instanceof RelativeLayout.LayoutParams){
                RelativeLayout.LayoutParams couponInfoTVParams = (RelativeLayout.LayoutParams)couponInfoTVLayoutParams;
                // Mirror of the left case: the gap now goes on the right side, between the text
                // and the image.
                couponInfoTVParams.setMargins(0,0,couponTVMargin,0);
                couponInfoTVParams.removeRule(RelativeLayout.RIGHT_OF);
                couponInfoTVParams.addRule(RelativeLayout.LEFT_OF,floatImageView.getId());
                // The same direction is set again in the red-dot block below, so either block
                // alone is enough.
                rootLayout.setLayoutDirection(LAYOUT_DIRECTION_RTL);
            }
            if(redViewLayoutParams instanceof RelativeLayout.LayoutParams){
                RelativeLayout.LayoutParams redViewParams = (RelativeLayout.LayoutParams)redViewLayoutParams;
                redViewParams.setMargins(0,0,redMargin,0);
                redViewParams.removeRule(RelativeLayout.RIGHT_OF);
                redViewParams.addRule(RelativeLayout.LEFT_OF,floatImageView.getId());
                rootLayout.setLayoutDirection(LAYOUT_DIRECTION_RTL);
            }
            floatImageView.setBackgroundResource(findDrawableByName(getContext(), "kwai_float_view_right_bg"));
        }
    }

    public void setShowCouponInfo(boolean isShow) {
        // GONE removes the text from layout, so the root shrinks to the image and dot.
        couponInfoTV.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showRedDot(boolean isShow) {
        // Only the red dot is null-checked; the other children are used unchecked.
        if (redView != null) {
            redView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
}
