/*
 * Makes every ActivityLifeCycleListener method a no-op, so a subclass registered with
 * AppForegroundStatusTracker can override only, say, onResume and still receive every other
 * callback without effect.
 */
package com.kwai.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * An ActivityLifeCycleListener that ignores every call; subclasses override the ones they need.
 */
public class ActivityLifeCycleListenerImpl implements ActivityLifeCycleListener {

    /**
     * The super implementations do nothing, so overriding methods need not call them.
     */
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    /**
     * Also a no-op; permission results are dropped unless a subclass overrides this.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
