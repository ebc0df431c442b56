/*
 * Singleton holding one volatile delegate. The delegate goes to the IAddicted plugin both when it
 * is registered and when init runs, so it reaches the plugin whether or not the plugin was loaded
 * at registration. getDelegate never returns null, because a built-in fallback answers while no
 * delegate is stored.
 */
package com.kwai.common.antiaddict;

import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IAddicted;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

/**
 * Holds the game's anti-addiction delegate and hands it to the IAddicted plugin; the SDK's own
 * reminders (ActionTask, certification) read it back through getDelegate().
 */
public class KwaiAntiAddictionDispatcher {

    private static final KwaiAntiAddictionDispatcher INS = new KwaiAntiAddictionDispatcher();

    /**
     * Null until registerAntiAddictDelegate runs.
     */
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
        // Skipped while no delegate is stored, so the plugin is never handed null here; a later
        // registration delivers the delegate.
        if (addicted != null && mDelegate != null) {
            addicted.registerAntiAddictDelegate(mDelegate);
        }
    }

    public void registerAntiAddictDelegate(AllInAntiAddictDelegate delegate) {
        // Stored before the plugin lookup, so getDelegate returns it even when no plugin is
        // loaded. Passing null clears it, after which getDelegate returns the default; the plugin
        // is handed null as given.
        mDelegate = delegate;
        IAddicted addicted = PluginsManager.getInstance().getPluginInstance(IAddicted.class);
        if (addicted != null) {
            addicted.registerAntiAddictDelegate(delegate);
        }
    }

    /**
     * The game's delegate, or, while the game has registered none, the SDK's own: a forced logout
     * logs the player out through the channel (the game hears onLogout), and no match is under way.
     */
    public AllInAntiAddictDelegate getDelegate() {
        // Copied to a local so the null check and the return use the same value.
        AllInAntiAddictDelegate delegate = mDelegate;
        return delegate != null ? delegate : DEFAULT_DELEGATE;
    }

    /**
     * Ignores status updates and reports no match under way. Its forced logout goes through
     * KwaiUserDispatcher.logoff with a null argument.
     */
    private static final AllInAntiAddictDelegate DEFAULT_DELEGATE = new AllInAntiAddictDelegate() {
        @Override
        public void forceLogout() {
            KwaiUserDispatcher.getInstance().logoff(null);
        }

        @Override
        public boolean isGaming() {
            return false;
        }

        @Override
        public void didAddictInfoUpdate(AddictionInfo addictionInfo) {
        }
    };
}
