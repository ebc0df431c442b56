/*
 * Connects a game to account, payment, cash, feedback and plugin services. Most account and
 * payment calls go to the dispatcher singletons, and application and activity callbacks go out to
 * registered listeners and plugins. The host must call onAppAttachBaseContext first, which sets
 * the global context, the main-thread handler and the lifecycle callbacks. It then calls
 * onAppCreate, which starts logging, the channel SDK, push, plugins, the downloader and task
 * scheduling. The explicit init call comes after that: it checks the app id, starts the
 * dispatchers, notifies plugins and reports success with the channel. The only instance state,
 * mChannel, is filled by onAppCreate or lazily by getChannel and read by init. Several interface
 * methods are empty or return a fixed null or false.
 */
package com.kwai.common.mock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleListener;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInExitListener;
import com.kwai.common.AppForegroundStatusManager;
import com.kwai.common.FeaturesListType;
import com.kwai.common.GlobalData;
import com.kwai.common.IApplicationListener;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.antiaddict.KwaiAntiAddictionDispatcher;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.download.model.DownloadResourceType;
import com.kwai.common.internal.download.model.DownloadStatusType;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.CheckManager;
import com.kwai.common.internal.monitor.MonitorHelper;
import com.kwai.common.internal.report.model.Report;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.IKwaiShareCallback;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.SdkDataLoader;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.plugins.router.KwaiCashDispatcher;
import com.kwai.common.plugins.router.KwaiPayDispatcher;
import com.kwai.common.plugins.router.KwaiUpgradeDispatcher;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.push.Push;
import com.kwai.common.user.AllInExtendListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.AllinScanQRCodeListener;
import com.kwai.common.user.UserType;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.ISDKClient;
import com.kwai.opensdk.allin.client.listener.AllInCloudRunModeListener;
import com.kwai.opensdk.autorenewal.AutoRenewalApi;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MockSDKClient implements ISDKClient {

    /**
     * Channel name reported by the channel SDK plugin; the empty string means "not yet known", and
     * getChannel treats it as a cache miss and asks the plugin again.
     */
    private String mChannel = "";

    @Override
    public void init(final boolean isAllowDebugMode, final AllInInitListener allInInitListener, String kwaiLoginType, int[] kwaiLoginTypes) {
        // The app id comes from the global properties, defaulting to "". If it is missing or
        // empty, the listener gets onError with 3004 and the method returns before any config,
        // debug flag or dispatcher is touched, so nothing is left half-initialised.
        String appId = GlobalData.getPropertieByKey("kwai_app_id", "");
        if (TextUtils.isEmpty(appId)) {
            allInInitListener.onError(3004, "AppId is empty");
            return;
        }
        CommonConfig.getInstance().setAppId(appId);
        // Global debug switch, set from the caller's flag on every successful init call.
        KwaiGameConstant.DEBUG = isAllowDebugMode;


        GlobalData.initMain(kwaiLoginType);
        GlobalData.setAllInSdkListener(allInInitListener);
        // Each dispatcher is initialised before any plugin is notified, so plugin callbacks below
        // run with user, pay, cash, upgrade, auto-renewal and anti-addiction dispatchers already
        // set up.
        KwaiUserDispatcher.getInstance().init();
        KwaiPayDispatcher.getInstance().init();
        KwaiCashDispatcher.getInstance().init();
        KwaiUpgradeDispatcher.getInstance().init();
        AutoRenewalApi.getInstance().init();
        KwaiAntiAddictionDispatcher.getIns().init();
        // The channel SDK plugin is optional; with no ISdk registered, this step is skipped and
        // init still succeeds.
        ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        if (sdk != null) {
            sdk.onInit();
        }
        // Every registered IPlugin gets onInitWithActivity, in the order the plugin manager
        // returns them.
        List<IPlugin> list = PluginsManager.getInstance().getPluginList(IPlugin.class);
        if (list.size() > 0) {
            for (IPlugin listener : list) {
                listener.onInitWithActivity();
            }
        }
        // The task manager learns that init succeeded before the caller's success callback runs.
        TaskDespatchManager.onInitSuccess();
        // The success callback receives mChannel, which is still "" unless onAppCreate or an
        // earlier getChannel call obtained a non-empty channel from the plugin.
        allInInitListener.onSuccess(mChannel);
    }

    /**
     * Gives each IPlugin its application-create callback; onAppCreate calls this after push setup,
     * near the end of its sequence.
     */
    private void initOtherSDK(Application application) {
        List<IPlugin> list = PluginsManager.getInstance().getPluginList(IPlugin.class);
        if (list.size() > 0) {
            for (IPlugin listener : list) {
                listener.onAppCreate(application);
            }
        }
    }

    //初始化渠道SDK
    private void instantiateThirdSDK(Application application) {
        // The channel SDK is initialised with the application before its channel is read, and
        // whatever it returns overwrites the cached mChannel without updating the publish app
        // market.
        ISdk channelSDK = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        if (channelSDK != null) {
            channelSDK.initSDK(application);
            mChannel = channelSDK.getChannel();
            Flog.d("init", "channel:" + mChannel);
        }
        Flog.d("init", "instantiateThirdSDK");
    }

    @Override
    public boolean login(AllInUserListener listener, UserType.Login loginType) {
        // Only STAND_ALONE passes false as the third argument; every other type, and a null
        // loginType (STAND_ALONE.equals(null) is false), passes true.
        return KwaiUserDispatcher.getInstance().login(listener, loginType, !UserType.Login.STAND_ALONE.equals(loginType));
    }

    @Override
    public void showAccountCenter(Activity activity) {
        KwaiUserDispatcher.getInstance().showAccountCenter(activity);
    }

    @Override
    public String getChannel() {
        // A non-empty cached channel returns at once, so the plugin is queried at most until it
        // first reports a non-empty value.
        if (!TextUtils.isEmpty(mChannel)) {
            return mChannel;
        }
        ISdk channelSDK = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        if (channelSDK != null) {
            mChannel = channelSDK.getChannel();
        }
        // The publish app market is written only when the channel is non-empty; an empty result
        // leaves the previous market setting untouched.
        if (!TextUtils.isEmpty(mChannel)) {
            CommonConfig.getInstance().setPublishAppMarket(mChannel);
        }
        return mChannel;
    }

    @Override
    public void switchLogin() {
        KwaiUserDispatcher.getInstance().switchLogin();
    }

    @Override
    public void switchLogin(UserType.Login loginType) {
        KwaiUserDispatcher.getInstance().switchLogin(loginType);
    }

    @Override
    public void login(AllInUserListener listener) {
        // This overload has no login type, so it passes null and true, matching the
        // non-stand-alone branch of the typed login.
        KwaiUserDispatcher.getInstance().login(listener, null, true);
    }

    @Override
    public boolean bind(UserType.Login bindType) {
        return KwaiUserDispatcher.getInstance().bind(bindType);
    }

    @Override
    public boolean bind() {
        return KwaiUserDispatcher.getInstance().bind();
    }

    @Override
    public void logoff(AllInUserListener listener) {
        KwaiUserDispatcher.getInstance().logoff(listener);
    }

    @Override
    public void gameExtend(String action, String params, String extra, AllInExtendListener listener) {
        KwaiUserDispatcher.getInstance().gameExtend(action, params, extra, listener);
    }

    @Override
    public boolean showFeedBackActivity(Activity activity) {
        // Feedback needs a game id from the user dispatcher. With none, it returns false and opens
        // nothing. Otherwise it routes to the web activity with the feedback URL and returns true.
        if (TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
            return false;
        }
        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                .with(KwaiWebViewActivity.EXTRA_URL, KwaiGameConstant.getUserFeedBackUrl())
                .request();
        return true;
    }

    @Override
    public void queryAntiAddiction(AllInRealNameListener listener) {
        KwaiUserDispatcher.getInstance().queryAntiAddiction(listener);
    }

    @Override
    public void realNameRegister(AllInRealNameListener listener) {
        KwaiUserDispatcher.getInstance().realNameRegister(listener);
    }

    @Override
    public boolean exitApp(final AllInExitListener listener) {
        // Exit goes first to the channel SDK, whose onExit returns true when it takes over the
        // exit flow; with no ISdk plugin, handleFlag stays false.
        Flog.logCustom("APP_EXIT", null);
        ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        boolean handleFlag = false;
        if (sdk != null) {
            handleFlag = sdk.onExit(listener);
        }
        // Copied into a final local because handleFlag is reassigned, and the anonymous Runnable
        // may only capture effectively final variables.
        final boolean finalHandleFlag = handleFlag;
        // The fallback callback is scheduled through ThreadUtil.executeUIDelay with a zero delay
        // instead of being called inline, so it is dispatched through the UI-thread scheduler.
        ThreadUtil.executeUIDelay(new Runnable() {
            @Override
            public void run() {
                // no channel SDK handled the exit, report it to the caller
                if (!finalHandleFlag) {
                    listener.onExit(4001);
                }
            }
        }, 0L);
        // Returns whether the channel SDK handled the exit; false means the listener will receive
        // code 4001 instead.
        return handleFlag;
    }

    @Override
    public void pay(PayModel payModel, AllInPayListener listener) {
        KwaiPayDispatcher.getInstance().pay(payModel, listener);
    }

    @Override
    public void refreshToken(AllInUserListener listener) {
        KwaiUserDispatcher.getInstance().refreshToken(listener);
    }

    @Override
    public void reportExtraData(ReportModel model) {
        KwaiUserDispatcher.getInstance().reportExtraData(model);
    }

    @Override
    public void cash(Activity activity, String gkey, int taskPriId,
                     AllInCashListener cashListener) {
        KwaiCashDispatcher.getInstance().cash(activity, gkey, taskPriId, cashListener);
    }

    @Override
    public void showCashList(Activity activity, String gkey) {
        KwaiCashDispatcher.getInstance().showCashList(activity, gkey);
    }

    @Override
    public void setChannelParams(Map<String, String> params) {
        // Channel parameters are stored in the global properties, the same store init reads
        // kwai_app_id from.
        GlobalData.setProperties(params);
    }

    @Override
    public String getChannelSdkVersion() {
        return DataUtil.getSDKVersion();
    }

    @Override
    public void onAppAttachBaseContext(Application application) {
        //注册kwai兼容数据
        KwaiMockDataRegistry.inject();


        // The check manager is told this lifecycle step ran before any other setup in this method.
        CheckManager.getInstance().consumeOnAppAttachBaseContext();
        // Context and main-thread handler are set before Report and SdkDataLoader are initialised
        // and before any proxy listener runs.
        GlobalData.setContext(application);
        GlobalData.setMainThreadHanlder(new Handler(Looper.getMainLooper()));

        Report.init(application);
        // KwaiGameSDK is cleaned before SdkDataLoader.init and before the application listeners
        // are iterated below.
        KwaiGameSDK.clean();
        SdkDataLoader.init();

        // Registers the shared activity lifecycle manager here; the foreground-status manager is
        // registered separately in onAppCreate.
        application.registerActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());

        // Proxy application listeners are notified last, after all global state above is in place.
        for (IApplicationListener listener : KwaiGameSDK.getApplications()) {
            listener.onProxyAttachBaseContext(application);
        }
    }

    @Override
    public void onAppCreate(Application application) {
        CheckManager.getInstance().consumeOnAppCreate();
        Flog.init(application);
        // Calling getChannel here asks the channel SDK plugin for its channel before initSDK runs.
        // This is the call that can set the publish app market when the plugin already reports a
        // non-empty channel.
        Flog.initLog(application, getChannel());
        Flog.initCrash(application);

        MonitorHelper.init(application);

        // Initialises the channel SDK and refreshes mChannel; this runs after logging and
        // monitoring are set up, so its logs are recorded.
        instantiateThirdSDK(application);

        for (IApplicationListener listener : KwaiGameSDK.getApplications()) {
            listener.onProxyCreate(application);
        }
        application.registerActivityLifecycleCallbacks(AppForegroundStatusManager.getInstance());
        // Push is optional; without an implementation the step is skipped.
        if (Push.getImpl() != null) {
            Push.getImpl().initOnAppCreate(application);
        }
        initOtherSDK(application);

        // The downloader is set up after plugins are created, and its log output is then switched
        // off.
        FileDownloader.setup(application);
        //关闭downloader日志印出
        FileDownloadLog.NEED_LOG = false;

        // Task scheduling starts last, followed by registration of the network-state receiver on
        // the application.
        TaskDespatchManager.onAppStart();
        TaskDespatchManager.registerNetworkStateReceiver(application);
    }

    @Override
    public void onAppTerminate() {
        // Termination goes only to the proxy application listeners; no plugin or dispatcher is
        // told.
        for (IApplicationListener listener : KwaiGameSDK.getApplications()) {
            listener.onProxyTerminate();
        }
    }

    @Override
    public void onAppConfigurationChanged(Configuration newConfig) {
        for (IApplicationListener listener : KwaiGameSDK.getApplications()) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }


    @Override
    public AddictionInfo getAddictionInfo() {
        // Always null here, so callers get no addiction info from this client.
        return null;
    }

    @Override
    public void setPermissionListener(PermissionRemindManager.PermissionAgreeClickListener listener) {
    }


    @Override
    public void reportGameConsumption(double gamePrice) {
    }

    @Override
    public void scanQRCode(AllinScanQRCodeListener listener) {
    }

    @Override
    public void hideFloat(Activity activity) {
    }

    @Override
    public void showFloat(Activity activity) {
    }

    @Override
    public void closeFloat() {
    }

    @Override
    public boolean save(Activity activity, File file) {
        // Always reports that nothing was saved.
        return false;
    }

    @Override
    public void share(Activity activity, File file, String shareTitle, String ext) {
    }

    @Override
    public void registerFeatures(FeaturesListType typeList,
                                 Map<String, String> featureInfo) {
    }

    @Override
    public boolean showFeedBackActivity(Activity activity, Map<String, String> param) {
        // Same game-id check and feedback route as the one-argument overload; the map argument
        // does not change the URL.
        if (TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
            return false;
        }
        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                .with(KwaiWebViewActivity.EXTRA_URL, KwaiGameConstant.getUserFeedBackUrl())
                .request();
        return true;
    }

    @Override
    public void trackEvent(int type, String des, Map<String, Object> map) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result goes to every listener held in GlobalData, with no filtering by
        // request code.
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // When the init-permission request completes, the channel SDK's onInit runs again,
        // whatever the grant results are.
        if (requestCode == PermissionUtil.PermissionType.INIT_PERMISSION.getRequestCode()) {
            ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
            if (sdk != null) {
                sdk.onInit();
            }
        }

        // Storage and phone-state permission results also go to the user dispatcher (a login waits
        // on either). Every result, whatever its request code, is still forwarded to all lifecycle
        // listeners.
        if (requestCode == PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE.getRequestCode()
                || requestCode == PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode()) {
            KwaiUserDispatcher.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        // Configuration changes, restarts and new intents are forwarded the same way, to every
        // lifecycle listener in GlobalData.
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onConfigurationChanged(activity, configuration);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onRestart(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onNewIntent(activity, intent);
        }
    }

    @Override
    public void bindUserAccount(UserType.Login loginType) {
    }

    @Override
    public void addKwaiShareListener(IKwaiShareCallback listener) {
    }

    @Override
    public void removeShareListener() {
    }

    @Override
    public void shareMessageToBuddy(Activity activity, String title, String buddyOpenid,
                                    String iconUrl, String imgUrl, String url, byte[] data) {
    }

    /**
     * This overload does nothing, so its listener gets neither onSuccess nor onError; setup runs
     * only through the four-argument init.
     */
    @Override
    public void init(boolean isAllowDebugMode, AllInInitListener allInInitListener, AllInCloudRunModeListener allInCloudRunModeListener, String kwaiLoginType, int[] kwaiLoginTypes) {
    }

    @Override
    public void showAccountManager() {
    }

    @Override
    public boolean isAccountManagerSupport() {
        // Always false, so callers see account management as unsupported.
        return false;
    }

    @Override
    public void setWelcomeMessage(String welcomeMessage) {
    }

    @Override
    public void showProfile(Activity activity, String onlyId) {
    }

    /**
     * CDN download reports are accepted and dropped; nothing is logged or sent.
     */
    @Override
    public void onCDNResourceDownloadReport(String appId, String userId, String resourceId,
                                            String resourceUrl, DownloadStatusType
                                                    loadResourceStatus,
                                            String localFilePath, long totalTime, DownloadResourceType networkType,
                                            long bandwidth, long afterUnzipFileSize, long
                                                    beforeUnzipFileSize, int droppedFrames,
                                            String errorDescribe, String sessionId, String seqId) {
    }
}
