/*
 * Finds ad plugin implementations by class name, registers them by channel key, and routes load,
 * show and configuration calls to them. Creating a plugin depends on privacy consent: while
 * consent is pending, addAdImpl only records which plugin classes resolve, and the constructor's
 * listeners later run registration and reInitAdPlugin again. A load picks its plugin in one of
 * three ways: the per-type config, the auto fallback chain in getAutoApi, or a scene lookup. It
 * then fills an empty slot id from stored params, validates through checkError and posts the
 * plugin call to the main-thread handler. Position registrations are held in mPositionsMapTemp
 * until consent and a setup config let them reach the config manager. An app-to-home event handler
 * decides, on return to the foreground, whether a hot-start splash may be offered.
 */
package com.kwai.allin.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.kwai.allin.ad.auto.task.ConfigTask;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.JavaUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ThreadUtil;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.ADExposeLimitManager;
import com.kwai.allin.ad.config.DefaultADConfigManager;
import com.kwai.allin.ad.config.model.DefaultADSlotIds;
import com.kwai.allin.ad.config.model.DefaultADStrategy;
import com.kwai.allin.ad.config.model.SetupConfig;
import com.kwai.allin.ad.newapi.ADApiV2;
import com.kwai.allin.ad.preload.ADPreloadManager;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.event.event.ADVideoShowEvent;
import com.kwai.common.internal.event.event.App2HomeEvent;
import com.kwai.common.internal.event.event.RewardVideoShowEvent;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.permission.PermissionRemindManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ADApi {

    /**
     * Minimum time in milliseconds the app must stay in the background before a return to the
     * foreground may offer a splash ad. It is overwritten from the
     * background_splash_ad_show_internal property on each foreground return that passes the
     * earlier checks.
     */
    private static long BACKGROUND_SPLASH_AD_SHOW_INTERNAL = 2000L;

    private static final String TAG = "ADApi";

    /**
     * Plugin class names tried in this order by the static initializer and by reload. The first
     * one that instantiates while no default is set becomes DEFAULT_CHANNEL.
     */
    protected static final String[] CHANNEL_IMPL = new String[]{"com.kwai.allin.ad.api.Pangolin", "com.kwai.allin.ad.api.Sigmob", "com.kwai.allin.ad.api.KwaiAd", "com.kwai.allin.ad.api.GdtAd", "com.kwai.allin.ad.api.VIVO", "com.kwai.allin.ad.api.OPPOApi", "com.kwai.allin.ad.api.XIAOMIApi", "com.kwai.allin.ad.api.UCApi", "com.kwai.allin.ad.api.M4399Api", "com.kwai.allin.ad.api.HUAWEIApi", "com.kwai.allin.ad.guaranteed.api.GuaranteedApi", "com.kwai.allin.ad.mintegral.api.MintegralApi", "com.kwai.allin.ad.api.AD233", "com.kwai.allin.ad.admob.api.AdmobApi"};

    /**
     * Names from CHANNEL_IMPL whose classes resolved while consent was pending. The consent
     * callbacks run addAdImpl again over exactly these names, or reload all of CHANNEL_IMPL when
     * the set is empty.
     */
    private static HashSet<String> AD_PLUGIN_IMPL = new HashSet<>();

    /**
     * Channel order loaded once from the shared preference KEY_AD_CHANNEL and split on colons. It
     * stays null until both a context and a saved value exist.
     */
    private static String[] DEF_CHANNEL;

    /**
     * Channel key order of last resort, used by getAutoApi when neither the server config nor the
     * saved order yields a plugin.
     */
    private static String[] DEF_CHANNEL_LOCAL = {"kwai", "bytedance", "gdt", "sigmob", "oppo", "vivo", "huawei", "uc", "xiaomi", "4399", "guaranteed", "mintegral", "233", "admob"};

    /**
     * Cached device id. While it is empty, getDeviceId queries telephony again on each call.
     */
    private static String IMEI = "";
    private static String DEFAULT_CHANNEL;
    private static boolean DEBUG = false;
    private static boolean CAN_REQUEST_PERMISSION = true;
    /**
     * Registered plugins keyed by their own getSDKChannel value, so a second plugin reporting the
     * same key replaces the first.
     */
    public static Map<String, IAD> CHANNEL = new HashMap();
    /**
     * Handler on the main looper. Every load and hideAD posts its plugin work here, so plugins are
     * called on the UI thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Per-channel slot ids set through addParams. They are looked up before params_local in fixId
     * and getChannelParams.
     */
    public static Map<String, Param> params = new HashMap();
    public static Map<String, Param> params_local = new HashMap();
    private static Map<Integer, Position> positionMap = new HashMap();
    private static ClassLoader mClassLoader;
    /**
     * Becomes true when the first config-result callback fires. From then on, addAdImpl may create
     * plugins whenever no privacy prompt is pending.
     */
    private static boolean mConfigResultCallback = false;
    /**
     * When false, addAdImpl and registerPosition skip all consent gating. The static initializer
     * always runs with the initial true value, because calling setWaitPrivacy loads and
     * initializes the class first.
     */
    private static boolean mWaitPrivacy = true;
    /**
     * Shared instance, created while the static fields are still initializing, so its constructor
     * runs before the static block registers any plugin.
     */
    protected static ADApi api = new ADApi();
    /**
     * When true, getSlotId ignores caller-supplied ids and uses only params.
     */
    static volatile boolean mHasLocalFile = false;
    /**
     * Controls whether reInitAdPlugin pushes params_local into the plugins.
     */
    public static volatile boolean ismFinshLocalAssetsAd = false;
    private ConfigChannel config;
    private long mBackGroundTime;
    private GameBackgroundSwitchListener mGameBackgroundSwitchListener;
    private OnHttpProxy mHttpProxy;
    private Map<String, Integer> mPositionsMapTemp;
    private SceneListener mSceneListener;
    /**
     * Number of permission requests requestImei has already issued; requests stop at 5.
     */
    private int TIME = 0;
    /**
     * Load timeout in milliseconds, even though setTimeout takes seconds.
     */
    private long mTimeout = 10000;
    /**
     * Listener for the hot-start splash loads and shows started by enableHotStartSplash; each
     * callback only logs.
     */
    private final OnADSceneListener onADListener = new OnADSceneListener() {
        public void onAdLoad(String position, String platform, int code, String message, ADHandler handler) {
            Log.d("热启开屏", "onAdLoad " + position + "---" + platform + "---" + message);
        }

        public void onAdClick(String position, String platform) {
            Log.d("热启开屏", "onAdClick");
        }

        public void onAdShow(String position, String platform) {
            Log.d("热启开屏", "onAdShow");
        }

        public void onAdClose(String position, String platform) {
            Log.d("热启开屏", "onAdClose");
        }

        public void onAdCompletion(String position, int time, String platform) {
            Log.d("热启开屏", "onAdCompletion");
        }

        public void onAdReward(String position, String productId, int amount, String platform) {
            Log.d("热启开屏", "onAdReward");
        }
    };
    private EventHandler mEventHandler = new EventHandler();

    /**
     * Told on a foreground return when a splash may be shown: canPlayAD if a splash video is
     * cached, noCachedAD otherwise.
     */
    public interface GameBackgroundSwitchListener {
        void canPlayAD();

        void noCachedAD();
    }

    /**
     * Receives app-to-home events once the constructor registers it. background stamps the time
     * that foreground measures against.
     */
    private class EventHandler extends KwaiEventHandler implements App2HomeEvent {
        private EventHandler() {
        }

        public void background() {
            ADApi.this.mBackGroundTime = System.currentTimeMillis();
        }

        /**
         * Always forwards to onForeground first. Then the hot-start splash is gated in order: hot
         * reload must be enabled, the elapsed time must not fall inside the type-4 interval from
         * the expose limit manager, and the splash exposure limit must not be reached.
         */
        public void foreground() {
            ADApi.this.onForeground();
            if (!ADExposeLimitManager.getInstance().isHodReload()) {
                Log.e("ADApi", "splash ad hot reload close");
            } else if (!(ADApi.this.mBackGroundTime > 0 && System.currentTimeMillis() - ADApi.this.mBackGroundTime < ADExposeLimitManager.getInstance().getIntervalByADType(4))) {
                if (ADExposeLimitManager.getInstance().isReachExposureLimit(4)) {
                    Log.e("ADApi", "splash ad reach exposure limit");
                    return;
                }
                // The property is read on every qualifying return, so a changed value takes effect
                // at once; Long.parseLong throws on a non-numeric value.
                if (!TextUtils.isEmpty(GlobalData.getPropertieByKey("background_splash_ad_show_internal", ""))) {
                    ADApi.BACKGROUND_SPLASH_AD_SHOW_INTERNAL = Long.parseLong(GlobalData.getPropertieByKey("background_splash_ad_show_internal", ""));
                }
                long time = System.currentTimeMillis();
                // Example with the 2000 ms default: background at 10000 and foreground at 11500
                // gives 1500, so nothing happens. Foreground at 13000 gives 3000, so the listener
                // is told whether splash videos are cached.
                if (ADApi.this.mBackGroundTime != 0 && time > ADApi.this.mBackGroundTime && time - ADApi.this.mBackGroundTime > ADApi.BACKGROUND_SPLASH_AD_SHOW_INTERNAL) {
                    if (ADApi.this.mGameBackgroundSwitchListener != null) {
                        // Counts successfully cached videos for ad type 4; a nonzero count means a
                        // splash can play at once.
                        if (ADPreloadManager.getCacheSuccessVideoSize(4) != 0) {
                            ADApi.this.mGameBackgroundSwitchListener.canPlayAD();
                        } else {
                            ADApi.this.mGameBackgroundSwitchListener.noCachedAD();
                        }
                    } else {
                        Log.e("ADApi", "GameBackgroundSwitchListener is null");
                    }
                }
            } else {
                Log.e("ADApi", "splash ad is in interval range");
            }
        }
    }

    static {
        // Runs addAdImpl for every class named in CHANNEL_IMPL. Here mWaitPrivacy is true and
        // mClassLoader is null, so unless consent is already recorded, only the classes that
        // resolve are noted.
        int length = CHANNEL_IMPL.length;
        for (int i = 0; i < length; i++) {
            addAdImpl(CHANNEL_IMPL[i]);
        }
        mHasLocalFile = false;
        ismFinshLocalAssetsAd = false;
    }

    /**
     * Three outcomes. With no consent gating, or with consent given, the plugin is instantiated
     * and registered. While the config callback is pending, or a privacy prompt awaits agreement,
     * only resolvable classes are recorded. Otherwise the plugin is instantiated. Instantiation
     * goes through JavaUtil with mClassLoader, and the first plugin registered while
     * DEFAULT_CHANNEL is empty becomes the default.
     */
    private static void addAdImpl(String impl) {
        if (!mWaitPrivacy || PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
            IAD ad = JavaUtil.getInstance(impl, IAD.class, mClassLoader);
            if (ad != null) {
                CHANNEL.put(ad.getSDKChannel(), ad);
                if (TextUtils.isEmpty(DEFAULT_CHANNEL)) {
                    DEFAULT_CHANNEL = ad.getSDKChannel();
                    return;
                }
                return;
            }
            return;
        }
        // Until privacy is settled, only remember which plugins are present
        if (!mConfigResultCallback) {
            filterADPlugins();
            Flog.d(TAG, "addAdImpl: wait config task call back");
        } else if (PermissionRemindManager.getInstance().isPrivacyRemind() && !PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
            filterADPlugins();
            Flog.d(TAG, "addAdImpl: wait user agree privacy......");
        } else {
            IAD ad2 = JavaUtil.getInstance(impl, IAD.class, mClassLoader);
            if (ad2 != null) {
                CHANNEL.put(ad2.getSDKChannel(), ad2);
                if (TextUtils.isEmpty(DEFAULT_CHANNEL)) {
                    DEFAULT_CHANNEL = ad2.getSDKChannel();
                }
            }
        }
    }

    private static void filterADPlugins() {
        // addAdImpl calls this once per CHANNEL_IMPL entry. The full list is scanned only while
        // nothing is recorded or a custom class loader is set, so with the default loader the
        // first successful scan is kept.
        if (AD_PLUGIN_IMPL.isEmpty() || mClassLoader != null) {
            String[] strArr = CHANNEL_IMPL;
            int length = strArr.length;
            for (int i = 0; i < length; i++) {
                String impl = strArr[i];
                Class clazz = JavaUtil.getClasses(impl, mClassLoader);
                if (clazz != null) {
                    AD_PLUGIN_IMPL.add(impl);
                }
            }
        }
    }

    public boolean canRequestPermission() {
        return CAN_REQUEST_PERMISSION;
    }

    /**
     * Runs initDefault lazily when no default plugin exists. initDefault does nothing without a
     * default, so each call repeats the check until a plugin registers.
     */
    public static ADApi getApi() {
        if (api.getDefault() == null) {
            api.initDefault();
        }
        return api;
    }

    /**
     * Registers the event handler and, while consent is pending, installs two consent listeners;
     * the mConfigResultCallback guard makes the config-result path run only once. Both listeners
     * register the plugins again. The config path then either initializes them again and registers
     * the held positions, or keeps holding the positions. The agree path initializes them again
     * and registers positions after a 3000 ms UI delay.
     */
    public ADApi() {
        this.mEventHandler.register();
        if (mWaitPrivacy && !PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
            PermissionRemindManager.getInstance().setConfigResultCallBackListener(new PermissionRemindManager.ConfigResultListener() {
                public void onCallBack() {
                    if (!ADApi.mConfigResultCallback) {
                        ADApi.mConfigResultCallback = true;
                        if (ADApi.AD_PLUGIN_IMPL.isEmpty()) {
                            ADApi.reload(null);
                        } else {
                            Iterator<String> it = ADApi.AD_PLUGIN_IMPL.iterator();
                            while (it.hasNext()) {
                                ADApi.addAdImpl(it.next());
                            }
                        }
                        // Passing an empty map still flushes the held positions, because
                        // setupConfig merges mPositionsMapTemp into the config it receives.
                        ADApi.this.waitPrivacyAgree(new HashMap());
                    }
                }
            });
            PermissionRemindManager.getInstance().setPrivacyAgreeListener(new PermissionRemindManager.PermissionAgreeClickListener() {
                public void onAgree() {
                    // Consent can arrive before the config callback; with consent given, addAdImpl
                    // instantiates regardless of mConfigResultCallback.
                    if (ADApi.AD_PLUGIN_IMPL.isEmpty()) {
                        ADApi.reload(null);
                    } else {
                        Iterator<String> it = ADApi.AD_PLUGIN_IMPL.iterator();
                        while (it.hasNext()) {
                            ADApi.addAdImpl(it.next());
                        }
                    }
                    ADApi.this.reInitAdPlugin();
                    ThreadUtil.executeUIDelay(new Runnable() {
                        public void run() {
                            ADApi.this.registerPosition(new HashMap());
                        }
                    }, 3000);
                }
            });
        }
        // Every event is forwarded to SDKReport. An allin_sdk_ad_show event also posts an event: a
        // reward-video event when ad_type is "3", a video-show event otherwise. A missing product
        // is sent as an empty string.
        Log.setReport(new Log.Report() {
            public void report(String event, Map<String, String> map) {
                if (event.equals("allin_sdk_ad_show") && map != null) {
                    String ad_type = map.get("ad_type");
                    String product = map.get("ad_product");
                    if (TextUtils.isEmpty(ad_type) || !ad_type.equals(String.valueOf(3))) {
                        KwaiEventCenter.getInstance().post(ADVideoShowEvent.class).adVideoShow(TextUtils.isEmpty(product) ? "" : product);
                    } else {
                        KwaiEventCenter.getInstance().post(RewardVideoShowEvent.class).rewardVideoShow(TextUtils.isEmpty(product) ? "" : product);
                    }
                }
                android.util.Log.d("xcb", "-----addReportAndLog");
                SDKReport.report(event, map);
            }
        });
        // Routes this module's log calls to Flog at the same level.
        Log.setLogger(new Log.Logger() {
            public void v(String tag, String msg) {
                Flog.v(tag, msg);
            }

            public void d(String tag, String msg) {
                Flog.d(tag, msg);
            }

            public void i(String tag, String msg) {
                Flog.i(tag, msg);
            }

            public void e(String tag, String msg) {
                Flog.e(tag, msg);
            }

            public void w(String tag, String msg) {
                Flog.w(tag, msg);
            }
        });
    }

    /**
     * Null when no default channel is set, or when that channel's plugin is not registered.
     */
    public IAD getDefault() {
        return !TextUtils.isEmpty(DEFAULT_CHANNEL) ? CHANNEL.get(DEFAULT_CHANNEL) : null;
    }

    /**
     * Asks ConfigTask to check the splash setup with the default plugin's params, preferring
     * server params over local ones.
     */
    protected void initDefault() {
        IAD adapi = getDefault();
        if (adapi != null) {
            ConfigTask.checkSplash(getChannelParams(adapi.getSDKChannel()), true);
        }
    }

    /**
     * Example: with a default of "a", calling setDefault("b") with b unregistered keeps "a" and
     * skips initDefault. With no prior default, initDefault runs even for an unknown channel, but
     * does nothing because getDefault is still null.
     */
    public void setDefault(String channel) {
        String oldDefault = DEFAULT_CHANNEL;
        if (CHANNEL.containsKey(channel)) {
            DEFAULT_CHANNEL = channel;
        } else {
            Log.e("AD", "ad impl is not fount:" + channel);
        }
        if (oldDefault == null || !oldDefault.equals(DEFAULT_CHANNEL)) {
            initDefault();
        }
    }

    public boolean getDebug() {
        return DEBUG;
    }

    public void setDebug(boolean debug) {
        DEBUG = debug;
    }

    /**
     * Returns a cached IMEI at once; only an empty one is looked up through telephony.
     */
    public String getDeviceId() {
        if (!TextUtils.isEmpty(IMEI)) {
            return IMEI;
        }
        try {
            // A missing context or a refused phone-state permission throws; the exception is
            // caught and IMEI stays empty.
            TelephonyManager telephonyManager = (TelephonyManager) getApi().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                IMEI = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            Log.d("error", "_" + e);
        }
        return IMEI;
    }

    /**
     * Returns true while the id is unknown and fewer than 5 requests were issued, meaning a
     * permission result may still come. A request is only issued on API 23+ when
     * canRequestPermission allows it. Example: after five issued requests TIME is 5, and the
     * method returns false from then on.
     */
    public boolean requestImei() {
        if (!TextUtils.isEmpty(getDeviceId()) || this.TIME >= 5) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 23 && TextUtils.isEmpty(IMEI) && getApi().canRequestPermission()) {
            try {
                this.TIME++;
                getApi().getMainActivity().requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 1100001);
            } catch (Exception e) {
            }
        }
        return true;
    }

    public static String getVersion() {
        return "1.19.10";
    }

    /**
     * Auto selection order: the server config's default channel, then its default list, each
     * accepted only if it yields a drift slot id. Next comes the saved channel order, then
     * DEF_CHANNEL_LOCAL. In those last two lists, the first registered plugin with a drift slot id
     * wins, and failing that the first registered one. Returns null for null ids or when no listed
     * channel is registered.
     */
    private static IAD getAutoApi(Map<String, String> ids, int type) {
        IAD api2 = null;
        // first registered channel, used when none has a drift slot id
        IAD firstFound = null;
        if (ids == null) {
            return null;
        }
        ConfigChannel config2 = AdConfigManager.getInstance().getServerConfig();
        if (config2 != null) {
            if (CHANNEL.get(config2.defChannel) != null && hasAdDriftSlotId(CHANNEL.get(config2.defChannel), type, ids)) {
                api2 = CHANNEL.get(config2.defChannel);
            }
            if (api2 == null && config2.defaultList != null && config2.defaultList.size() > 0) {
                for (String key : config2.defaultList) {
                    IAD api3 = CHANNEL.get(key);
                    if (hasAdDriftSlotId(api3, type, ids)) {
                        api2 = api3;
                    }
                    if (api2 != null) {
                        return api2;
                    }
                }
            }
            // Saves the server order as colon-joined keys for calls made without a server config.
            // Example: defChannel "a" with defaultList [b, c] saves "a:b:c", and an empty
            // defChannel saves "b:c". DEF_CHANNEL reads this only while it is still null.
            Context context = getApi().getContext();
            if (context != null) {
                String chanStr = config2.defChannel;
                if (config2.defaultList != null && config2.defaultList.size() > 0) {
                    String joined = TextUtils.join(":", config2.defaultList);
                    chanStr = TextUtils.isEmpty(chanStr) ? joined : chanStr + ":" + joined;
                }
                if (!TextUtils.isEmpty(chanStr)) {
                    AppUtil.saveSP(context, "KEY_AD_CHANNEL", chanStr);
                }
            }
        }
        if (api2 == null) {
            // Double-checked load from preferences. When nothing was saved, the local list is
            // scanned right away, and its fallback returns the first registered plugin.
            if (DEF_CHANNEL == null) {
                synchronized (ADApi.class) {
                    if (DEF_CHANNEL == null) {
                        Context context2 = getApi().getContext();
                        if (context2 != null) {
                            String chanStr2 = AppUtil.getSP(context2, "KEY_AD_CHANNEL");
                            if (!TextUtils.isEmpty(chanStr2)) {
                                DEF_CHANNEL = chanStr2.split(":");
                            }
                        }
                    }
                    if (DEF_CHANNEL == null || DEF_CHANNEL.length <= 0) {
                        for (String ch : DEF_CHANNEL_LOCAL) {
                            if (CHANNEL.containsKey(ch)) {
                                api2 = CHANNEL.get(ch);
                                if (firstFound == null) {
                                    firstFound = api2;
                                }
                                if (hasAdDriftSlotId(api2, type, ids)) {
                                    return api2;
                                }
                            }
                        }
                        if (firstFound != null) {
                            return firstFound;
                        }
                    }
                }
            }
            // Saved order: the first registered channel with a drift slot id wins; otherwise the
            // first registered one is returned before the local list is tried.
            String[] strArr = DEF_CHANNEL;
            if (strArr != null) {
                int length = strArr.length;
                for (int i = 0; i < length; i++) {
                    String ch2 = strArr[i];
                    if (CHANNEL.containsKey(ch2)) {
                        api2 = CHANNEL.get(ch2);
                        if (firstFound == null) {
                            firstFound = api2;
                        }
                        if (hasAdDriftSlotId(api2, type, ids)) {
                            return api2;
                        }
                    }
                }
            }
            if (firstFound != null) {
                return firstFound;
            }
            // Reached only when no channel in the saved order is registered; the local list is
            // scanned the same way.
            for (String ch3 : DEF_CHANNEL_LOCAL) {
                if (CHANNEL.containsKey(ch3)) {
                    api2 = CHANNEL.get(ch3);
                    if (firstFound == null) {
                        firstFound = api2;
                    }
                    if (hasAdDriftSlotId(api2, type, ids)) {
                        return api2;
                    }
                }
            }
            if (firstFound != null) {
                api2 = firstFound;
            }
        }
        return api2;
    }

    /**
     * A plugin qualifies only when the config manager maps its channel, the type and the resolved
     * slot id to a non-empty drift slot id.
     */
    private static boolean hasAdDriftSlotId(IAD api2, int type, Map<String, String> ids) {
        if (api2 == null) {
            return false;
        }
        if (TextUtils.isEmpty(AdConfigManager.getInstance().getAdDriftSlotId(api2.getSDKChannel(), type, getSlotId(api2, type, ids)))) {
            return false;
        }
        return true;
    }

    /**
     * Takes the type's id from params. Type 4 has no case here, so a splash id comes only from the
     * caller's ids. A caller-supplied id for the channel overrides params unless mHasLocalFile is
     * set. Returns an empty string only for a null plugin.
     */
    private static String getSlotId(IAD api2, int type, Map<String, String> ids) {
        if (api2 == null) {
            return "";
        }
        String id = null;
        Param param = params.get(api2.getSDKChannel());
        if (param != null) {
            switch (type) {
                case 0:
                    id = param.getBannerId();
                    break;
                case 1:
                    id = param.getInteractId();
                    break;
                case 2:
                    id = param.getVideoId();
                    break;
                case 3:
                    id = param.getRewardVideoId();
                    break;
                case 5:
                    id = param.getFeedId();
                    break;
                case 6:
                    id = param.getDrawId();
                    break;
            }
        }
        if (!mHasLocalFile && ids.containsKey(api2.getSDKChannel())) {
            return ids.get(api2.getSDKChannel());
        }
        return id;
    }

    /**
     * True only for a registered plugin that reports itself initialized.
     */
    static boolean isChannelInit(String channel) {
        IAD ad = CHANNEL.get(channel);
        if (ad != null && ad.isInit()) {
            return true;
        }
        return false;
    }

    /**
     * Initializes every registered plugin with the activity before checking for a default;
     * preloading starts only when a default plugin exists.
     */
    public void init(Activity activity) {
        LifeUtil.getInstance().init(activity);
        for (Map.Entry<String, IAD> entry : CHANNEL.entrySet()) {
            entry.getValue().initWithActivity(activity);
        }
        if (getDefault() == null) {
            return;
        }
        ADPreloadManager.onMainActivityOnCreate();
    }

    /**
     * Unlike init(Activity), returns before any plugin initialization when no default plugin
     * exists.
     */
    public void init(Activity activity, String channel) {
        LifeUtil.getInstance().init(activity);
        if (getDefault() == null) {
            return;
        }
        for (Map.Entry<String, IAD> entry : CHANNEL.entrySet()) {
            entry.getValue().initWithActivity(activity);
        }
        ADPreloadManager.onMainActivityOnCreate();
    }

    /**
     * If oversea privacy is already granted, plugins initialize at once. Otherwise initialization
     * waits for the agree listener, and the dialog is shown.
     */
    public void initOverseaChannel(Activity activity) {
        LifeUtil.getInstance().init(activity);
        if (api.getDefault() == null) {
            return;
        }
        if (PermissionRemindManager.getInstance().getOverseaPrivacyState(activity)) {
            for (Map.Entry<String, IAD> entry : CHANNEL.entrySet()) {
                entry.getValue().initWithActivity(activity);
            }
            return;
        }
        PermissionRemindManager.getInstance().setPrivacyAgreeListener(new PermissionRemindManager.PermissionAgreeClickListener() {
            public void onAgree() {
                for (Map.Entry<String, IAD> entry : ADApi.CHANNEL.entrySet()) {
                    entry.getValue().initWithActivity(activity);
                }
            }
        });
        PermissionRemindManager.getInstance().showOverseaPrivacyDialog(activity);
    }

    /**
     * Forwards app creation to the plugins registered now; plugins registered later receive it
     * through reInitAdPlugin.
     */
    public void onAppCreate(Context context) {
        LifeUtil.getInstance().init(context);
        for (Map.Entry<String, IAD> entry : CHANNEL.entrySet()) {
            entry.getValue().onAppCreate(context);
        }
    }

    public void setCanRequestPermission(boolean can) {
        CAN_REQUEST_PERMISSION = can;
    }

    public Context getContext() {
        return LifeUtil.getInstance().getAppContext();
    }

    public Activity getMainActivity() {
        return LifeUtil.getInstance().getMainActivity();
    }

    public Map<String, Param> getParams() {
        return params;
    }

    /**
     * Server-set params win; params_local is consulted only when params has no entry for the
     * channel.
     */
    public Param getChannelParams(String channel) {
        if (params.get(channel) == null) {
            return params_local.get(channel);
        }
        return params.get(channel);
    }

    public Map<Integer, Position> getPositionMap() {
        return positionMap;
    }

    public Map<String, IAD> getAllChannelImpl() {
        return CHANNEL;
    }

    public static Handler getMainHandler() {
        return mHandler;
    }

    /**
     * Returns true when the load must stop. The checks run in order: listener, context, main
     * activity, initialized plugin, legal slot id. Every failure after the first reports code 102
     * to the listener; a null listener fails silently.
     */
    private static boolean checkError(IAD api2, int category, int type, String slotId, OnADSceneListener listener) {
        if (listener == null) {
            Log.d("load", "call load fail with listener is null " + slotId);
            return true;
        } else if (getApi().getContext() == null) {
            listener.onAdDidLoad(type, category, "", slotId, 102, "you should init first", null);
            Log.d("load", "call load fail with context is null" + slotId);
            return true;
        } else if (getApi().getMainActivity() == null) {
            Log.d("load", "call load fail with activity is null " + slotId);
            listener.onAdDidLoad(type, category, "", slotId, 102, "you should init first", null);
            return true;
        } else if (api2 == null || !api2.isInit()) {
            Log.d("load", "call load fail with ad Illegal " + slotId);
            listener.onAdDidLoad(type, category, "", slotId, 102, "you should init first", null);
            return true;
        } else if (!api2.checkSlotIdIllegal(slotId, type)) {
            return false;
        } else {
            Log.d("load", "call load fail with slotId Illegal " + slotId);
            listener.onAdDidLoad(type, category, "", slotId, 102, "slotId is null", null);
            return true;
        }
    }

    /**
     * Fills an empty id from params, then from params_local, using one type-to-getter mapping that
     * includes splash type 4. Example: fixId("", plugin, 3) with no params entry but a local entry
     * returns the local reward video id. A non-empty id is returned unchanged; the result is null
     * or empty when neither source has one.
     */
    public static String fixId(String id, IAD api2, int type) {
        Param param;
        Param param2;
        if (TextUtils.isEmpty(id) && (param2 = params.get(api2.getSDKChannel())) != null) {
            switch (type) {
                case 0:
                    id = param2.getBannerId();
                    break;
                case 1:
                    id = param2.getInteractId();
                    break;
                case 2:
                    id = param2.getVideoId();
                    break;
                case 3:
                    id = param2.getRewardVideoId();
                    break;
                case 4:
                    id = param2.getSplashId();
                    break;
                case 5:
                    id = param2.getFeedId();
                    break;
                case 6:
                    id = param2.getDrawId();
                    break;
            }
        }
        if (TextUtils.isEmpty(id) && (param = params_local.get(api2.getSDKChannel())) != null) {
            switch (type) {
                case 0:
                    id = param.getBannerId();
                    break;
                case 1:
                    id = param.getInteractId();
                    break;
                case 2:
                    id = param.getVideoId();
                    break;
                case 3:
                    id = param.getRewardVideoId();
                    break;
                case 4:
                    id = param.getSplashId();
                    break;
                case 5:
                    id = param.getFeedId();
                    break;
                case 6:
                    id = param.getDrawId();
                    break;
            }
        }
        return id;
    }

    /**
     * Category 1 load. The plugin comes from getAutoApi and the drift slot id is resolved
     * synchronously; then, on the main thread, the id is filled and validated and the plugin is
     * called. loadAd is tried first. Only when it returns false does the per-type fallback run,
     * which covers types 0 to 3 and reports "type is null" for the rest.
     */
    public static void loadADAutoByType(int type, final Map<String, String> defaultIds, Map<String, Object> map, final OnADSceneListener listener) {
        IAD api2 = getAutoApi(defaultIds, type);
        if (api2 != null) {
            final String id = AdConfigManager.getInstance().getAdDriftSlotId(api2.getSDKChannel(), type, getSlotId(api2, type, defaultIds));
            Log.d("load", "call by auto:" + api2.getSDKChannel() + "default id:" + defaultIds.get(api2.getSDKChannel()) + " finalId:" + id);
            // An empty drift slot id ends the load with code 102; with no listener the call simply
            // returns.
            if (TextUtils.isEmpty(id)) {
                Log.d("auto", "slotId is null");
                if (listener != null) {
                    listener.onAdDidLoad(type, 1, "", "", 102, "slotId is null", null);
                    return;
                }
                return;
            }
            reportLoad(1, type, id, api2.getSDKChannel());
            final Map<String, Object> map2 = map;
            final int i = type;
            final IAD iad = api2;
            final OnADSceneListener onADSceneListener = listener;
            getMainHandler().post(new Runnable() {
                public void run() {
                    String realSlotId = ADApi.fixId(id, iad, i);
                    if (!ADApi.checkError(iad, 1, i, realSlotId, onADSceneListener)) {
                        ADCell cell = ADControl.createCell(realSlotId, i, 1, iad.getSDKChannel(), onADSceneListener);
                        cell.setParams(map2);
                        // True means the plugin accepted the cell-based request; false hands the
                        // load to the per-type methods below.
                        if (!iad.loadAd(realSlotId, i, cell)) {
                            if (3 == i) {
                                iad.loadRewardVideo(1, realSlotId, map2, onADSceneListener);
                            } else if (2 == i) {
                                iad.loadVideo(1, realSlotId, map2, onADSceneListener);
                            } else if (i == 0) {
                                iad.loadBanner(1, realSlotId, map2, onADSceneListener);
                            } else if (1 == i) {
                                iad.loadInterstitial(1, realSlotId, map2, onADSceneListener);
                            } else {
                                Log.d("auto", "type is null:" + i);
                                if (onADSceneListener != null) {
                                    onADSceneListener.onAdDidLoad(i, 1, "", "", 102, "type is null", null);
                                }
                            }
                        }
                    }
                }
            });
        } else if (listener != null) {
            Log.d("auto", "impl is null:type" + type);
            listener.onAdDidLoad(type, 1, "", "", 102, "ad impl is null", null);
        }
    }

    /**
     * Category 0 load, using the plugin configured for the type or else the default plugin. The id
     * is filled through fixId before posting, while reportLoad logs the caller's original id. It
     * follows the same loadAd-then-fallback order as the auto path, and unsupported types report
     * "can not fount ad type".
     */
    public void loadAdByType(final String id, final int type, final Map<String, Object> map, final OnADSceneListener listener) {
        final IAD api2 = currentAdImpl(type);
        if (api2 != null) {
            final String slotId = fixId(id, api2, type);
            Log.d("load", "call by type:" + type + " / defaultId:" + id + " finalId:" + slotId);
            reportLoad(0, type, id, api2.getSDKChannel());
            getMainHandler().post(new Runnable() {
                public void run() {
                    if (!ADApi.checkError(api2, 0, type, slotId, listener)) {
                        ADCell cell = ADControl.createCell(slotId, type, 0, api2.getSDKChannel(), listener);
                        cell.setParams(map);
                        if (!api2.loadAd(slotId, type, cell)) {
                            int i = type;
                            if (i == 0) {
                                api2.loadBanner(0, slotId, map, listener);
                            } else if (2 == i) {
                                api2.loadVideo(0, slotId, map, listener);
                            } else if (3 == i) {
                                api2.loadRewardVideo(0, slotId, map, listener);
                            } else if (1 == i) {
                                api2.loadInterstitial(0, slotId, map, listener);
                            } else if (listener != null) {
                                listener.onAdDidLoad(i, 0, "", slotId, 102, "can not fount ad type", null);
                            }
                        }
                    }
                }
            });
        } else if (listener != null) {
            listener.onAdDidLoad(type, 0, "", "", 102, "can not fount ad plugin", null);
        }
    }

    /**
     * Category 2 load: the scene listener maps the scene to a channel, type and slot id. On the
     * main thread the filled id is written back into the returned info object, changing it in
     * place. A missing scene listener or an unknown scene reports code 102 with type -1.
     */
    public void loadAdByScene(String scene, final Map<String, Object> map, final OnADSceneListener listener) {
        Log.d("load", "call by scene:" + scene);
        if (this.mSceneListener != null) {
            final SceneListener.Info info = this.mSceneListener.getInfo(scene);
            if (info != null) {
                final IAD api2 = CHANNEL.get(info.channel);
                if (api2 != null) {
                    reportLoad(2, info.adType, info.slotId, api2.getSDKChannel());
                    getMainHandler().post(new Runnable() {
                        public void run() {
                            info.slotId = ADApi.fixId(info.slotId, api2, info.adType);
                            if (!ADApi.checkError(api2, 2, info.adType, info.slotId, listener)) {
                                ADCell cell = ADControl.createCell(info.slotId, info.adType, 2, api2.getSDKChannel(), listener);
                                cell.setParams(map);
                                if (!api2.loadAd(info.slotId, info.adType, cell)) {
                                    int i = info.adType;
                                    if (i == 0) {
                                        api2.loadBanner(2, info.slotId, map, listener);
                                    } else if (2 == i) {
                                        api2.loadVideo(2, info.slotId, map, listener);
                                    } else if (3 == i) {
                                        api2.loadRewardVideo(2, info.slotId, map, listener);
                                    } else if (1 == i) {
                                        api2.loadInterstitial(2, info.slotId, map, listener);
                                    } else if (listener != null) {
                                        listener.onAdDidLoad(-1, 2, "", info.slotId, 102, "can not fount ad type", null);
                                    }
                                }
                            }
                        }
                    });
                    return;
                }
                return;
            }
        }
        if (listener != null) {
            listener.onAdDidLoad(-1, 2, "", "", 102, "can not fount ad scene", null);
        }
    }

    public void setSceneListener(SceneListener sceneListener) {
        this.mSceneListener = sceneListener;
    }

    /**
     * enableHotStartSplash replaces this listener with its own.
     */
    public void setGameBackgroundSwitchListener(GameBackgroundSwitchListener listener) {
        this.mGameBackgroundSwitchListener = listener;
    }

    public void setLocalADPath(List<String> paths) {
        DefaultADConfigManager.getInstance().setLocalADName(paths);
    }

    /**
     * Every params value goes into one DefaultADSlotIds entry for the given key and type, whatever
     * its map key. The strategy is set before the slots are added.
     */
    public void setDefaultADConfig(DefaultADStrategy strategy, Map<String, Param> params, String key, int adType) {
        List<Param> paramList = new ArrayList<>();
        List<DefaultADSlotIds> list = new ArrayList<>();
        for (Map.Entry<String, Param> entry : params.entrySet()) {
            paramList.add(entry.getValue());
        }
        list.add(new DefaultADSlotIds(key, adType, paramList));
        DefaultADConfigManager.getInstance().setDefaultADStrategy(strategy);
        DefaultADConfigManager.getInstance().addDefaultADSlots(list);
    }

    /**
     * With a cached splash video, the ad at position is shown through ADApiV2. Otherwise a type 4
     * load starts with an empty id, which fixId fills from stored params. The per-type fallback in
     * loadAdByType has no splash branch, so this load depends on the plugin's loadAd.
     */
    public void enableHotStartSplash(final String position) {
        setGameBackgroundSwitchListener(new GameBackgroundSwitchListener() {
            public void canPlayAD() {
                Flog.d("ADApi", "canPlayAD");
                ADApi.this.showAD(position, ADApi.this.onADListener);
            }

            public void noCachedAD() {
                Flog.d("ADApi", "noCachedAD");
                ADApi.this.loadAdByType("", 4, null, ADApi.this.onADListener);
            }
        });
    }

    /**
     * Pushes local asset params into plugins only once local assets are finished, then server
     * params (which take precedence), then repeats app
     * and activity initialization for plugins created late after consent. A failure in initParam
     * is logged and does not stop the init steps.
     */
    private void reInitAdPlugin() {
        Context mApplication = LifeUtil.getInstance().getAppContext();
        try {
            if (ismFinshLocalAssetsAd && params_local.size() > 0) {
                for (Map.Entry<String, Param> entry : params_local.entrySet()) {
                    IAD ad = CHANNEL.get(entry.getKey());
                    if (ad != null) {
                        ad.initParam(params_local.get(ad.getSDKChannel()));
                    }
                }
            }
            for (Map.Entry<String, Param> entry : params.entrySet()) {
                IAD ad = CHANNEL.get(entry.getKey());
                if (ad != null) {
                    ad.initParam(entry.getValue());
                }
            }
        } catch (Throwable t) {
            Log.e("AD", "reInitAdPlugin is AD initParam error : " + t.getMessage());
        }
        if (mApplication != null) {
            for (Map.Entry<String, IAD> entry2 : CHANNEL.entrySet()) {
                entry2.getValue().onAppCreate(mApplication);
            }
        }
        Activity mainActivity = LifeUtil.getInstance().getMainActivity();
        if (mainActivity != null) {
            for (Map.Entry<String, IAD> entry3 : CHANNEL.entrySet()) {
                entry3.getValue().initWithActivity(mainActivity);
            }
        }
    }

    /**
     * A null argument keeps the previous class loader. Every CHANNEL_IMPL entry then goes through
     * addAdImpl again, and a plugin instantiated again replaces the earlier instance under its
     * channel key.
     */
    public static void reload(final ClassLoader classLoader) {
        if (classLoader != null) {
            mClassLoader = classLoader;
        }
        Log.d("AD", "reload  channel size: " + CHANNEL.size());
        for (String impl : CHANNEL_IMPL) {
            addAdImpl(impl);
        }
    }

    /**
     * Logging only, recording type, category, slot id and channel.
     */
    private static void reportLoad(int category, int type, String slotId, String channel) {
        Log.d("load", "call load =>" + type + "/" + category + "/" + slotId + "/" + channel);
    }

    public String getChannel() {
        if (getDefault() == null) {
            return "";
        }
        return getDefault().getSDKChannel();
    }

    public String getChannelVersion() {
        if (getDefault() == null) {
            return "";
        }
        return getDefault().getSDKVersion();
    }

    /**
     * Holds the per-type channel choices that currentAdImpl reads.
     */
    public synchronized void setConfig(ConfigChannel configChannel) {
        this.config = configChannel;
    }

    /**
     * Maps the type to the config's channel for that type. Splash type 4, unknown types, a missing
     * config and an unregistered channel all fall back to the default plugin, which may itself be
     * null.
     */
    public IAD currentAdImpl(int type) {
        IAD adImpl = null;
        if (this.config != null) {
            if (3 == type) {
                adImpl = CHANNEL.get(this.config.rewardVideo);
            } else if (2 == type) {
                adImpl = CHANNEL.get(this.config.getVideo());
            } else if (type == 0) {
                adImpl = CHANNEL.get(this.config.getBanner());
            } else if (1 == type) {
                adImpl = CHANNEL.get(this.config.getInteraction());
            } else if (5 == type) {
                adImpl = CHANNEL.get(this.config.getFeed());
            } else if (6 == type) {
                adImpl = CHANNEL.get(this.config.getDraw());
            }
        }
        return adImpl == null ? CHANNEL.get(DEFAULT_CHANNEL) : adImpl;
    }

    public OnHttpProxy getHttpProxy() {
        return this.mHttpProxy;
    }

    /**
     * The proxy is stored before the config manager is asked to update.
     */
    public void setHttpProxy(OnHttpProxy proxy) {
        this.mHttpProxy = proxy;
        AdConfigManager.getInstance().updateConfig();
    }

    public void setLogger(Log.Logger logger) {
        Log.setLogger(logger);
    }

    public void setReport(Log.Report report) {
        Log.setReport(report);
    }

    /**
     * Stored as the string "true" or "false" in shared preferences.
     */
    public void setSplashAutoShow(boolean autoShow) {
        AppUtil.saveSP(getContext(), "config_splash_show", String.valueOf(autoShow));
    }

    public void useTextureView(boolean use) {
        AppUtil.saveSP(getContext(), "config_use_textureview", String.valueOf(use));
        Log.d("ADApi", "save useTextureView: " + use);
    }

    public boolean isUseTextureView() {
        // A missing preference reads as false, since only a case-insensitive "true" matches.
        boolean use = "true".equalsIgnoreCase(AppUtil.getSP(getContext(), "config_use_textureview"));
        Log.d("ADApi", "is useTextureView: " + use);
        return use;
    }

    /**
     * Merges the positions held during consent or config waits into the config before handing it
     * to the config manager. The held map is kept, so each later setup merges it again.
     */
    public void setupConfig(final SetupConfig config2) {
        if (this.mPositionsMapTemp != null) {
            config2.addPositions(this.mPositionsMapTemp);
        }
        ADConfigManagerV2.getInstance().onSetup(config2);
    }

    public void onForeground() {
        ADApiV2.getInstance().onForeground();
    }

    public void onNetWorkChange() {
        ADApiV2.getInstance().onNetWorkChange();
    }

    /**
     * With no privacy prompt, or with consent given, plugins are initialized again and the
     * positions registered; otherwise the positions are held.
     */
    private void waitPrivacyAgree(Map<String, Integer> positionsMapTemp) {
        boolean showPrivacyDialog = PermissionRemindManager.getInstance().isPrivacyRemind();
        boolean privacyAgreeState = PermissionRemindManager.getInstance().getPrivacyAgreeState();
        Flog.d("ADApi", "waitPrivacyAgree:  showPrivacyDialog: " + showPrivacyDialog + " privacyAgreeState: " + privacyAgreeState);
        if (!showPrivacyDialog || privacyAgreeState) {
            reInitAdPlugin();
            registerPosition(positionsMapTemp);
            return;
        }
        handUpPosition(positionsMapTemp);
    }

    /**
     * Without a setup config from the config manager, the positions are held. With one, they are
     * added, and the whole config, including the held positions, is set up again.
     */
    private void registerPosition(Map<String, Integer> positionsMap) {
        SetupConfig serverConfig = ADConfigManagerV2.getInstance().getSetupConfig();
        if (serverConfig != null) {
            serverConfig.addPositions(positionsMap);
            setupConfig(serverConfig);
            return;
        }
        handUpPosition(positionsMap);
    }

    // Keeps positions until a setup config is available
    private void handUpPosition(Map<String, Integer> positionsMap) {
        // The first held map is kept by reference and later maps are merged into it, so a later
        // count for the same position overwrites the earlier one.
        if (this.mPositionsMapTemp == null) {
            this.mPositionsMapTemp = positionsMap;
        } else {
            this.mPositionsMapTemp.putAll(positionsMap);
        }
    }

    /**
     * Example: registerPosition("p", 2) with consent pending and before the config callback only
     * holds {p=2}. After the callback it goes through waitPrivacyAgree, and with consent or no
     * gating it registers at once.
     */
    public void registerPosition(String position, int requestCount) {
        Map<String, Integer> map = new HashMap<>();
        map.put(position, requestCount);
        Flog.d("ADApi", "registerPosition: configResultCallback: " + mConfigResultCallback + " mWaitPrivacy: " + mWaitPrivacy);
        if (!mWaitPrivacy || PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
            registerPosition(map);
        } else if (mConfigResultCallback) {
            waitPrivacyAgree(map);
        } else {
            handUpPosition(map);
        }
    }

    public void showAD(String position, OnADSceneListener listener) {
        ADApiV2.getInstance().showAD(position, listener);
    }

    public void showAD(Activity activity, String position, String scene, OnADSceneListener listener) {
        ADApiV2.getInstance().showAD(activity, position, scene, listener);
    }

    public void reportADButtonShow(int position, String title, String decs) {
        Statistics.reportADButtonShow(position, title, decs);
    }

    public void reportAdRewardComplete() {
        Statistics.reportAdRewardComplete();
    }

    public void setTimeout(long timeout) {
        // Example: setTimeout(5) stores 5000 ms.
        this.mTimeout = timeout * 1000;
    }

    /** The load timeout in milliseconds. */
    public long getTimeout() {
        return mTimeout;
    }

    public static void setWaitPrivacy(boolean waitPrivacy) {
        mWaitPrivacy = waitPrivacy;
    }

    /**
     * Runs on the main thread and marks every current handler of the given type as hidden rather
     * than removing it.
     */
    public void hideAD(final int type) {
        getMainHandler().post(new Runnable() {
            public void run() {
                for (Map.Entry<String, ADHandler> data : ADApiV2.getInstance().getHandlerMap().entrySet()) {
                    if (data.getValue().mType == type) {
                        data.getValue().setHidden(true);
                    }
                }
            }
        });
    }

    /**
     * For a channel with no plugin, tries to instantiate the param's class, which is still subject
     * to addAdImpl's consent gating. The param is stored either way and passed to initParam when a
     * plugin is registered; a later param for the same channel replaces the earlier one.
     */
    public void addParams(List<Param> paramList) {
        if (paramList != null && paramList.size() > 0) {
            for (Param param : paramList) {
                if (!CHANNEL.containsKey(param.getChannel())) {
                    if (param.getClazzName() != null) {
                        addAdImpl(param.getClazzName().getName());
                    } else {
                        Log.e("AD", "impl is error:" + param.getChannel());
                    }
                }
                params.put(param.getChannel(), param);
                IAD ad = CHANNEL.get(param.getChannel());
                if (ad != null) {
                    ad.initParam(param);
                }
                Log.d("AD", param.toString());
            }
        }
    }

    public void setADPosition(int type, Position position) {
        // Only banner type 0 and feed type 5 positions are kept; other types are ignored.
        if (type == 0 || type == 5) {
            positionMap.put(type, position);
            Log.d("setPosition", "type---" + type + "---" + position.toString());
        }
    }
}
