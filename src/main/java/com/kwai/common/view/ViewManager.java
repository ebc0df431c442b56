/*
 * A single instance, created lazily by holder-class loading, puts SDK views directly into an
 * activity's window and takes them out again. A View can have only one parent, so attachActivity
 * removes it from any previous parent before adding it. detachedActivity removes it from whatever
 * parent currently holds it.
 */
package com.kwai.common.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Adds SDK views on top of an activity's content and takes them off again, so SDK screens can be
 * shown without starting activities of their own.
 */
public class ViewManager {

    private ViewManager() {
    }

    public static ViewManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final ViewManager INSTANCE = new ViewManager();
    }

    /**
     * Adds the view to the activity's content frame (android.R.id.content), above everything the
     * activity shows. A view already shown elsewhere is moved.
     */
    public void attachActivity(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        // Falls back to the decor view when the content frame is not found, so the view is still
        // added.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            content = (ViewGroup) activity.getWindow().getDecorView();
        }
        ViewParent parent = view.getParent();
        // addView on a view that already has a parent throws. A view that is already in this
        // content frame is therefore only raised to the top.
        if (parent == content) {
            view.bringToFront();
            return;
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        // The view is appended last, so it draws above the activity's existing children.
        content.addView(view);
    }

    /**
     * Removes the view from whatever parent holds it. The activity may be null: the view's own
     * parent is enough.
     */
    public void detachedActivity(Activity activity, View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
