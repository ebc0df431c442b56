/*
 * Process-wide singleton that forwards renewal calls to an IAutoRenewal plugin taken from
 * PluginsManager. init() must run before the other calls, or they take their no-plugin branches.
 */
package com.kwai.opensdk.autorenewal;

import android.app.Activity;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.pay.AllInPaySupportProviderListener;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IAutoRenewal;
import com.kwai.common.renewal.RenewalModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes auto-renewal (subscription agreement) calls to the IAutoRenewal plugin found at init.
 * Without a plugin every call does nothing and no provider is supported.
 */
public class AutoRenewalApi {

    private static final String TAG = "AutoRenewalApi";

    private static final AutoRenewalApi INSTANCE = new AutoRenewalApi();

    /**
     * Null until init(), and it stays null when no plugin is registered; calling init() again
     * looks the plugin up anew.
     */
    private IAutoRenewal mPlugin;

    private AutoRenewalApi() {
    }

    public static AutoRenewalApi getInstance() {
        return INSTANCE;
    }

    public void init() {
        mPlugin = PluginsManager.getInstance().getPluginInstance(IAutoRenewal.class);
        Flog.d(TAG, "init plugin:" + mPlugin);
    }

    public void renewal(Activity activity, RenewalModel model) {
        // A null model is dropped without any callback or error.
        if (mPlugin != null && model != null) {
            mPlugin.renewal(activity, model);
        }
    }

    public void renewalWithUI(Activity activity, RenewalModel model) {
        if (mPlugin != null && model != null) {
            mPlugin.renewalWithUI(activity, model);
        }
    }

    public List<Integer> getSupportProvider() {
        // Without a plugin it returns a new empty list rather than null, so callers can iterate
        // without a null check.
        return mPlugin != null ? mPlugin.getSupportProvider() : new ArrayList<Integer>();
    }

    public void getSupportProvider(AllInPaySupportProviderListener listener) {
        // Without a plugin the listener is never called, so a caller waiting on it gets no answer.
        if (mPlugin != null) {
            mPlugin.getSupportProvider(listener);
        }
    }
}
