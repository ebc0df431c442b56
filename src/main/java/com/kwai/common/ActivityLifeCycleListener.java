/*
 * Declares the lifecycle and result hooks, each passing the activity concerned.
 * AppForegroundStatusTracker forwards create, start, resume, pause, stop and destroy to the
 * listeners registered with it.
 */
package com.kwai.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity lifecycle as the SDK passes it on: create to destroy from ActivityLifeCycleManager, the
 * others (result, new intent, permissions, restart, configuration) from the game's activity
 * through AllInSDKClient.
 */
public interface ActivityLifeCycleListener {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    /**
     * The tracker shown never calls this; it has no restart callback to forward.
     */
    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
