// Stand-in for the Cocos2d-x engine's activity (the script engine host).
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * An Activity with the engine's GL thread: runOnGLThread queues the runnable on one thread of its
 * own that stands for the GL thread.
 */
public class Cocos2dxActivity extends Activity {

    private static HandlerThread sGLThread;
    private static Handler sGLHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glHandler();
    }

    /**
     * Posts to a plain HandlerThread here; Cocos2d-x queues it on the GL surface view's thread.
     */
    public void runOnGLThread(Runnable runnable) {
        glHandler().post(runnable);
    }

    private static synchronized Handler glHandler() {
        if (sGLHandler == null) {
            sGLThread = new HandlerThread("GLThread");
            sGLThread.start();
            sGLHandler = new Handler(sGLThread.getLooper());
        }
        return sGLHandler;
    }
}
