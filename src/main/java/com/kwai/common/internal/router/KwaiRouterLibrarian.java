/*
 * A stateless singleton that loads route targets by name through Class.forName, so they are
 * resolved at run time with no compile-time link. Both methods catch their failures, log them
 * through Flog with the catalog's uri, and return null, which callers must check.
 */
package com.kwai.common.internal.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.view.FrameView;

import java.lang.reflect.Constructor;

/**
 * Turns a catalog entry into its target by class name: a FrameView built with (Activity, Bundle)
 * for a view route, an Intent carrying the parameters for an activity route. A target class
 * missing from the app gives null, so the route does nothing.
 */
public class KwaiRouterLibrarian {
    private static final String TAG = "KwaiRouterLibrarian";
    private static final KwaiRouterLibrarian INSTANCE = new KwaiRouterLibrarian();

    public static KwaiRouterLibrarian getInstance() {
        return INSTANCE;
    }

    /**
     * Needs a public constructor taking (Activity, Bundle) and a FrameView subtype. Any failure is
     * caught as a Throwable and gives null: a missing class, a missing constructor, a constructor
     * that throws, or a failed cast. A null params becomes an empty Bundle, so the view never
     * receives null.
     */
    public FrameView getView(KwaiRouterCatalog catalog, Activity activity, Bundle params) {
        try {
            Class<?> clazz = Class.forName(catalog.target());
            Constructor<?> constructor = clazz.getConstructor(Activity.class, Bundle.class);
            return (FrameView) constructor.newInstance(activity, params == null ? new Bundle() : params);
        } catch (Throwable e) {
            Flog.e(TAG, "no view for " + catalog.uri() + ": " + e);
            return null;
        }
    }

    /**
     * Only a missing class is caught here. The Intent is built without checking that the class is
     * an Activity, and a null params leaves the Intent without extras.
     */
    public Intent getIntent(KwaiRouterCatalog catalog, Activity activity, Bundle params) {
        try {
            Class<?> clazz = Class.forName(catalog.target());
            Intent intent = new Intent(activity, clazz);
            if (params != null) {
                intent.putExtras(params);
            }
            return intent;
        } catch (ClassNotFoundException e) {
            Flog.e(TAG, "no activity for " + catalog.uri());
            return null;
        }
    }
}
