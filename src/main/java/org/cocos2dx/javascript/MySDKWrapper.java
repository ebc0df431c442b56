/*
 * Static entry points that pass ad and web page requests to the KwaiSDK singleton on the Android
 * UI thread, through the AppActivity stored by init. One method sends the reward video result back
 * into JavaScript on the GL thread. init must run first with an AppActivity, since every dispatch
 * casts mainActive to AppActivity.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class MySDKWrapper {

    private Context mainActive = null;

    private static MySDKWrapper mInstace;

    /**
     * Creates the singleton lazily; the static methods reach the stored context through it.
     */
    public static MySDKWrapper getInstance()
    {
        if (mInstace == null)
        {
            mInstace = new MySDKWrapper();
        }
        return mInstace;
    }

    public Context getContext() {
        return mainActive;
    }

    public MySDKWrapper() {
    }

    /**
     * Stores the context and starts KwaiSDK with it. This must happen before any static
     * dispatcher, which would otherwise throw on the null context.
     */
    public void init(Context context) {
        this.mainActive = context;
        KwaiSDK.getInstance().init(mainActive);

    }

    public static void sendEventData(final String message, final String event_data) {

    }




    /**
     * Like the dispatchers below, this posts the KwaiSDK call with runOnUiThread and returns
     * before the call runs.
     */
    public static void reportAdRewardComplete(final String id) {

        ((AppActivity)getInstance().mainActive).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                KwaiSDK.getInstance().reportAdRewardComplete(id);

            }

        });
    }

    public static void reportRewardVideoAdButton(final String id) {

        ((AppActivity)getInstance().mainActive).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                KwaiSDK.getInstance().reportRewardVideoAdButton(id);

            }

        });
    }

    public static void reportVideoAdButton(final String id) {

        ((AppActivity)getInstance().mainActive).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                KwaiSDK.getInstance().reportVideoAdButton(id);

            }

        });
    }

    public static void showPolicy() {

        ((AppActivity)getInstance().mainActive).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                KwaiSDK.getInstance().showPolicy();

            }

        });
    }

    public static void openSplashAutoShow() {

        ((AppActivity)getInstance().mainActive).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                KwaiSDK.getInstance().openSplashAutoShow();

            }

        });
    }


    public static void showPrivacy() {

        ((AppActivity)getInstance().mainActive).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                KwaiSDK.getInstance().showPrivacy();

            }

        });
    }

    /**
     * Calls the cache-checking showSplash() and discards its boolean result.
     */
    public static void showSplashAd(final String id) {
        ((AppActivity)getInstance().mainActive).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                KwaiSDK.getInstance().showSplash();

            }

        });
    }

    public static void showInterstialAd(final String message, final String event_data) {

    }


    public static void showVideoAd(final String id) {
        ((AppActivity)getInstance().mainActive).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                KwaiSDK.getInstance().showVideo(id);

            }
        });
    }

    public static void initGame(final String message) {

        ((AppActivity)getInstance().mainActive).runOnUiThread(new Runnable() {

            @Override
            public void run() {

            }

        });


    }

    public static void showRewardVideoAd(final String id) {
        Log.d("TAG", "showRewardVideoAd: ");
        ((AppActivity)getInstance().mainActive).runOnUiThread(new Runnable() {

            @Override
            public void run() {


                KwaiSDK.getInstance().showRewardVideo(id);

            }

        });

    }

    /**
     * Runs on the GL thread and evaluates a script through Cocos2dxJavascriptJavaBridge that logs
     * and then calls closeRewardVideoAdCallback with isShare.
     */
    public static void colseVideoAdCallback(final boolean isShare) {
        ((AppActivity)getInstance().mainActive).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The two branches differ only in the boolean literal written into the script.
                if (isShare) {
                    String call = "cc.log(\"Javascript Java bridge!\");cc.jsbJava.closeRewardVideoAdCallback(true)";
                    Cocos2dxJavascriptJavaBridge.evalString(call);
                } else {
                    String call = "cc.log(\"Javascript Java bridge!\");cc.jsbJava.closeRewardVideoAdCallback(false)";
                    Cocos2dxJavascriptJavaBridge.evalString(call);
                }
            }
        });
    }

}
