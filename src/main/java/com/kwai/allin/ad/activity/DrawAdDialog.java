/*
 * Shows one ad view full screen in a black dialog sized to the screen, with a close button laid
 * over its top-right corner. setAdView clears the container, then adds the ad and the close
 * button, and keeps only a weak reference to the ad. When followActivity is true, an
 * application-wide lifecycle callback calls setAdView again 200 ms after the owning activity
 * starts. onDetachedFromWindow unregisters that callback. show() then stretches the window to
 * match its parent and applies immersive fullscreen flags.
 */
package com.kwai.allin.ad.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ResUtil;
import com.kwai.allin.ad.base.ThreadUtil;
import com.kwai.allin.ad.base.ViewUtil;
import com.kwai.allin.ad.view.ResourceManager;

import java.lang.ref.WeakReference;

public class DrawAdDialog extends Dialog {
    /**
     * Weak, so the dialog does not keep the ad view alive; the restart callback skips re-attaching
     * once the reference is cleared.
     */
    private WeakReference<View> adViewReference;
    private WeakReference<Activity> activityWeakReference;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private ViewGroup rootView;
    private String TAG = DrawAdDialog.class.getSimpleName();

    public DrawAdDialog(Activity activity, boolean followActivity) {
        // The dialog style is looked up by name at runtime from the activity's resources.
        super(activity, ResourceManager.findStyleId(activity, "kwai_ad_dialog"));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // These screen-sized values last only until show(), which replaces width and height with
        // MATCH_PARENT.
        lp.width = ViewUtil.getScreenWidth(activity);
        lp.height = ViewUtil.getScreenHeight(activity);
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
        rootView = new FrameLayout(getContext());
        rootView.setBackgroundColor(Color.BLACK);
        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityWeakReference = new WeakReference<>(activity);
        // Without followActivity, lifecycleCallbacks stays null and onDetachedFromWindow has
        // nothing to unregister.
        if (followActivity) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Re-attach the ad view once the owning activity comes back to the foreground
                    if (activity == activityWeakReference.get() && adViewReference != null && adViewReference.get() != null) {
                        // Callbacks fire for every activity in the app, so the identity check
                        // limits re-attachment to the activity that owns this dialog.
                        Log.d(TAG, "resetAdView : onActivityStarted:" + activity);
                        ThreadUtil.executeUIDelay(new Runnable() {
                            @Override
                            public void run() {
                                // The weak reference is read again when the delayed task runs; if
                                // the view was collected during the 200 ms, setAdView receives
                                // null and dismisses the dialog.
                                setAdView(adViewReference.get());
                            }
                        }, 200);

                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };
            // Registered on the Application, so the callback stays active until
            // onDetachedFromWindow removes it.
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (activityWeakReference != null && activityWeakReference.get() != null && lifecycleCallbacks != null) {
            activityWeakReference.get().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            // Nulled so a second detach does not try to unregister again.
            lifecycleCallbacks = null;
        }
    }

    public void setAdView(View adView) {
        Log.d(TAG, "setADView: " + adView);
        // A null view dismisses the dialog instead of showing an empty one; this also covers the
        // delayed re-attach after the reference is cleared.
        if (adView == null) {
            dismiss();
            return;
        }
        // Any failure while building the layout dismisses the dialog. For example, addView throws
        // if the ad view still belongs to another parent.
        try {
            adViewReference = new WeakReference<>(adView);
            // Clearing first means repeated calls, such as from the restart callback, leave
            // exactly one ad and one close button.
            rootView.removeAllViews();
            rootView.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Builds a 26 dp square close button, inset 10 dp from the top and right edges; dip2px
            // converts these to pixels for this display.
            int width = ViewUtil.dip2px(getContext(), 26);
            int padding = ViewUtil.dip2px(getContext(), 10);
            ImageView adTagView = new ImageView(getContext());
            adTagView.setImageResource(ResUtil.getDrawable(getContext(), "ad_kwai_draw_close"));
            adTagView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            layoutParams.setMargins(0, padding, padding, 0);
            // Added after the ad, so the FrameLayout draws it on top.
            rootView.addView(adTagView, layoutParams);
            adTagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } catch (Exception ex) {
            dismiss();
            ex.printStackTrace();
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void show() {
        super.show();

        // Attributes are changed after super.show(), overriding the pixel sizes set in the
        // constructor.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
        // The immersive flags hide the status and navigation bars. Together with the zeroed decor
        // padding, the black content fills the whole display.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}
