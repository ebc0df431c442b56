/*
 * Each override calls the superclass first, then forwards the same arguments to the matching
 * AllInSDKClient method. The Cocos2dx activity's own handling therefore always runs before the SDK
 * sees the event. Set-up runs in onCreate, after the superclass has prepared the activity.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.kwai.opensdk.allin.client.AllInSDKClient;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity: starts the SDK and the ads through MySDKWrapper and passes the
 * activity events the SDK listens to on to it.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs each time this activity is created, after super.onCreate has finished.
        MySDKWrapper.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK receives results of activities started from this one only through this forward.
        AllInSDKClient.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This fires only when an intent reaches an instance that is already running; the SDK gets
        // that intent here.
        AllInSDKClient.onNewIntent(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers reach only this activity, so the SDK sees them through this forward
        // alone.
        AllInSDKClient.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Forwarded after super, like every other event here, when the activity comes back from
        // being stopped.
        AllInSDKClient.onRestart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AllInSDKClient.onConfigurationChanged(this, newConfig);
    }
}
