package com.kwai.common.antiaddict;

import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IAddicted;

/**
 * Holds the game's anti-addiction delegate and hands it to the IAddicted plugin; the SDK's own
 * reminders (ActionTask, certification) read it back through getDelegate().
 */
public class KwaiAntiAddictionDispatcher {

    private static final KwaiAntiAddictionDispatcher INS = new KwaiAntiAddictionDispatcher();

    private volatile AllInAntiAddictDelegate mDelegate;

    private KwaiAntiAddictionDispatcher() {
    }

    public static KwaiAntiAddictionDispatcher getIns() {
        return INS;
    }

    /**
     * Gives the plugin the delegate registered so far, if any.
     */
    public void init() {
        IAddicted addicted = PluginsManager.getInstance().getPluginInstance(IAddicted.class);
        if (addicted != null && mDelegate != null) {
            addicted.registerAntiAddictDelegate(mDelegate);
        }
    }

    public void registerAntiAddictDelegate(AllInAntiAddictDelegate delegate) {
        mDelegate = delegate;
        IAddicted addicted = PluginsManager.getInstance().getPluginInstance(IAddicted.class);
        if (addicted != null) {
            addicted.registerAntiAddictDelegate(delegate);
        }
    }

    public AllInAntiAddictDelegate getDelegate() {
        return mDelegate;
    }
}
