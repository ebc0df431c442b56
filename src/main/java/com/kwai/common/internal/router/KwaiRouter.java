/*
 * Routes to the UI screens listed in KwaiRouterCatalog through a singleton that keeps one
 * RouterOperator per catalog entry. get returns the operator for an entry and creates it on first
 * use. Callers add params with the with methods and call request, which opens an activity or adds
 * a FrameView to the current FrameViewContainer, depending on the entry's authority. The activity
 * pause, resume and release hooks look up the operators whose view is attached to that activity
 * and forward the lifecycle event to each view. Results come back through callback, which delivers
 * the string and drops the entry, or through callbackUnRemove, which keeps it.
 */
package com.kwai.common.internal.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KwaiRouter {
    private static final String TAG = "KwaiRouter";

    private KwaiRouter() {};

    /**
     * Prefix at the start of every KwaiRouterCatalog.uri() string.
     */
    public static final String SCHEME = "All_";

    /**
     * Holds one operator per catalog entry. After release, callback or removeCallBack removes an
     * entry, get builds a new operator with empty params and no callback.
     */
    private Map<KwaiRouterCatalog, RouterOperator> mRouterOperatorMap = new ConcurrentHashMap<>();

    public static KwaiRouter getInstance() {
        return KwaiRouterHolder.INSTANCE;
    }

    private static class KwaiRouterHolder {
        private static KwaiRouter INSTANCE = new KwaiRouter();
    }

    /**
     * Returns the existing operator if there is one, so params added with with() build up across
     * calls for the same path until its entry is removed.
     */
    public RouterOperator get(KwaiRouterCatalog path) {
        RouterOperator routerOperator = mRouterOperatorMap.get(path);
        if (routerOperator == null) {
            routerOperator = new RouterOperator(path);
            mRouterOperatorMap.put(path, routerOperator);
        }
        return routerOperator;
    }

    /**
     * True from the first get for this path until its entry is removed.
     */
    public boolean isContainsPath(KwaiRouterCatalog path) {
        return mRouterOperatorMap.containsKey(path);
    }

    /**
     * Only operators whose view is attached to this exact activity are paused; operators without a
     * view are skipped.
     */
    public void onActivityPause(Activity showActivity) {
        Map<KwaiRouterCatalog, RouterOperator> attachedRouterOperator =
                getAttachedRouterOperatorInActivity(showActivity);

        for (Map.Entry<KwaiRouterCatalog, RouterOperator> entry : attachedRouterOperator.entrySet()) {
            FrameView frameView = entry.getValue().mFrameView;
            if (frameView != null) {
                frameView.onPause(showActivity);
                Flog.d(TAG, "call " + entry.getKey() + " pause() attached " +
                        "in " +showActivity.getComponentName().getClassName());
            }
        }
    }

    public void onActivityResume(Activity showActivity) {
        Map<KwaiRouterCatalog, RouterOperator> attachedRouterOperator =
                getAttachedRouterOperatorInActivity(showActivity);

        for (Map.Entry<KwaiRouterCatalog, RouterOperator> entry : attachedRouterOperator.entrySet()) {
            FrameView frameView = entry.getValue().mFrameView;
            if (frameView != null) {
                frameView.onResume(showActivity);
                Flog.d(TAG, "call " + entry.getKey() + " resume() attached " +
                        "in " +showActivity.getComponentName().getClassName());
            }
        }
    }

    /**
     * Each operator whose view is attached to the activity has its view finished and detached, and
     * is then dropped from the map. Operators that never showed a view stay registered.
     */
    public void release(Activity showActivity) {
        Flog.d(TAG, showActivity.getComponentName().getClassName() + " destroyed");
        Map<KwaiRouterCatalog, RouterOperator> attachedRouterOperator =
                getAttachedRouterOperatorInActivity(showActivity);

        for (Map.Entry<KwaiRouterCatalog, RouterOperator> entry : attachedRouterOperator.entrySet()) {
            FrameView frameView = entry.getValue().mFrameView;
            if (frameView != null) {
                frameView.finish();
                frameView.detachedActivity();
                mRouterOperatorMap.remove(entry.getKey());
                Flog.d(TAG, "remove " + entry.getKey() + " in KwaiRouter, " +
                        "show on " + showActivity.getComponentName().getClassName());
            }
        }
    }

    /**
     * Builds a separate map, so release can remove entries from mRouterOperatorMap while it loops.
     * Activities are matched by reference. A null activity gives an empty map, so the lifecycle
     * hooks do nothing.
     */
    private Map<KwaiRouterCatalog, RouterOperator> getAttachedRouterOperatorInActivity(Activity showActivity) {
        if (showActivity == null) return Collections.emptyMap();

        Map<KwaiRouterCatalog, RouterOperator> activityRouterOperator = new HashMap<>();
        for (Map.Entry<KwaiRouterCatalog, RouterOperator> entry : mRouterOperatorMap.entrySet()) {
            RouterOperator routerOperator = entry.getValue();
            if (routerOperator == null) continue;
            FrameView frameView = routerOperator.mFrameView;
            if (frameView != null) {
                Activity attachedActivity = frameView.getActivity();
                if (attachedActivity != null && attachedActivity == showActivity) {
                    activityRouterOperator.put(entry.getKey(), entry.getValue());
                }
            }
        }

        return activityRouterOperator;
    }

    /**
     * A non-static inner class, so callback and removeCallBack can remove this operator's own
     * entry from the enclosing router's map.
     */
    public class RouterOperator {

        KwaiRouterCatalog mPath;
        /**
         * Accumulates params from every with() call. Adding a key that already exists overwrites
         * its value.
         */
        Bundle mParams = new Bundle();
        FrameView mFrameView;
        RouterResponse mCallback;

        public RouterOperator(KwaiRouterCatalog path) {
            this.mPath = path;
        }

        /**
         * Copies all entries of the given Bundle into the accumulated params.
         */
        public RouterOperator with(Bundle value) {
            mParams.putAll(value);
            return this;
        }

        public RouterOperator with(String key, boolean value) {
            mParams.putBoolean(key, value);
            return this;
        }

        public RouterOperator with(String key, String value) {
            mParams.putString(key, value);
            return this;
        }

        public RouterOperator with(String key, int value) {
            mParams.putInt(key, value);
            return this;
        }

        /**
         * The callback is stored before navigating, so the opened screen can answer through
         * callback.
         */
        public void request(RouterResponse callback) {
            this.mCallback = callback;
            navigate();
        }

        /**
         * Leaves any callback from an earlier request(callback) in place.
         */
        public void request() {
            navigate();
        }

        /**
         * All work uses the activity currently on screen. If there is none, nothing is opened,
         * whatever the authority.
         */
        private void navigate() {
            Activity showActivity = ActivityLifeCycleManager.getInstance().getCurrentShowActivity();

            switch (mPath.authority()) {
                case ACTIVITY:
                    if (showActivity != null) {
                        // The librarian builds the Intent from the catalog entry and params. A
                        // null result means nothing is started.
                        Intent intent = KwaiRouterLibrarian.getInstance().getIntent(mPath, showActivity, mParams);
                        if (intent != null) showActivity.startActivity(intent);
                    }
                    break;
                case VIEW:
                    if (showActivity != null) {
                        final FrameView frameView = KwaiRouterLibrarian.getInstance().getView(mPath, showActivity, mParams);
                        if (frameView != null) {
                            // Reuses the container already showing if there is one; otherwise it
                            // creates one for the current activity.
                            FrameViewContainer container =  FrameViewContainer.getCurrent();
                            if (container == null) {
                                container = FrameViewContainer.newInstance(showActivity);
                            }
                            container.addFrame(frameView);
                            // Storing the view lets the lifecycle hooks find this operator by the
                            // activity the view is attached to.
                            mFrameView = frameView;
                        }
                    }
                    break;
                // SERVICE entries do nothing when requested.
                case SERVICE:
                    break;
            }
        }

        /**
         * Delivers the result and removes the entry, so the next get for this path starts fresh.
         * With no callback set, nothing is delivered and the entry stays.
         */
        public void callback(String result) {
            if (mCallback != null) {
                mCallback.handleResponse(result);
                mRouterOperatorMap.remove(mPath);
            }
        }

        /**
         * Delivers the result but keeps the entry, so more results can still reach the same
         * callback.
         */
        public void callbackUnRemove(String result) {
            if (mCallback != null) {
                mCallback.handleResponse(result);
            }
        }

        /**
         * Drops the entry without delivering anything.
         */
        public void removeCallBack() {
            mRouterOperatorMap.remove(mPath);
        }
    }

    public interface RouterResponse {
        void handleResponse(String data);
    }

}
