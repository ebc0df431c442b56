/*
 * Serves as the game-facing entry point of the SDK: every ISDKClient call lands here and is either
 * handled directly or forwarded to a dispatcher singleton (user, pay, cash) or to a plugin found
 * through PluginsManager. Setup runs in three steps: onAppAttachBaseContext stores the application
 * context, logging, reporting and activity tracking; onAppCreate reads channel properties and
 * preferences, initializes the channel SDK, the plugins, the downloader and the background tasks;
 * init checks the listener and app id, then reports through the listener which requested plugin
 * types failed. Many later calls first pass checkInitialized, which only requires the context to
 * be set. Shared state lives in GlobalData, in preferences and in the static channel caches below.
 */
package com.kwai.opensdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.kwai.allin.annotation.Check;
import com.kwai.allin.annotation.ForCheck;
import com.kwai.allin.annotation.NeedCheck;
import com.kwai.allin.sdk.communitywrapper.bridge.CommunityBridge;
import com.kwai.allin.sdk.communitywrapper.bridge.CommunitySwitchBridge;
import com.kwai.common.ActivityLifeCycleListener;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInExitListener;
import com.kwai.common.AllInServer;
import com.kwai.common.AppForegroundStatusManager;
import com.kwai.common.FeaturesListType;
import com.kwai.common.GlobalData;
import com.kwai.common.IApplicationListener;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.ab.ABConfigTask;
import com.kwai.common.action.ActionTask;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.cloudgame.CloudRunMode;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.download.CDNDownloadTask;
import com.kwai.common.internal.download.model.DownloadResourceType;
import com.kwai.common.internal.download.model.DownloadStatusType;
import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.KwaiMonitorEvent;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.log.LogTask;
import com.kwai.common.internal.manager.CheckManager;
import com.kwai.common.internal.monitor.MonitorHelper;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.report.model.Report;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.web.AllInWebViewActivity;
import com.kwai.common.internal.web.WebViewJsBridgeProxyManager;
import com.kwai.common.internal.web.bridge.OpenNativeWebViewBridge;
import com.kwai.common.internal.web.bridge.AccountManagerBridge;
import com.kwai.common.internal.web.bridge.CertificationBridge;
import com.kwai.common.internal.web.bridge.CheckCouponEnableBridge;
import com.kwai.common.mock.KwaiMockDataRegistry;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.IKwaiShareCallback;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.SdkDataLoader;
import com.kwai.common.plugins.interfaces.IKwaiShare;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.plugins.router.KwaiCashDispatcher;
import com.kwai.common.plugins.router.KwaiPayDispatcher;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.push.Push;
import com.kwai.common.user.AllInExtendListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.AllinScanQRCodeListener;
import com.kwai.common.user.UserType;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.FileUtil;
import com.kwai.common.utils.JavaCalls;
import com.kwai.common.utils.NoneUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.ISDKClient;
import com.kwai.opensdk.allin.client.listener.AllInCloudRunModeListener;
import com.kwai.opensdk.allin.internal.task.AzerothInit;
import com.kwai.opensdk.kwaigame.client.Share;
import com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackClient;
import com.kwai.opensdk.kwaigame.client.feedback.bridge.CustomServiceBridge;
import com.kwai.opensdk.kwaigame.client.feedback.bridge.CustomServiceSwitchBridge;
import com.kwai.common.internal.manager.LogReportManager.UploadLogProcesser;
import com.kwai.opensdk.kwaigame.internal.multidex.MultiDex;
import com.kwai.opensdk.kwaigame.internal.task.AntiAddictionHostingTask;
import com.kwai.opensdk.kwaigame.internal.task.DeviceReportTask;
import com.kwai.opensdk.kwaigame.internal.task.IdentifierCollectionTask;
import com.kwai.opensdk.kwaigame.internal.task.KwaiShareVideoDownloadTask;
import com.kwai.opensdk.kwaigame.internal.task.SDKCheckTask;
import com.kwai.opensdk.kwaigame.internal.task.SecurityTask;
import com.kwai.opensdk.kwaigame.internal.task.UpdateTask;
import com.kwai.opensdk.kwaigame.internal.task.UserFeedBackStatusTask;
import com.kwai.qrcode.QRCodeManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK API接口实现
 */
@NeedCheck
public class SdkClient implements ISDKClient {

    /**
     * Cached channel name, filled by initThirdPartySdk during onAppCreate or lazily by getChannel;
     * reportFailedPlugins treats an empty value as a failed channel SDK init.
     */
    private static String channelName;
    /**
     * Lazily cached by getChannelSdkVersion; it stays empty while no ISdk plugin exists, so the
     * plugin lookup is repeated on each call until a value is found.
     */
    private static String channelSdkVersion;

    /**
     * ActiveMonitor
     */
    private static final String ACTIVE_MONITOR_CLASS = "com.kwai.allinsdk.baseactivemonitor.ActiveMonitor";
    /**
     * Preference key whose value is a JSON array of monitor class names, written once by
     * saveMonitors and read back by restoreMonitors.
     */
    private static final String MONITOR_RECORD_FLAG = "kwai_monitors";
    /**
     * Used both as a preference key and as a channel property key; on the default channel a
     * missing value falls back to "1".
     */
    private static final String MONITOR_TYPE = "tagType";

    /**
     * Bound to the main looper; onRequestPermissionsResult sends it message 100 when the init
     * permission request comes back.
     */
    private Handler mainHandler = new InitHandler(this, Looper.getMainLooper());


    /**
     * Returns false when there is no tracked activity or when any of the five permissions is
     * missing, and in the second case it also starts a request with the INIT_PERMISSION code;
     * below API 23 permissions are granted at install, so it returns true. Example: with only
     * WRITE_EXTERNAL_STORAGE missing, the list holds one entry, one request is issued and the
     * result is false. The answer arrives later in onRequestPermissionsResult.
     */
    public static boolean checkPermissions() {
        Flog.d("permission", "check");
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity == null) {
            Flog.d("permission", "activity is null");
            return false;
        }
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // Capacity 5 matches the size of the permission array, so the list never grows.
        List<String> needRequestPermissions = new ArrayList<String>(5);
        String[] permissions = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE
        };
        for (String permission : permissions) {
            if (!PermissionUtil.checkPermission(permission)) {
                needRequestPermissions.add(permission);
            }
        }
        if (needRequestPermissions.size() > 0) {
            Flog.d("perimission", "not have:" + needRequestPermissions.toString());
            PermissionUtil.requestPermissions(activity,
                    needRequestPermissions.toArray(new String[needRequestPermissions.size()]),
                    PermissionUtil.PermissionType.INIT_PERMISSION);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Registers every background task with TaskDespatchManager; onAppCreate calls it before
     * TaskDespatchManager.onAppStart, so all tasks exist when the start and, later, the
     * init-success events are dispatched.
     */
    private void registerTasks() {
        TaskDespatchManager.addTask(new SecurityTask());
        TaskDespatchManager.addTask(new ConfigTask());
        TaskDespatchManager.addTask(new UpdateTask());
        TaskDespatchManager.addTask(new ActionTask(new UploadLogProcesser()));
        TaskDespatchManager.addTask(ABConfigTask.getInstance());
        TaskDespatchManager.addTask(UserFeedBackStatusTask.getInstance());
        TaskDespatchManager.addTask(new LogTask());
        TaskDespatchManager.addTask(new CDNDownloadTask());
        TaskDespatchManager.addTask(new IdentifierCollectionTask());
        TaskDespatchManager.addTask(new DeviceReportTask());
        TaskDespatchManager.addTask(new AntiAddictionHostingTask());
        TaskDespatchManager.addTask(new SDKCheckTask());
        TaskDespatchManager.addTask(new KwaiShareVideoDownloadTask());
    }


    /**
     * Main init: fills in defaults, stores the debug flag and the listener, runs the channel SDK
     * and plugin init hooks, reports success or failure through the listener, then registers the
     * web bridges. It expects onAppAttachBaseContext and onAppCreate to have run, since the
     * context and the app id come from them.
     */
    @Override
    @ForCheck(current = "init", expect = "init_success", function = "init", model = "初始化", next = "init_success")
    public void init(boolean openDebugMode, AllInInitListener allInInitListener, String kwaiGameId, int[] pluginTypes) {
        // Writes the same step data the @ForCheck annotation declares, as a JSON record for the
        // Check log.
        Check.write("{\"next\":[\"init_success\"],\"expect\":[\"init_success\"],\"current\":\"init\",\"_method\":\"init\",\"function\":\"init\",\"model\":\"初始化\"}");
        // An empty game id falls back to ApplicationInfo.name, the application class name from the
        // manifest, which may itself be null.
        if (TextUtils.isEmpty(kwaiGameId)) {
            ApplicationInfo applicationInfo = GlobalData.getContext().getApplicationInfo();
            kwaiGameId = applicationInfo.name;
        }

        // A null or empty array becomes {1, 2}, so by default reportFailedPlugins checks the user
        // dispatcher and the pay dispatcher.
        if (pluginTypes == null || pluginTypes.length <= 0) {
            pluginTypes = new int[]{1, 2};
        }

        // The debug flag is set before the first log call of this method.
        KwaiGameConstant.DEBUG = openDebugMode;
        Flog.d("check-allin", "call init");
        KwaiGameSDK.initMain(ActivityLifeCycleManager.getInstance().getLastActivity());
        GlobalData.initMain(kwaiGameId);

        // A null listener throws, although KwaiGameSDK.initMain and GlobalData.initMain have
        // already run; an empty app id reports 3004 and returns before the listener is stored, the
        // tasks are told about init, or any bridge is registered.
        if (allInInitListener == null) {
            Flog.d("init", "init fail:allInSdkListener is null");
            throw new IllegalArgumentException("AllInSdkListener can not be null");
        } else if (TextUtils.isEmpty(CommonConfig.getInstance().getAppId())) {
            allInInitListener.onError(3004, "AppId is empty");
            return;
        }

        // Stored globally; reportFailedPlugins and the null-context branch below report through
        // it.
        GlobalData.setAllInSdkListener(allInInitListener);

        // The context is set in onAppAttachBaseContext and again in onAppCreate; without it the
        // plugins are skipped and error 1002 is reported.
        if (GlobalData.getContext() != null) {
            KwaiUserDispatcher.getInstance().init();
            ISdk iSdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
            // 在init的时候检查一次权限
            boolean hasInitPermission = shouldSkipInit() ? checkPermissions() : true;
            if (hasInitPermission) {
                if (iSdk != null) {
                    iSdk.onInit();
                }
                // Each registered IPlugin gets its activity-time init hook, in list order.
                List<IPlugin> pluginList = PluginsManager.getInstance().getPluginList(IPlugin.class);
                if (pluginList.size() > 0) {
                    for (IPlugin plugin : pluginList) {
                        plugin.onInitWithActivity();
                    }
                }
            }
            // Runs whether or not the permission branch ran, so the listener always receives
            // either onSuccess or onError from this path.
            reportFailedPlugins(pluginTypes);
        } else {
            Flog.d("init", "init fail:Application in null");
            GlobalData.getAllInSdkListener().onError(1002, "Application in null");
        }

        // Also runs after the null-context error, so registered tasks see init success in both
        // branches.
        TaskDespatchManager.onInitSuccess();

        // A long toast warns whenever any of the user, pay or push test flags is set.
        if (KwaiGameConstant.isUserTest || KwaiGameConstant.isPayTest || KwaiGameConstant.isPushTest) {
            Toast.makeText(GlobalData.getContext(), "当前处于测试环境，请在发布前改为正式!!!!!!", Toast.LENGTH_LONG).show();
        }

        // Registers the JS bridges that web pages inside the SDK can call: account management,
        // certification, customer service, community, native web view and coupon checks.
        WebViewJsBridgeProxyManager bridgeProxyManager = new WebViewJsBridgeProxyManager();
        bridgeProxyManager.registerJSBridge(new AccountManagerBridge());
        bridgeProxyManager.registerJSBridge(new CertificationBridge());
        bridgeProxyManager.registerJSBridge(new CustomServiceSwitchBridge());
        bridgeProxyManager.registerJSBridge(new CommunityBridge());
        bridgeProxyManager.registerJSBridge(new CommunitySwitchBridge());
        bridgeProxyManager.registerJSBridge(new CustomServiceBridge());
        bridgeProxyManager.registerJSBridge(new OpenNativeWebViewBridge());
        bridgeProxyManager.registerJSBridge(new CheckCouponEnableBridge());
    }

    /**
     * The only test is a non-null context, so it passes as soon as onAppAttachBaseContext has run;
     * otherwise it throws IllegalStateException, which makes login, pay, exitApp and the other
     * guarded calls fail fast.
     */
    private void checkInitialized() {
        if (GlobalData.getContext() == null) {
            Flog.e("checkInit", "login cancel,  allin sdk not init");

            throw new IllegalStateException("login cancel,  allin sdk not init");
        }
        Flog.d("checkInit", "check success");
    }

    /**
     * app create初始化渠道sdk前需要检查appid，appid为空，不能初始化。
     */
    private void checkAppIdConfigured() {
        // kwai_app_id comes from the properties set through setChannelParams; when it is missing,
        // onAppCreate stops here with a RuntimeException.
        if (TextUtils.isEmpty(GlobalData.getPropertieByKey("kwai_app_id", ""))) {
            throw new RuntimeException("kwai_app_id is null,please set before Application -> onCreate() ");
        }
    }


    /**
     * The cloud-run listener is stored before delegating, so it is in place before any part of the
     * main init runs.
     */
    @Override
    public void init(boolean openDebugMode, AllInInitListener allInSdkListener, AllInCloudRunModeListener cloudRunModeListener, String kwaiGameId, int[] pluginTypes) {
        CloudRunMode.setCloudRunModeListener(cloudRunModeListener);
        this.init(openDebugMode, allInSdkListener, kwaiGameId, pluginTypes);
    }


    /**
     * Loads the monitor class by name; when that module is not packaged this throws
     * ClassNotFoundException, which both callers catch.
     */
    private Class loadActiveMonitorClass() throws ClassNotFoundException {
        return Class.forName(ACTIVE_MONITOR_CLASS);
    }

    /**
     * Copies the saved JSON array of class names into the static sMonitors field of the monitor
     * class. Example: a saved value of two names yields a String[] of length 2. Bad JSON or a
     * missing class only prints the stack trace, and sMonitors stays unchanged.
     */
    private void restoreMonitors() {
        String monitorsStr = PreferenceUtil.get(MONITOR_RECORD_FLAG);
        if (!TextUtils.isEmpty(monitorsStr)) {
            try {
                JSONArray jsonArray = new JSONArray(monitorsStr);
                Class clazz = loadActiveMonitorClass();
                String[] monitors = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    monitors[i] = jsonArray.getString(i);
                }
                // Written reflectively because the monitor class is only known by name.
                JavaCalls.setStaticField(clazz, "sMonitors", monitors);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only while the preference is empty, so the list is recorded once and later launches
     * return early. It instantiates the monitor class, reads sMonitors and keeps each name whose
     * class can be loaded. If the monitor class is missing, "[]" is saved, and since that is not
     * empty every later call returns early.
     */
    private void saveMonitors() {
        JSONArray jsonArray;
        String monitorStr = PreferenceUtil.get(MONITOR_RECORD_FLAG);
        if (!TextUtils.isEmpty(monitorStr)) {
            Flog.d("AllInSDKClient", "saveAvailableMonitors: " + monitorStr);
            return;
        }
        jsonArray = new JSONArray();
        try {
            Class clazz = loadActiveMonitorClass();
            // newInstance needs an accessible no-argument constructor; any failure lands in the
            // outer catch, and the empty array is still saved.
            Object activeMonitor = clazz.newInstance();
            String[] monitors = (String[]) JavaCalls.getField(activeMonitor, "sMonitors");
            if (monitors != null) {
                for (int i = 0; i < monitors.length; i++) {
                    try {
                        // Class.forName throws on a missing class instead of returning null, so
                        // the inner catch is what drops a name while the loop continues with the
                        // rest.
                        Class monitor = Class.forName(monitors[i]);
                        if (monitor != null) {
                            jsonArray.put(monitors[i]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PreferenceUtil.save(MONITOR_RECORD_FLAG, jsonArray.toString());
    }

    /**
     * On the "default" promotion channel a value already in preferences wins, and on the first run
     * the property value (or "true" / "1") is copied in, so later property changes no longer take
     * effect. On other channels the preferences are overwritten from the properties, or with "",
     * on every launch. saveMonitors runs last on both paths.
     */
    private void initAccountOptions() {
        String promotionChannel = CommonConfig.getPublishAppMarketFromProfile();
        Flog.d("AllInSDKClient", "verifyAccountOptions: channel: " + promotionChannel);
        // The comparison ignores case, so "Default" and "DEFAULT" also take this branch.
        if (promotionChannel.toLowerCase().equals("default")) {
            String blackLabel = PreferenceUtil.get("is_show_black_tag_login", "");
            blackLabel = TextUtils.isEmpty(blackLabel) ? GlobalData.getPropertieByKey("is_show_black_tag_login", "true") : blackLabel;
            PreferenceUtil.save("is_show_black_tag_login", blackLabel);
            String isShowKwaiQuicklogin = PreferenceUtil.get("is_show_kwai_quick_login", "");
            isShowKwaiQuicklogin = TextUtils.isEmpty(isShowKwaiQuicklogin) ? GlobalData.getPropertieByKey("is_show_kwai_quick_login", "true") : isShowKwaiQuicklogin;
            PreferenceUtil.save("is_show_kwai_quick_login", isShowKwaiQuicklogin);

            String tagType = PreferenceUtil.get(MONITOR_TYPE, "");
            tagType = TextUtils.isEmpty(tagType) ? GlobalData.getPropertieByKey(MONITOR_TYPE, "1") : tagType;
            PreferenceUtil.save(MONITOR_TYPE, tagType);

            // Runs before saveMonitors: on the first launch the preference is still empty and
            // nothing is restored, then saveMonitors records the list.
            restoreMonitors();
        } else {
            PreferenceUtil.save("is_show_black_tag_login", GlobalData.getPropertieByKey("is_show_black_tag_login", ""));
            PreferenceUtil.save("is_show_kwai_quick_login", GlobalData.getPropertieByKey("is_show_kwai_quick_login", ""));

            PreferenceUtil.save(MONITOR_TYPE, GlobalData.getPropertieByKey(MONITOR_TYPE, ""));
        }

        saveMonitors();
    }

    /**
     * Rejects a null or empty map. onAppCreate reads these properties (kwai_app_id and the login
     * and tag options), so they must be in place before that call.
     */
    @Override
    public void setChannelParams(Map<String, String> params) {
        if (params == null || params.size() <= 0) {
            throw new IllegalArgumentException(" params is null");
        }
        GlobalData.setProperties(params);
    }

    /**
     * 需要在init之前调用
     */
    @Override
    @ForCheck(current = "appCreate", expect = "init_success", function = "init", model = "初始化", next = "init")
    public void onAppCreate(Application applicationContext) {
        // Expects onAppAttachBaseContext to have run, and init to follow it.
        Check.write("{\"next\":[\"init\"],\"expect\":[\"init_success\"],\"current\":\"appCreate\",\"_method\":\"onAppCreate\",\"function\":\"init\",\"model\":\"初始化\"}");
        CheckManager.getInstance().consumeOnAppCreate();
        Flog.d("check-allin", "call onAppCreate");
        // The context is set again here, so checkInitialized passes from this point on.
        GlobalData.setContext(applicationContext);

        // Must follow setContext, since it reads and writes preferences.
        initAccountOptions();

        // Copies the app id into CommonConfig, where init checks it; an empty property leaves
        // CommonConfig unchanged.
        String curAppId = GlobalData.getPropertieByKey("kwai_app_id", "");
        if (!TextUtils.isEmpty(curAppId)) {
            CommonConfig.getInstance().setAppId(curAppId);
        }

        AzerothInit.onAppCreate(applicationContext);

        // channelName is not yet filled by initThirdPartySdk at this point, so getChannel asks the
        // ISdk plugin directly.
        Flog.initLog(applicationContext, getChannel());

        MonitorHelper.init(applicationContext);

        //appId 为空提前结束流程抛出异常
        checkAppIdConfigured();

        // Initializes the channel SDK plugin and caches its channel name, which init later
        // requires to report success.
        initThirdPartySdk(applicationContext);

        Flog.initCrash(applicationContext);
        // Each registered application listener gets the create callback with the real Application.
        for (IApplicationListener iApplicationListener : KwaiGameSDK.getApplications()) {
            iApplicationListener.onProxyCreate(applicationContext);
        }

        // Tracks foreground state through the Application's activity callbacks.
        applicationContext.registerActivityLifecycleCallbacks(AppForegroundStatusManager.getInstance());
        if (Push.getImpl() != null) {
            Push.getImpl().initOnAppCreate(applicationContext);
        }

        Share instance = Share.getInstance();
        if (instance != null) {
            instance.init();
        }

        // Each IPlugin gets onAppCreate after the channel SDK, push and share are set up.
        onPluginsAppCreate(applicationContext);

        //初始化downloader
        FileDownloader.setup(applicationContext);
        // Turns off FileDownloader's internal logging right after setup.
        FileDownloadLog.NEED_LOG = false;

        MultiGame.getInstance().init();

        // Tasks must be registered before onAppStart below, or they would miss the start event.
        registerTasks();

        MultiGame.getInstance().init();

        TaskDespatchManager.onAppStart();

        // Registers the network state receiver with the application context.
        TaskDespatchManager.registerNetworkStateReceiver(applicationContext);

        // When the delayed app-create mode is on, the privacy-agree state is set to true.
        if (PermissionRemindManager.getInstance().isDelayAppCreate()) {
            PermissionRemindManager.getInstance().setPrivacyAgreeState(true);
        }
    }

    /**
     * Forwards onAppCreate to every IPlugin; an empty list does nothing.
     */
    private void onPluginsAppCreate(Application applicationContext) {
        List<IPlugin> iPlugins = PluginsManager.getInstance().getPluginList(IPlugin.class);
        if (iPlugins.size() > 0) {
            for (IPlugin plugin : iPlugins) {
                plugin.onAppCreate(applicationContext);
            }
        }
    }

    /**
     * First entry point, called from the Application's attachBaseContext. MultiDex.install runs
     * first so that classes in secondary dex files load on older platforms, and
     * ActivityLifeCycleManager is registered so that init and checkPermissions can find the last
     * activity.
     */
    @Override
    public void onAppAttachBaseContext(Application application) {
        CheckManager.getInstance().consumeOnAppAttachBaseContext();
        MultiDex.install(application);
        GlobalData.setContext(application);
        GlobalData.setMainThreadHanlder(new Handler(Looper.getMainLooper()));
        Flog.init(application);
        Report.init(application);
        // From here on, Check records go through a CheckLogWriter bound to this client.
        Check.setLog(new CheckLogWriter(this));
        KwaiGameSDK.clean();
        KwaiMockDataRegistry.inject();
        KwaiGameSDK.setApplicationContext(application);
        SdkDataLoader.init();
        // Activity tracking starts here, before onCreate, so the first activity is recorded.
        application.registerActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());
        Flog.d("check-allin", "call onAppAttachBaseContext");

        // In the delayed app-create mode the Azeroth init, log, crash and app-create check steps
        // run here already, with the application wrapped in AppWrapper.
        if (PermissionRemindManager.getInstance().isDelayAppCreate()) {
            AzerothInit.onAppCreate(new AppWrapper(application));
            Flog.initLog(application, getChannel());
            Flog.initCrash(application);
            CheckManager.getInstance().consumeOnAppCreate();
        }
    }

    /**
     * Forwards configuration changes to each registered application listener.
     */
    @Override
    public void onAppConfigurationChanged(Configuration configuration) {
        for (IApplicationListener iApplicationListener : KwaiGameSDK.getApplications()) {
            iApplicationListener.onProxyConfigurationChanged(configuration);
        }
    }

    /**
     * Requires init; the ISdk plugin's onExit result is both returned and passed to ExitRunnable,
     * and without a plugin that value is false. ExitRunnable is handed to
     * ThreadUtil.executeUIDelay with a zero delay rather than run inline.
     */
    @Override
    @ForCheck(current = "exit_app", expect = "exit_app", function = "exitApp", model = "退出")
    public boolean exitApp(AllInExitListener allInExitListener) {
        Check.write("{\"expect\":[\"exit_app\"],\"current\":\"exit_app\",\"_method\":\"exitApp\",\"function\":\"exitApp\",\"model\":\"退出\"}");
        checkInitialized();

        Flog.logCustom("APP_EXIT", null);
        boolean gameExit = false;
        ISdk iSdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        if (iSdk != null) {
            gameExit = iSdk.onExit(allInExitListener);
        }

        ThreadUtil.executeUIDelay(new ExitRunnable(this, gameExit, allInExitListener), 0L);
        return gameExit;
    }


    /**
     * Returns the cached name once NoneUtil accepts it; otherwise it asks the ISdk plugin and
     * caches the answer. With no plugin and no cached value, it returns whatever channelName
     * already holds.
     */
    @Override
    public String getChannel() {
        if (NoneUtil.isValidString(channelName)) {
            return channelName;
        }
        ISdk iSdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        if (iSdk != null) {
            channelName = iSdk.getChannel();
        }
        return channelName;
    }

    /**
     * Returns "" when no ISdk plugin exists and does not cache it; an empty version from the
     * plugin is returned and looked up again on the next call.
     */
    @Override
    public String getChannelSdkVersion() {
        if (!TextUtils.isEmpty(channelSdkVersion)) {
            return channelSdkVersion;
        } else {
            ISdk iSdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
            if (iSdk != null) {
                channelSdkVersion = iSdk.getVersion();
                return channelSdkVersion;
            }
            return "";
        }
    }

    /**
     * Does nothing when no IKwaiShare plugin is registered; the caller gets no callback in that
     * case.
     */
    @Override
    public void shareMessageToBuddy(final Activity activity, String title, String content, String url, String imageUrl, String params, byte[] thumb) {
        IKwaiShare iKwaiShare = PluginsManager.getInstance().getPluginInstance(IKwaiShare.class);
        if (iKwaiShare != null) {
            iKwaiShare.shareMessage(activity, title, content, url, imageUrl, params, thumb);
        }
    }

    /**
     * Logs the payload and forwards all four arguments unchanged to the user dispatcher.
     */
    @Override
    public void gameExtend(String infoType, String data, String extra, AllInExtendListener allInExtendListener) {
        Flog.d("AllInSDKClient", "gameExtend: " + data);
        KwaiUserDispatcher.getInstance().gameExtend(infoType, data, extra, allInExtendListener);
    }

    @Override
    public void reportGameConsumption(double totalPrice) {
        KwaiUserDispatcher.getInstance().reportGameConsumption(totalPrice);
    }

    /**
     * Returns false without opening anything while no game id exists, that is, before a login has
     * set one; otherwise it opens the SDK web view on the feedback URL from KwaiGameConstant.
     */
    @Override
    public boolean showFeedBackActivity(Activity activity) {
        if (TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
            return false;
        }
        Intent intent = new Intent(activity, AllInWebViewActivity.class);
        intent.putExtra("webview_url", KwaiGameConstant.getUserFeedBackUrl());
        activity.startActivity(intent);
        return true;
    }

    /**
     * Same rule as the overload, but the URL comes from ConfigTask and the map travels as the
     * Serializable extra "game_cookie"; the map must be Serializable, such as a HashMap, or the
     * cast throws ClassCastException.
     */
    @Override
    public boolean showFeedBackActivity(Activity activity, Map<String, String> map) {
        if (TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
            return false;
        }
        Intent intent = new Intent(activity, AllInWebViewActivity.class);
        intent.putExtra("webview_url", com.kwai.common.internal.config.ConfigTask.getFeedbackUrl());
        Bundle bundle = new Bundle();
        bundle.putSerializable("game_cookie", (Serializable) map);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        return true;
    }

    /**
     * Only FEED_BACK is handled; any other feature type is ignored.
     */
    @Override
    public void registerFeatures(FeaturesListType featuresList, Map<String, String> params) {
        switch (featuresList) {
            case FEED_BACK:
                AllInFeedBackClient.register(params);
                break;
        }
    }


    /**
     * Builds a space-separated list of the requested plugin types that are not available: 1 checks
     * the user dispatcher, 2 checks the pay method, 3 checks for an ILog plugin, and any other
     * number always counts as failed. Example: {1, 2, 5} with pay unsupported gives "2 5", and the
     * listener gets error 1002 with "[2 5]". With no failures, an empty channel name reports 1002,
     * and otherwise success is reported with the channel name.
     */
    private void reportFailedPlugins(int[] pluginTypes) {
        StringBuilder failMsg = new StringBuilder();
        if (pluginTypes != null && pluginTypes.length > 0) {
            // Each int is boxed to Integer and unboxed again for the == comparisons.
            for (Integer pluginType : pluginTypes) {
                if (pluginType == 1) {
                    if (!KwaiUserDispatcher.getInstance().isSupport("")) {
                        failMsg.append(pluginType).append(" ");
                    }
                } else if (pluginType == 2) {
                    if (!KwaiPayDispatcher.getInstance().isMethodSupport("pay")) {
                        failMsg.append(pluginType).append(" ");
                    }
                } else if (pluginType == 3) {
                    ILog iLog = PluginsManager.getInstance().getPluginInstance(ILog.class);
                    if (iLog == null) {
                        failMsg.append(pluginType).append(" ");
                    }
                } else {
                    failMsg.append(pluginType).append(" ");
                }
            }
        }
        String curVersionName = AllInSdkUtil.getMetaDataByKey("ALLIN_VERSION_NAME");
        if (failMsg.length() > 0) {
            GlobalData.getAllInSdkListener().onError(1002, "The following plugs initialization failed:[" + failMsg.toString().trim() + "]");
        } else {
            if (TextUtils.isEmpty(channelName)) {
                GlobalData.getAllInSdkListener().onError(1002, "Channel SDK init fail");
            } else {
                // A manifest ALLIN_VERSION_NAME meta-data value that differs from "1.19.10" throws
                // instead of reporting success; when the meta-data is absent the check is skipped.
                if (!TextUtils.isEmpty(curVersionName) && !curVersionName.equals("1.19.10")) {
                    throw new RuntimeException("The current SDK version is 1.19.10, but the Android Manifest version is " + curVersionName + ".\nPlease add the following data to AndroidManifest:\n" +
                            "<meta-data android:name=\"ALLIN_VERSION_NAME\" android:value=\"1.19.10\"/>");
                }
                GlobalData.getAllInSdkListener().onSuccess(channelName);
            }
        }
    }

    /**
     * Calls the ISdk plugin's initSDK and caches its channel name; without a plugin, channelName
     * keeps its earlier value.
     */
    private void initThirdPartySdk(Application context) {
        ISdk iSdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        if (iSdk != null) {
            iSdk.initSDK(context);
            channelName = iSdk.getChannel();
            Flog.d("init", "channel:" + channelName);
        }
        Flog.d("init", "instantiateThirdSDK");
    }

    /**
     * The click statistic is logged before checkInitialized, so it is recorded even when the call
     * then throws; this overload passes no login type and true as the last flag.
     */
    @ForCheck(current = "login", expect = "login_success", function = "login_with_ui", model = "登录", next = {"call_channel_login", "parse_result"})
    @Override
    public void login(AllInUserListener allInUserListener) {
        Check.write("{\"next\":[\"call_channel_login\",\"parse_result\"],\"expect\":[\"login_success\"],\"current\":\"login\",\"_method\":\"login\",\"function\":\"login_with_ui\",\"model\":\"登录\"}");
        Statics.logLoginClickWithUI();
        checkInitialized();
        KwaiUserDispatcher.getInstance().login(allInUserListener, null, true);
    }

    /**
     * The last flag is false only for STAND_ALONE; a null loginType gives true. The dispatcher's
     * boolean is returned as is.
     */
    @ForCheck(current = "login", expect = "login_success", function = "login_with_ui", model = "登录", next = {"call_channel_login", "parse_result"})
    @Override
    public boolean login(AllInUserListener allInUserListener, UserType.Login loginType) {
        Check.write("{\"next\":[\"call_channel_login\",\"parse_result\"],\"expect\":[\"login_success\"],\"current\":\"login\",\"_method\":\"login\",\"function\":\"login_with_ui\",\"model\":\"登录\"}");
        Statics.logLoginClickWithType(loginType);
        checkInitialized();
        return KwaiUserDispatcher.getInstance().login(allInUserListener, loginType, !UserType.Login.STAND_ALONE.equals(loginType));
    }

    /**
     * Requires init, then leaves the logoff flow and its callbacks to the user dispatcher.
     */
    @ForCheck(current = "logoff", expect = "logoff_success", function = "logoff", model = "登出", next = {"call_channel_logoff", "logoff_success"})
    @Override
    public void logoff(AllInUserListener allInUserListener) {
        Check.write("{\"next\":[\"call_channel_logoff\",\"logoff_success\"],\"expect\":[\"logoff_success\"],\"current\":\"logoff\",\"_method\":\"logoff\",\"function\":\"logoff\",\"model\":\"登出\"}");
        checkInitialized();
        KwaiUserDispatcher.getInstance().logoff(allInUserListener);
    }

    /**
     * Forwards without the init check, unlike login and logoff.
     */
    @Override
    public void switchLogin() {
        KwaiUserDispatcher.getInstance().switchLogin();
    }

    @Override
    public void switchLogin(UserType.Login loginType) {
        KwaiUserDispatcher.getInstance().switchLogin(loginType);
    }

    /**
     * True only with a non-empty game id and game token and a channel equal to "ks".
     */
    @Override
    public boolean isAccountManagerSupport() {
        String gameId = KwaiUserDispatcher.getInstance().getGameId();
        String gameToken = KwaiUserDispatcher.getInstance().getGameToken();

        return !TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(gameToken) && !TextUtils.isEmpty(getChannel()) && getChannel().equals("ks");
    }

    /**
     * Passing null makes navigateToAccountView send user_type "default".
     */
    @Override
    public void showAccountManager() {
        navigateToAccountView((UserType.Login) null);
    }

    @Override
    public boolean bind() {
        return KwaiUserDispatcher.getInstance().bind();
    }

    @Override
    public boolean bind(UserType.Login login) {
        return KwaiUserDispatcher.getInstance().bind(login);
    }

    /**
     * A null type only logs and returns, unlike showAccountManager, which treats null as
     * "default".
     */
    @Override
    public void bindUserAccount(UserType.Login loginType) {
        if (loginType == null) {
            Flog.e("AllInSDKClient", "bindUserAccount->user type is null......");
            return;
        }
        navigateToAccountView(loginType);
    }

    /**
     * Stops silently, apart from a log line, when the game id or the token is empty; otherwise it
     * routes to the account manager view with game_id, game_token and user_type (the enum name, or
     * "default"). The listener current at call time is handed to AccountBindResponse for the
     * result.
     */
    private void navigateToAccountView(UserType.Login loginType) {
        Flog.e("AllInSDKClient", "navigateToAccountView->user type is " + loginType);
        String gameId = KwaiUserDispatcher.getInstance().getGameId();

        if (TextUtils.isEmpty(gameId)) {
            Flog.e("AllInSDKClient", "showAccountManager->gameId is empty.");
            return;
        }

        String gameToken = KwaiUserDispatcher.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            Flog.e("AllInSDKClient", "showAccountManager->gameToken is empty.");
            return;
        }
        AllInUserListener allInUserListener = KwaiUserDispatcher.getInstance().getListener();
        KwaiRouter.RouterOperator request = KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_ACCOUNT_MANAGER)
                .with("game_id", gameId)
                .with("game_token", gameToken);
        if (loginType != null) {
            request.with("user_type", loginType.name());
        }else {
            request.with("user_type", "default");
        }
        request.request(new AccountBindResponse(this,allInUserListener));
    }

    @Override
    public void showAccountCenter(Activity activity) {
        KwaiUserDispatcher.getInstance().showAccountCenter(activity);
    }


    /**
     * Forwards without the init check; the dispatcher reports through the given listener.
     */
    @Override
    public void refreshToken(AllInUserListener allInUserListener) {
        KwaiUserDispatcher.getInstance().refreshToken(allInUserListener);
    }

    /**
     * Requires init, then the dispatcher reports to the given listener.
     */
    @Override
    public void queryAntiAddiction(AllInRealNameListener allInRealNameListener) {
        checkInitialized();
        KwaiUserDispatcher.getInstance().queryAntiAddiction(allInRealNameListener);
    }

    /**
     * Requires init, like queryAntiAddiction.
     */
    @Override
    public void realNameRegister(AllInRealNameListener allInRealNameListener) {
        checkInitialized();
        KwaiUserDispatcher.getInstance().realNameRegister(allInRealNameListener);
    }

    @Override
    public AddictionInfo getAddictionInfo() {
        return null;
    }

    /**
     * Requires init, then hands the model to the user dispatcher.
     */
    @ForCheck(current = "reportExtraData", expect = "reportExtraData", function = "userReport", model = "数据上报")
    @Override
    public void reportExtraData(ReportModel reportModel) {
        Check.write("{\"expect\":[\"reportExtraData\"],\"current\":\"reportExtraData\",\"_method\":\"reportExtraData\",\"function\":\"userReport\",\"model\":\"数据上报\"}");
        checkInitialized();
        KwaiUserDispatcher.getInstance().reportExtraData(reportModel);
    }


    /**
     * Unlike login, checkInitialized runs before the statistic, so an uninitialized call throws
     * without logging the pay call.
     */
    @ForCheck(current = "call_pay", expect = "pay_finish", function = "pay", model = "支付", next = {"call_channel_pay", "pay_finish"})
    @Override
    public void pay(PayModel payModel, AllInPayListener allInPayListener) {
        Check.write("{\"next\":[\"call_channel_pay\",\"pay_finish\"],\"expect\":[\"pay_finish\"],\"current\":\"call_pay\",\"_method\":\"pay\",\"function\":\"pay\",\"model\":\"支付\"}");
        checkInitialized();
        Statics.logPayFuncCall(payModel);
        KwaiPayDispatcher.getInstance().pay(payModel, allInPayListener);
    }


    /**
     * Stores the listener in PermissionRemindManager; it is only logged and passed along here.
     */
    @Override
    public void setPermissionListener(PermissionRemindManager.PermissionAgreeClickListener allinPrivacyAgreeListener) {
        Flog.d("AllInSDKClient", "registerPermissionListener: " + allinPrivacyAgreeListener);
        PermissionRemindManager.getInstance().setAllinPrivacyAgreeListener(allinPrivacyAgreeListener);
    }


    /**
     * Does nothing without an IKwaiShare plugin; removeShareListener clears listeners through the
     * same plugin.
     */
    @Override
    public void addKwaiShareListener(IKwaiShareCallback iKwaiShareCallback) {
        IKwaiShare iKwaiShare = PluginsManager.getInstance().getPluginInstance(IKwaiShare.class);
        if (iKwaiShare != null) {
            iKwaiShare.addKwaiShareListener(iKwaiShareCallback);
        }
    }

    @Override
    public void removeShareListener() {
        IKwaiShare iKwaiShare = PluginsManager.getInstance().getPluginInstance(IKwaiShare.class);
        if (iKwaiShare != null) {
            iKwaiShare.removeListener();
        }
    }

    /**
     * 快手分享接口
     *
     * @param activity 上下文
     * @param file     视频文件
     * @param title    视频标题
     * @param extra    分享额外信息
     */
    @Override
    public void share(Activity activity, File file, String title, String extra) {
        // The video share is skipped silently when no IKwaiShare plugin exists.
        IKwaiShare iKwaiShare = PluginsManager.getInstance().getPluginInstance(IKwaiShare.class);
        if (iKwaiShare != null) {
            iKwaiShare.shareVideoToApp(activity, file, title, extra);
        }
    }

    /**
     * @return 保存是否成功
     */
    @Override
    public boolean save(final Activity context, File file) {
        // The album-save event is reported only when the save succeeds; a failed save returns
        // false and reports nothing.
        if (FileUtil.saveVideoToAlbum(context, file)) {
            Report.report("allin_sdk_save_into_album", null);
            return true;
        }
        return false;
    }

    /**
     * Without an IKwaiShare plugin the profile is not shown and nothing is reported.
     */
    @Override
    public void showProfile(Activity activity, String openId) {
        IKwaiShare iKwaiShare = PluginsManager.getInstance().getPluginInstance(IKwaiShare.class);
        if (iKwaiShare != null) {
            iKwaiShare.showProfile(activity, openId);
        }
    }


    /**
     * Requires init; the cash dispatcher shows the list for the given app id.
     */
    @ForCheck(current = "show_cask", expect = {"cash_success", "cash_cancel"}, function = "show_cash_list", model = "提现", next = "call_channel_cash_show")
    @Override
    public void showCashList(Activity activity, String appId) {
        Check.write("{\"next\":[\"call_channel_cash_show\"],\"expect\":[\"cash_success\",\"cash_cancel\"],\"current\":\"show_cask\",\"_method\":\"showCashList\",\"function\":\"show_cash_list\",\"model\":\"提现\"}");
        checkInitialized();
        KwaiCashDispatcher.getInstance().showCashList(activity, appId);
    }


    /**
     * Requires init; the amount and the listener go unchanged to the cash dispatcher.
     */
    @ForCheck(current = "call_cash", expect = {"cash_success", "cash_cancel"}, function = "cash", model = "提现", next = "call_channel_cash")
    @Override
    public void cash(Activity activity, String appId, int cash, AllInCashListener allInCashListener) {
        Check.write("{\"next\":[\"call_channel_cash\"],\"expect\":[\"cash_success\",\"cash_cancel\"],\"current\":\"call_cash\",\"_method\":\"cash\",\"function\":\"cash\",\"model\":\"提现\"}");
        checkInitialized();
        KwaiCashDispatcher.getInstance().cash(activity, appId, cash, allInCashListener);
    }

    /**
     * Stored through KwaiAPIFactory; nothing is shown here.
     */
    @Override
    public void setWelcomeMessage(String message) {
        KwaiAPIFactory.setWelcomeMessage(message);
    }

    /**
     * Does nothing for a null or empty map. Otherwise it builds one JSON object holding eventName
     * plus every map entry, so a map key "eventName" overwrites the name. Type 6 posts it as
     * "af_event" and type 7 as "facebook_event"; any other type drops it. Example: type 7 with
     * {"level": 3} posts {"eventName": name, "level": 3} as "facebook_event".
     */
    @Override
    public void trackEvent(int eventType, String eventName, Map<String, Object> authInfo) {
        if (authInfo != null && authInfo.size() > 0) {
            JSONObject mDataObject = new JSONObject();
            try {
                mDataObject.put("eventName", eventName);
                for (Map.Entry<String, Object> entry : authInfo.entrySet()){
                    mDataObject.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (eventType == 6) {
                KwaiEventCenter.getInstance().post(KwaiMonitorEvent.class).monitorEvent("af_event", mDataObject);
            } else if (eventType == 7) {
                KwaiEventCenter.getInstance().post(KwaiMonitorEvent.class).monitorEvent("facebook_event", mDataObject);
            }
        }
    }

    /**
     * Forwards to the user dispatcher; hideFloat and closeFloat below do the same.
     */
    @Override
    public void showFloat(Activity activity) {
        KwaiUserDispatcher.getInstance().showFloat(activity);
    }

    @Override
    public void hideFloat(Activity activity) {
        KwaiUserDispatcher.getInstance().hideFloat(activity);
    }

    @Override
    public void closeFloat() {
        KwaiUserDispatcher.getInstance().closeFloat();
    }

    /**
     * Each registered activity listener gets the result, in registration order.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Flog.d("check-allin", "call onActivityResult");
        for (ActivityLifeCycleListener iActivityLifeCycleListener : GlobalData.getActivityLifeCycleListener()) {
            iActivityLifeCycleListener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Forwards the activity configuration change to each activity listener.
     */
    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        Flog.d("check-allin", "call onConfigurationChanged");
        for (ActivityLifeCycleListener iActivityLifeCycleListener : GlobalData.getActivityLifeCycleListener()) {
            iActivityLifeCycleListener.onConfigurationChanged(activity, configuration);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Flog.d("check-allin", "call onNewIntent");
        // CloudRunMode sees the intent before the other listeners.
        CloudRunMode.onNewIntent(activity, intent);
        for (ActivityLifeCycleListener iActivityLifeCycleListener : GlobalData.getActivityLifeCycleListener()) {
            iActivityLifeCycleListener.onNewIntent(activity, intent);
        }
    }

    /**
     * Only the INIT_PERMISSION request code triggers message 100 on the main handler; the user
     * dispatcher and every activity listener receive the result for any code.
     */
    @Override
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Flog.d("check-allin", "call onRequestPermissionsResult");
        if (requestCode == PermissionUtil.PermissionType.INIT_PERMISSION.getRequestCode()) {
            mainHandler.sendEmptyMessage(100);
        }

        KwaiUserDispatcher.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        for (ActivityLifeCycleListener iActivityLifeCycleListener : GlobalData.getActivityLifeCycleListener()) {
            iActivityLifeCycleListener.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }

    }

    /**
     * Each application listener gets the terminate callback.
     */
    @Override
    public void onAppTerminate() {
        for (IApplicationListener iApplicationListener : KwaiGameSDK.getApplications()) {
            iApplicationListener.onProxyTerminate();
        }
    }

    /**
     * Forwards onRestart to each activity listener.
     */
    @Override
    public void onRestart(Activity activity) {
        Flog.d("check-allin", "call onRestart");
        for (ActivityLifeCycleListener iActivityLifeCycleListener : GlobalData.getActivityLifeCycleListener()) {
            iActivityLifeCycleListener.onRestart(activity);
        }
    }

    /**
     * Without a game id the failure goes to AllInServer as 2004 "not login", and the scan listener
     * is never called; otherwise scanning starts.
     */
    @Override
    public void scanQRCode(AllinScanQRCodeListener allinScanQRCodeListener) {
        if (TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
            AllInServer.getInstance().onLoginFail(2004, "not login");
        } else {
            QRCodeManager.scanQRCode(allinScanQRCodeListener);
        }
    }


    /**
     * Passes all arguments unchanged to CDNDownloadTask's static reporter.
     */
    @Override
    public void onCDNResourceDownloadReport(String fileId, String cdnResIdc, String url, String host, DownloadStatusType downloadStatusType, String netType, long elapsedTime, DownloadResourceType resType, long fileSize, long startDownloadTs, long fileDownloadedSize, int fileTotalSize, String ip, String errCode, String extraParams) {
        CDNDownloadTask.onCDNResourceDownloadReport(fileId, cdnResIdc, url, host, downloadStatusType, netType, elapsedTime, resType, fileSize, startDownloadTs, fileDownloadedSize, fileTotalSize, ip, errCode, extraParams);

    }

    /**
     * Returns false, so in init hasInitPermission is always true.
     */
    private boolean shouldSkipInit() {
        return false;
    }
}
