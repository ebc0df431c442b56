/*
 * Application whose getApplicationContext returns the wrapped Application instead of itself; no
 * other behavior is overridden.
 */
package com.kwai.opensdk;

import android.app.Application;
import android.content.Context;

public class AppWrapper extends Application {


    private Application base;

    public AppWrapper(Application base) {
        this.base = base;
    }

    @Override
    public Context getApplicationContext() {
        return base;
    }

}
