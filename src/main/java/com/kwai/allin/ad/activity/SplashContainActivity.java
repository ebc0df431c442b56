/*
 * Runs the splash ad in its own activity. It finishes at once if the saved
 * "config_splash_orientation" value is empty, its first field does not parse as an integer, or the
 * activity is in multi-window mode. Otherwise it fills the window with an empty FrameLayout,
 * schedules finish() after 10 s and attaches the BaseHolderSplash instance, which can replace the
 * content through refreshView. Resume, pause and permission results are forwarded to the holder.
 * finish() clears the timeout and calls the holder's onRelease. showSplash starts this activity in
 * a new task.
 */
package com.kwai.allin.ad.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.auto.face.ISplash;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.holder.BaseHolderSplash;

public class SplashContainActivity extends Activity implements ISplash {
    private FrameLayout mContainer;
    private Runnable close = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    /**
     * Main-looper handler that carries the 10 s close timeout; finish clears it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Also called from onNewIntent, so the holder is attached again when this instance receives a
     * new intent.
     */
    private void create() {
        if (BaseHolderSplash.getInstance() != null) {
            BaseHolderSplash.getInstance().attachActivity(this);
        }
    }


    @TargetApi(Build.VERSION_CODES.N)
    private boolean isMultiWin() {
        // isInMultiWindowMode exists only from API 24; older devices are treated as single-window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return isInMultiWindowMode();
        }
        return false;
    }

    @Override
    public void finish() {
        Log.e("xsplash", "splash activity finish");
        super.finish();
        // Clearing the handler removes the pending close task, so the timeout does not call finish
        // a second time.
        handler.removeCallbacksAndMessages(null);
        if (BaseHolderSplash.getInstance() != null) {
            BaseHolderSplash.getInstance().onRelease();
        }
    }

    @Override
    public ViewGroup getContentView() {
        return mContainer;
    }

    @Override
    public void onAdLoad(boolean load) {
        // A failed load closes the activity at once; a successful one leaves the 10 s timeout in
        // place.
        if (!load) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lastOrientation = AppUtil.getSP(this, "config_splash_orientation");
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int n = android.os.Build.VERSION.SDK_INT;
        // On API 28 and later, content may extend into short-edge display cutouts.
        if (n >= android.os.Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(lp);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // With no saved value, the activity ends before creating any content or attaching the
        // holder.
        if (TextUtils.isEmpty(lastOrientation)) {
            Log.d("SPLASH", "onCreate first start");
            finish();
            return;
        }

        // Only the text before the first comma is checked, and the parsed number is discarded. For
        // example, "1,abc" passes and "x,1" finishes the activity.
        String[] splits = lastOrientation.split(",");
        try {
            Integer.parseInt(splits[0]);
        } catch (Exception throwable) {
            finish();
            return;
        }

        if (isMultiWin()) {
            Log.d("SPLASH", "activity is multi");
            finish();
            return;
        }
        Log.d("SPLASH", "activity is create");
        mContainer = new FrameLayout(this);
        setContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Caps the splash at 10 s, whatever the holder does.
        handler.postDelayed(close, 10000);
        create();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back and Home, so neither key ends the splash early.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        create();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (BaseHolderSplash.getInstance() != null) {
            BaseHolderSplash.getInstance().onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to the holder, for example after it requests
        // permissions while showing.
        BaseHolderSplash.getInstance().onRequestPermissionsResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BaseHolderSplash.getInstance() != null) {
            BaseHolderSplash.getInstance().onResume(this);
        }
    }

    @Override
    public void refreshView(View view) {
        // The view is detached from any current parent first, because setContentView needs an
        // unparented view. It then replaces mContainer as content, although getContentView still
        // returns mContainer.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        setContentView(view);
    }

    @Override
    public void showSplash() {
        Log.d("xplash", "showSplash");
        Intent intent = new Intent(LifeUtil.getInstance().getAppContext(), SplashContainActivity.class);
        // Starting an activity from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LifeUtil.getInstance().getAppContext().startActivity(intent);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
