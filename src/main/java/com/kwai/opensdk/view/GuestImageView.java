/*
 * Shows a tip image in a popup centred above this view after its layout changes, and hides it
 * three seconds later. While the view is attached, a layout-change listener calls showTouristTip.
 * That method looks at visibility, the current popup and whether the view moved, then schedules
 * mRunnable after 200 ms, dismisses the popup, or does both to re-place it. mRunnable builds and
 * shows the popup and schedules mDismissRunnable. The popup field and the auto-dismiss flag are
 * shared by all three steps.
 */
package com.kwai.opensdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;

public class GuestImageView extends ImageView {

    /**
     * Non-null from the moment mRunnable shows the tip until it is dismissed; showTouristTip uses
     * it to tell whether a tip is on screen.
     */
    PopupWindow mPopupWindow = null;
    /**
     * Set only by the timed dismissal; while it is true, showTouristTip posts the dismissal
     * instead of showing the tip.
     */
    boolean mHasAutoDismiss = false;

    public GuestImageView(Context context) {
        super(context);
    }

    public GuestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuestImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    OnLayoutChangeListener mOnLayoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                   int oldBottom) {
            // Only a change of left or top counts as a move, so a pure resize does not re-place a
            // tip that is already showing.
            boolean locChange = (left != oldLeft) || (top != oldTop);
            // A fully transparent view gets no tip handling at all.
            if(GuestImageView.this.getAlpha() != 0.0f) {
                showTouristTip(locChange);
            }
        }
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                mHasAutoDismiss = true;
            }
        }
    };

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            ImageView iv = new ImageView(getContext());
            iv.setMinimumWidth(DensityUtil.dip2px(getContext(), 52.0f));
            iv.setMinimumHeight(DensityUtil.dip2px(getContext(), 20.0f));
            iv.setImageResource(ResourceManager.findDrawableByName(getContext(), "kwai_guest_tips"));

            mPopupWindow = new PopupWindow(iv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            iv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            int popup_width = iv.getMeasuredWidth();
            int popup_height = iv.getMeasuredHeight();

            int[] location = new int[2];
            getLocationInWindow(location);

            mPopupWindow.setFocusable(false);
            mPopupWindow.setOutsideTouchable(true);
            // The x offset centres the popup over the view: at x 100, view width 80 and popup
            // width 120, x is 100 - (60 - 40) = 80, so both centres sit at 140; y puts the popup's
            // bottom 3 dp above the view's top.
            mPopupWindow.showAtLocation(GuestImageView.this, Gravity.NO_GRAVITY,
                    location[0] - ((popup_width / 2) - GuestImageView.this.getMeasuredWidth() / 2),
                    location[1] - popup_height - DensityUtil.dip2px(getContext(), 3.0f));


            // Dropping any pending dismissal first keeps a single timer and restarts the
            // three-second window.
            removeCallbacks(mDismissRunnable);
            postDelayed(mDismissRunnable, 3000);
        }
    };

    private void showPopupWindow() {
        // Removing before re-posting means a burst of layout changes within 200 ms yields one
        // popup.
        removeCallbacks(mRunnable);
        postDelayed(mRunnable, 200);
    }

    private void showTouristTip(boolean locChange) {
        if (mHasAutoDismiss) {
            post(mDismissRunnable);
            return;
        }
        if (mPopupWindow == null && getVisibility() == View.VISIBLE) {
            showPopupWindow();
        } else if (getVisibility() != View.VISIBLE && mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            removeCallbacks(mRunnable);
        } else if (locChange && getVisibility() == View.VISIBLE) {
            // 因为位置发生了变化，我们需要重新处理一次位置
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                removeCallbacks(mRunnable);
            }
            showPopupWindow();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addOnLayoutChangeListener(mOnLayoutChangeListener);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOnLayoutChangeListener(mOnLayoutChangeListener);
    }
}
