// Stand-in for the "bytedance" ad network's splash view, shown in the splash container.
package com.kwai.allin.ad.api;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.holder.BaseHolderSplash;

/**
 * A loaded splash: when its container attaches, it puts a plain view in it, reports shown, and
 * after SHOW_TIME ms reports closed and closes the container.
 */
public class PangolinSplashHolder extends BaseHolderSplash {

    public static final long SHOW_TIME = 3000;

    public PangolinSplashHolder(ADCell cell, String appId) {
        super(cell, appId);
    }

    @Override
    protected boolean canStartActivity() {
        return true;
    }

    /**
     * Called by name when the container resumes: the splash view is brought back to the front.
     */
    public void onActivityResume(Activity activity) {
        ViewGroup container = getContainer();
        if (container != null && container.getChildCount() > 0) {
            container.getChildAt(container.getChildCount() - 1).bringToFront();
        }
    }

    @Override
    protected void onActivityCreate(final Activity activity) {
        final ADCell cell = getCell();
        ViewGroup container = getContainer();
        if (container != null) {
            TextView view = new TextView(activity);
            view.setText("AD");
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.DKGRAY);
            view.setGravity(Gravity.CENTER);
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Pangolin.SHOWS.incrementAndGet();
        if (cell.listener != null) {
            cell.listener.onAdDidShow(cell.type, cell.callFrom, Pangolin.CHANNEL, cell.slotId);
        }
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cell.listener != null) {
                    cell.listener.onAdDidClose(cell.type, cell.callFrom, Pangolin.CHANNEL, cell.slotId);
                }
                onFinish();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }, SHOW_TIME);
    }
}
