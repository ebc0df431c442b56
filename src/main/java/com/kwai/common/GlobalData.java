/*
 * Static holder of process-wide SDK state. Each field is set by its setter and read back directly;
 * for a missing value it falls back to KwaiGameSDK or CommonConfig. The developer config is filled
 * lazily. Values the game sets at run time are kept in a separate map and also written into the
 * live Properties, so they win over the asset file whether they arrive before or after it is
 * loaded. Activity-related calls hold no state here and go straight to KwaiGameSDK and
 * ActivityLifeCycleManager.
 */
package com.kwai.common;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.utils.AllInSdkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Process-wide state of the SDK: application, main thread handler, main activity, init listener,
 * publish market and the developer config (assets/allin_developer_config.properties plus the values
 * the game sets at run time). Activity listeners and the main activity are KwaiGameSDK's own, so
 * both sides see the same ones.
 */
public class GlobalData {

    /**
     * Null until setContext runs; getContext then uses KwaiGameSDK's application context instead.
     */
    private static volatile Application sContext;
    private static volatile Handler sMainThreadHandler;
    private static volatile AllInInitListener sAllInInitListener;
    private static volatile String sPublishAppMarket;
    /**
     * What the game passed to init as its main id (game id, else the application class name).
     */
    private static volatile String sMainName;

    /**
     * The merged config that getProperties returns and callers read. It is also the lock that
     * guards all three property fields.
     */
    private static final Properties sProperties = new Properties();
    /**
     * Keeps every value from setProperties, so they can be laid over the file values when the file
     * loads later.
     */
    private static final Map<String, String> sSetProperties = new HashMap<>();
    /**
     * Not volatile, because it is only read and written while holding the sProperties lock.
     */
    private static boolean sPropertiesLoaded;

    private GlobalData() {
    }

    public static Application getContext() {
        Application context = sContext;
        return context != null ? context : KwaiGameSDK.getApplicationContext();
    }

    public static void setContext(Application context) {
        sContext = context;
    }

    public static void setMainThreadHanlder(Handler handler) {
        sMainThreadHandler = handler;
    }

    public static void initMain(String mainName) {
        sMainName = mainName;
    }

    /**
     * The activity given to KwaiGameSDK.initMain, else the last activity started.
     */
    public static Activity getMainActivity() {
        Activity activity = KwaiGameSDK.getMainActivity();
        if (activity == null) {
            activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        }
        return activity;
    }

    public static List<ActivityLifeCycleListener> getActivityLifeCycleListener() {
        return KwaiGameSDK.getActivityLifeCycleListener();
    }

    public static void addActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        KwaiGameSDK.addActivityLifeCycleListener(listener);
    }

    public static AllInInitListener getAllInSdkListener() {
        return sAllInInitListener;
    }

    public static void setAllInSdkListener(AllInInitListener listener) {
        sAllInInitListener = listener;
    }

    /**
     * The market set at run time, else the one of the developer config.
     */
    public static String getPublishAppMarket() {
        String market = sPublishAppMarket;
        // An empty string counts as unset, so setPublishAppMarket("") or setPublishAppMarket(null)
        // falls back to the profile value.
        return TextUtils.isEmpty(market) ? CommonConfig.getPublishAppMarketFromProfile() : market;
    }

    public static void setPublishAppMarket(String market) {
        sPublishAppMarket = market;
    }

    /**
     * The application's label; null before the context is set.
     */
    public static String getAppName() {
        Application context = getContext();
        if (context == null) {
            return null;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // Either the ApplicationInfo or its label may be missing; both cases give null instead of
        // throwing.
        CharSequence label = info == null ? null : info.loadLabel(context.getPackageManager());
        return label == null ? null : label.toString();
    }

    /**
     * The developer config, loaded from the assets the first time a context is there, with the
     * values the game set (setProperties) over it. The same object on every call.
     */
    public static Properties getProperties() {
        // The context is read outside the lock. If it is still null, the load is put off and only
        // the values set so far are returned, and a later call made with a context does the load.
        Application context = getContext();
        synchronized (sProperties) {
            if (!sPropertiesLoaded && context != null) {
                // marked first, so a call made while loading (e.g. by the log) does not load again
                sPropertiesLoaded = true;
                Properties loaded = AllInSdkUtil.getProperties(context, KwaiGameConstant.ChannelConfig);
                if (loaded != null) {
                    sProperties.putAll(loaded);
                }
                // Applied after the file values so run-time values win. Example: the file has a=1
                // and the game called setProperties with a=2 before the load; getProperty("a")
                // gives 2.
                sProperties.putAll(sSetProperties);
            }
            return sProperties;
        }
    }

    /**
     * Adds the given values to the developer config, replacing the same keys.
     */
    public static void setProperties(Map<String, String> params) {
        if (params == null) {
            return;
        }
        synchronized (sProperties) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null keys and values are skipped because Properties, being a Hashtable, throws
                // on null.
                if (entry.getKey() != null && entry.getValue() != null) {
                    sSetProperties.put(entry.getKey(), entry.getValue());
                    // Written to both maps: to the live one so the value is seen at once, and to
                    // the kept one so a later first load does not overwrite it.
                    sProperties.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    public static String getPropertieByKey(String key, String defaultValue) {
        // defaultValue is returned when the key is in neither the file nor the run-time values.
        return getProperties().getProperty(key, defaultValue);
    }
}
