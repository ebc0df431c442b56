/*
 * Called once from application creation: it reads the installed app's debuggable flag and passes
 * it to the Azeroth singleton. A null application or context returns without touching Azeroth.
 */
package com.kwai.opensdk.allin.internal.task;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.kwai.middleware.azeroth.Azeroth;

/**
 * Sets up the logging middleware when the application is created: its debug checks follow the
 * app's debuggable flag. Only getApplicationContext() is used, so a wrapper around the
 * application (delayed start) works too.
 */
public class AzerothInit {

    public static void onAppCreate(Application application) {
        if (application == null) {
            return;
        }
        Context context = application.getApplicationContext();
        if (context == null) {
            return;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // FLAG_DEBUGGABLE reflects android:debuggable, so debug builds turn debug mode on; a
        // missing ApplicationInfo counts as not debuggable.
        boolean debuggable = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Azeroth.get().setDebugMode(debuggable);
    }
}
