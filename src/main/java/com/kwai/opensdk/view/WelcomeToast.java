/*
 * Shows nothing for a null context or an empty name. Otherwise the prefix is chosen on the calling
 * thread, and the toast is built and shown on the UI thread through ThreadUtil.executeUI.
 */
package com.kwai.opensdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.KwaiAPIFactory;

/**
 * The short welcome shown at the top of the screen after a login: the game's welcome text
 * (KwaiAPIFactory.setWelcomeMessage) followed by the user's name.
 */
public class WelcomeToast {
    private static final String DEFAULT_WELCOME = "欢迎回来，";

    private WelcomeToast() {
    }

    public static void showWelcomePopup(final String userName, final Context context) {
        if (context == null || TextUtils.isEmpty(userName)) {
            return;
        }
        // An empty or null custom message falls back to DEFAULT_WELCOME; the message is read once,
        // before the task is posted.
        final String prefix = TextUtils.isEmpty(KwaiAPIFactory.sWelcomeMessage)
                ? DEFAULT_WELCOME : KwaiAPIFactory.sWelcomeMessage;
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // The application context is used, so the toast holds no activity that may be gone
                // by the time the task runs.
                Toast toast = Toast.makeText(context.getApplicationContext(), prefix + userName, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });
    }
}
