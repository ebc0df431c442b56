/*
 * Looks up resources by name at runtime through Resources.getIdentifier, each in the package of
 * the given context or activity. The view lookups pass the resolved id on to findViewById of a
 * view, window or activity.
 */
package com.kwai.allin.ad.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;

public final class ResourceManager {

    public static int findLayoutByName(Context context, String name) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // treat 0 as not found.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int findIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static View findViewByName(Context context, View rootView, String name) {
        return rootView.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
    }

    public static View findViewByName(Context context, Window rootWindow , String name) {
        return rootWindow.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
    }

    public static View findViewByName(Activity activity , String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    public static int findStyleId(Context context , String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int findDrawableByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // Unlike the other lookups, an unknown name here makes getString throw
        // Resources.NotFoundException for id 0 instead of returning a marker value.
        return context.getResources().getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static int findAnimByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }
}
