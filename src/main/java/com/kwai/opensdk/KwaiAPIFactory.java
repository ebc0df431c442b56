/*
 * Holds the SDK's process-wide static state and is the entry point the game calls. The full init
 * must run first: it stores the application context, restores the saved open-service token and
 * game token, and sets up lifecycle tracking, server time and the platform. After that,
 * createKwaiAPI loads KwaiAPIV2 by reflection, initialises it with that context and caches it, and
 * pay and cash listener calls are passed on to that instance. Login, bind, live and watch
 * listeners are kept in static lists here, while the three handlers are held only weakly.
 * onOauthLogin, onLoginSuccessAndReport and onLogoff change the login flag and the token and
 * persist or clear the stored copies.
 */
package com.kwai.opensdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.GlobalConfigListener;
import com.kwai.common.cash.ICashListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.web.IWebViewClientProxy;
import com.kwai.common.live.ILiveListener;
import com.kwai.common.live.IWatchLiveListener;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.login.LoginResponse;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.internal.LocalServerTimeManager;
import com.kwai.opensdk.allin.internal.bind.IBindHandler;
import com.kwai.opensdk.allin.internal.bind.IBindListener;
import com.kwai.opensdk.allin.internal.log.ILog;
import com.kwai.opensdk.allin.login.ILoginHandler;
import com.kwai.opensdk.allin.pay.IPayListener;
import com.kwai.opensdk.kwaigame.client.live.ILiveHandler;
import com.kwai.opensdk.manager.KwaiOauthManager;
import com.kwai.opensdk.platform.PlatformManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KwaiAPIFactory {

    public final static String CHANNEL_NAME = "kwai";
    /**
     * Set by onLoginSuccessAndReport and reset by onLogoff; init never restores it, so each
     * process starts with it false.
     */
    private static boolean login = false;
    /**
     * Restored from preferences in init, replaced by onOauthLogin and set to null by onLogoff.
     */
    private static String openServiceToken;
    /**
     * Handlers are held weakly, so a handler that nothing else references can be collected, and
     * its getter then returns null.
     */
    private static WeakReference<ILoginHandler> loginHandlerRef;
    private static WeakReference<IBindHandler> bindHandlerRef;
    private static WeakReference<ILiveHandler> liveHandlerRef;
    /**
     * Stays true until init overwrites it with the caller's flag.
     */
    private static boolean debug = true;
    private static boolean touristAllow = false;
    /**
     * The login list is copy-on-write, so iterating it while listeners are added or removed does
     * not throw. The other three lists are plain ArrayLists, and their changes are guarded only by
     * the class-level synchronized register and unregister methods.
     */
    private static List<ILoginListener> clientLoginListenerList = new CopyOnWriteArrayList<>();
    private static List<IBindListener> clientBindListenerList = new ArrayList<>(1);
    private static List<ILiveListener> clientLiveListenerList = new ArrayList<>(1);
    private static List<IWatchLiveListener> clientWatchListenerList = new ArrayList<>(1);
    /**
     * Filled lazily by createKwaiAPI; it stays null after a failed load, so the next call tries
     * the load again.
     */
    private static IKwaiAPI kwaiAPI;
    /**
     * Application context from init; checkInitialized treats null here as not yet initialised.
     */
    private static Context context;

    public static String sWelcomeMessage = "";

    private KwaiAPIFactory() {

    }

    /**
     * Precondition for every method that calls this: one of the init overloads must already have
     * run, or an IllegalStateException is thrown.
     */
    private static void checkInitialized() {
        if (context == null) {
            throw new IllegalStateException("Kwai API must be initialized first when launching the app.");
        }
    }

    /**
     * Returns the cached instance when there is one. Otherwise it loads the class by name, so this
     * factory needs no compile-time reference to it. It returns null when loading fails, when
     * construction fails, or when the object is not an IKwaiAPI, and callers must check for that.
     */
    public static IKwaiAPI createKwaiAPI() {
        checkInitialized();

        if (kwaiAPI == null) {
            try {
                Class<?> cls = Class.forName("com.kwai.opensdk.KwaiAPIV2");
                // newInstance needs an accessible no-argument constructor; if there is none, the
                // exception is caught below.
                Object obj = cls.newInstance();
                if (obj instanceof IKwaiAPI) {
                    IKwaiAPI api = (IKwaiAPI) obj;
                    // The API is initialised before it is cached, so an instance whose init threw
                    // is never stored.
                    api.init(context);
                    kwaiAPI = api;
                }
            } catch (Exception e) {
                Flog.e("KwaiAPIFactory", Log.getStackTraceString(e));
            }
        }

        return kwaiAPI;
    }

    public static String getAppId() {
        return CommonConfig.getInstance()
                .getAppId();
    }

    public static IBindHandler getBindHandler() {
        return bindHandlerRef != null ? bindHandlerRef.get() : null;
    }

    public static List<IBindListener> getClientBindListenerList() {
        return clientBindListenerList;
    }

    public static List<ILiveListener> getClientLiveListenerList() {
        return clientLiveListenerList;
    }

    public static List<ILoginListener> getClientLoginListenerList() {
        return clientLoginListenerList;
    }

    public static List<IWatchLiveListener> getClientWatchListenerList() {
        return clientWatchListenerList;
    }

    public static Context getContext() {
        return context;
    }

    public static GameToken getGameToken() {
        return KwaiUserDispatcher.getInstance()
                .getLoginGameToken();
    }

    /**
     * Needs init, because the level is read using the stored context.
     */
    public static int getKwaiAppSupportAPILevel() {
        checkInitialized();
        return KwaiOauthManager.getKwaiAppSupportAPILevel(context);
    }


    public static ILiveHandler getLiveHandler() {
        return liveHandlerRef != null ? liveHandlerRef.get() : null;
    }

    public static ILoginHandler getLoginHandler() {
        return loginHandlerRef != null ? loginHandlerRef.get() : null;
    }

    public static String getOpenServiceToken() {
        return openServiceToken;
    }

    public static String getVersion() {
        return "1.19.10";
    }

    public static boolean iSDebug() {

        return debug;
    }

    /**
     * Same as the full init, with isHdChannel false and no app log.
     */
    public static void init(Application application, String appId, boolean isExempt, boolean debug, GlobalConfigListener globalConfigListener) {
        init(application, appId, isExempt, debug, false, null, globalConfigListener);
    }

    public static boolean isKwaiAppInstalled() {
        checkInitialized();
        return KwaiOauthManager.isKwaiAppInstalled(context);
    }

    public static boolean isLogin() {
        return login;
    }

    public static boolean isTouristAllow() {
        return touristAllow;
    }

    /**
     * 判断是否为游客登录或单机登录
     */
    public static boolean isTouristLogin() {
        // True only when a game token exists and it is a tourist or stand-alone token; with no
        // token this is false, even though isTouristAllow may be true.
        return KwaiUserDispatcher.getInstance()
                .getLoginGameToken() != null
                && (KwaiUserDispatcher.getInstance()
                .getLoginGameToken()
                .isTourist()
                || KwaiUserDispatcher.getInstance()
                .getLoginGameToken()
                .isStandAlone());
    }


    public static void onGetGameToken(GameToken gameToken) {
        // Ignored unless the token object, its token string and its game id are all present; an
        // empty string counts as missing.
        if (gameToken != null && !TextUtils.isEmpty(gameToken.getGameToken()) && !TextUtils.isEmpty(gameToken.getGameId())) {
            KwaiUserDispatcher.getInstance()
                    .handleGameToken(gameToken);
            // The scope comes from the current config, and it is set before saving, so the
            // persisted token carries it.
            gameToken.setScope(CommonConfig.getInstance()
                    .getLoginScope());
            // context is not checked here, so this relies on init having run.
            PreferenceUtil.saveGameToken(context, gameToken, CHANNEL_NAME);
        }
    }

    public static void onLoginSuccessAndReport() {
        login = true;
    }

    /**
     * Clears the in-memory state first, then the dispatcher's user data, then everything stored
     * under the kwai channel.
     */
    public static void onLogoff() {
        login = false;
        openServiceToken = null;
        KwaiUserDispatcher.getInstance()
                .cleanUserInfoWhenLogoff();
        PreferenceUtil.clear(context, CHANNEL_NAME);
    }

    /**
     * A null response is ignored; otherwise the token is kept in memory and saved together with
     * the open secret.
     */
    public static void onOauthLogin(LoginResponse response) {
        if (response != null) {
            openServiceToken = response.getOpenSToken();
            PreferenceUtil.save(context, CHANNEL_NAME, response.getOpenSToken(), response.getOpenSecret());
        }
    }


    /**
     * Null listeners and ones already present, compared with equals, are ignored, so each listener
     * is notified at most once; the same rule holds for the live, login and watch lists.
     */
    public synchronized static void registerBindListener(IBindListener bindListener) {

        if (bindListener == null || clientBindListenerList.contains(bindListener)) {
            return;
        }

        KwaiAPIFactory.clientBindListenerList.add(bindListener);

    }

    /**
     * Goes through createKwaiAPI, so it throws before init and drops the listener without error if
     * the API could not be loaded; the pay and unregister variants behave the same way.
     */
    public static synchronized void registerCashListener(ICashListener cashListener) {

        IKwaiAPI kwaiAPI = createKwaiAPI();
        if (kwaiAPI != null) {
            kwaiAPI.registerCashListener(cashListener);
        }
    }

    public synchronized static void registerLiveListener(ILiveListener liveListener) {

        if (liveListener == null || clientLiveListenerList.contains(liveListener)) {
            return;
        }

        KwaiAPIFactory.clientLiveListenerList.add(liveListener);

    }

    public synchronized static void registerLoginListener(ILoginListener loginListener) {

        if (loginListener == null || clientLoginListenerList.contains(loginListener)) {
            return;
        }

        KwaiAPIFactory.clientLoginListenerList.add(loginListener);

    }

    public static synchronized void registerPayListener(IPayListener payListener) {

        IKwaiAPI kwaiAPI = createKwaiAPI();
        if (kwaiAPI != null) {
            kwaiAPI.registerPayListener(payListener);
        }
    }

    public synchronized static void registerWatchLiveListener(IWatchLiveListener watchListener) {

        if (watchListener == null || clientWatchListenerList.contains(watchListener)) {
            return;
        }

        KwaiAPIFactory.clientWatchListenerList.add(watchListener);

    }

    public static void registerWebViewClientProxy(IWebViewClientProxy proxy) {
        CommonConfigManager.registerWebViewClientProxy(proxy);
    }

    /**
     * Passing null clears the current reference's target but keeps the reference object, so
     * getBindHandler then returns null; a non-null handler replaces the old reference.
     */
    public static void setBindHandler(IBindHandler handler) {
        if (handler == null) {
            if (bindHandlerRef != null) {
                bindHandlerRef.clear();
            }
        } else {
            bindHandlerRef = new WeakReference<>(handler);
        }
    }

    /**
     * Same null-clears and non-null-replaces rule as setBindHandler.
     */
    public static void setLiveHandler(ILiveHandler handler) {
        if (handler == null) {
            if (liveHandlerRef != null) {
                liveHandlerRef.clear();
            }
        } else {
            liveHandlerRef = new WeakReference<>(handler);
        }

    }

    /**
     * Same null-clears and non-null-replaces rule as setBindHandler.
     */
    public static void setLoginHandler(ILoginHandler handler) {
        if (handler == null) {
            if (loginHandlerRef != null) {
                loginHandlerRef.clear();
            }
        } else {
            loginHandlerRef = new WeakReference<>(handler);
        }
    }

    public static void setWelcomeMessage(String msg) {
        sWelcomeMessage = msg;
    }

    /**
     * Null is ignored, and removing a listener that was never registered changes nothing.
     */
    public synchronized static void unRegisterBindListener(IBindListener bindListener) {

        if (bindListener == null) {
            return;
        }

        KwaiAPIFactory.clientBindListenerList.remove(bindListener);
    }

    public static synchronized void unRegisterCashListener(ICashListener cashListener) {
        IKwaiAPI kwaiAPI = createKwaiAPI();
        if (kwaiAPI != null) {
            kwaiAPI.unRegisterCashListener(cashListener);
        }
    }

    public synchronized static void unRegisterLiveListener(ILiveListener liveListener) {

        if (liveListener == null) {
            return;
        }

        KwaiAPIFactory.clientLiveListenerList.remove(liveListener);
    }

    public synchronized static void unRegisterLoginListener(ILoginListener loginListener) {

        if (loginListener == null) {
            return;
        }

        KwaiAPIFactory.clientLoginListenerList.remove(loginListener);
    }

    public static synchronized void unRegisterPayListener(IPayListener payListener) {

        IKwaiAPI kwaiAPI = createKwaiAPI();
        if (kwaiAPI != null) {
            kwaiAPI.unRegisterPayListener(payListener);
        }
    }

    public synchronized static void unRegisterWatchLiveListener(IWatchLiveListener listener) {

        if (listener == null) {
            return;
        }

        KwaiAPIFactory.clientWatchListenerList.remove(listener);
    }

    /**
     * Needs init; validation is done against the stored context.
     */
    public static boolean validateApp() {
        checkInitialized();
        return KwaiOauthManager.validateApp(context);
    }

    /**
     * Same as the full init without an app log.
     */
    public static void init(Application application, String appId, boolean isExempt, boolean debug, boolean isHdChannel, GlobalConfigListener globalConfigListener) {
        init(application, appId, isExempt, debug, isHdChannel, null, globalConfigListener);
    }

    /**
     * Sets up the whole SDK state for the process and must run before any method that calls
     * checkInitialized.
     */
    public static void init(Application application, String appId, boolean isExempt, boolean debug, boolean isHdChannel, ILog log, GlobalConfigListener globalConfigListener) {
        // The app log is installed first, so the steps that follow can already log through it.
        com.kwai.opensdk.allin.internal.log.Log.setAppLog(log);
        KwaiAPIFactory.debug = debug;
        touristAllow = isExempt;
        // The context must be set before the preference reads below, because they all take it.
        context = application.getApplicationContext();
        // Restores the saved login state for the kwai channel: the open-service token here, and
        // the game token handed to the dispatcher on the next line.
        openServiceToken = PreferenceUtil.getOpenSToken(context, CHANNEL_NAME);
        KwaiUserDispatcher.getInstance()
                .handleGameToken(PreferenceUtil.getGameToken(context, CHANNEL_NAME));
        CommonConfig.getInstance()
                .setHasChange(isHdChannel);
        // Foreground tracking covers only activities whose lifecycle starts after this
        // registration.
        application.registerActivityLifecycleCallbacks(AppForegroundStatusTracker.getInstance());
        LocalServerTimeManager.getInstance()
                .init(application);

        CommonConfigManager.setGlobalConfigListener(globalConfigListener);

        // Runs after the tokens above have been read, on the preferences stored for the same
        // channel.
        PreferenceUtil.hotfixOldVersionRefreshToken(context, CHANNEL_NAME);

        // Platform setup runs last, after the config, listener and stored state are in place.
        PlatformManager.getInstance()
                .init(context);
    }
}
