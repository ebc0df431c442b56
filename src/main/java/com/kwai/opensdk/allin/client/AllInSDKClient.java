/*
 * Static facade the game calls for every SDK feature, with nearly every method forwarding to the
 * single ISDKClient held in sISDKClient. The static initializer loads com.kwai.opensdk.SdkClient
 * by reflection. If that class cannot be loaded, instantiated or cast, it falls back to
 * MockSDKClient, so calls still have a target. The intended order is the application hooks first,
 * then init, then login, then pay, and the single-argument onAppAttachBaseContext and onAppCreate
 * forward only their first call. User state, game ID and token come from KwaiUserDispatcher,
 * logging goes to GameLog, and getVersion returns a literal.
 */
package com.kwai.opensdk.allin.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.kwai.common.AllInExitListener;
import com.kwai.common.FeaturesListType;
import com.kwai.common.GlobalData;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.download.model.DownloadResourceType;
import com.kwai.common.internal.download.model.DownloadStatusType;
import com.kwai.common.internal.log.GameLog;
import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.internal.upgrade.AllInApkUpgradeListener;
import com.kwai.common.internal.upgrade.UpdateManager;
import com.kwai.common.mock.MockSDKClient;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.IKwaiShareCallback;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInExtendListener;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.AllinScanQRCodeListener;
import com.kwai.common.user.UserType;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.client.listener.AllInCloudRunModeListener;

import java.io.File;
import java.util.Map;

/**
 * <p>
 * allin SDK, 暴露获取 allin SDK 使用的 Api
 * 使用流程：
 * step 1: 初始化 init/init() {@link #init(boolean, AllInInitListener, String, int[])}
 * step 2: 二次登陆：login/login() {@link #login(AllInUserListener)}
 * step 3: 调用支付接口  pay() {@link #pay(PayModel, AllInPayListener)}
 * </p>
 */
public class AllInSDKClient {

    /**
     * Shared delegate for every forwarding method. It is assigned once, in the static initializer,
     * and this class never reassigns it.
     */
    private static ISDKClient sISDKClient;
    /**
     * Once-only guards for the two lifecycle forwards. They are plain statics with no
     * synchronization, so the guarantee holds only when these hooks are called from one thread.
     */
    private static boolean isOnAppAttachBaseContextInvoke;
    private static boolean isOnAppCreateInvoke;

    static {
        try {
            // Loading by name means only the runtime classpath decides whether the real client is
            // used.
            Class clazz = Class.forName("com.kwai.opensdk.SdkClient");
            // newInstance needs an accessible no-argument constructor. A ClassCastException, when
            // SdkClient does not implement ISDKClient, is also an Exception and lands in the catch
            // below.
            sISDKClient = (ISDKClient) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback keeps every facade call routed to a client object even when the real
            // one cannot be created.
            sISDKClient = new MockSDKClient();
        }
    }

    public static void onAppAttachBaseContext(Application mApp) {
        // The flag is set before forwarding, so a hook that throws is not retried on a later call.
        if (sISDKClient != null && !isOnAppAttachBaseContextInvoke) {
            isOnAppAttachBaseContextInvoke = true;
            sISDKClient.onAppAttachBaseContext(mApp);
        }
    }

    /**
     * 不检查是否已调用过，每次都转发给 ISDKClient
     */
    public static void onAppAttachBaseContext(Application mApp, Context baseContext) {
        // baseContext is ignored and the once-flag is neither read nor set. Calling this after the
        // single-argument version therefore forwards onAppAttachBaseContext again.
        if (sISDKClient != null) {
            sISDKClient.onAppAttachBaseContext(mApp);
        }
    }

    /**
     * ISDKClient 初始化的方法
     */
    public static void onAppCreate(Application mApp) {
        // Only the first call reaches the client. A later call is dropped even when it passes a
        // different Application.
        if (sISDKClient != null && !isOnAppCreateInvoke) {
            isOnAppCreateInvoke = true;
            sISDKClient.onAppCreate(mApp);
        }
    }

    public static void onAppTerminate() {
        if (sISDKClient != null) {
            sISDKClient.onAppTerminate();
        }
    }

    public static void onAppConfigurationChanged(Configuration mNewConfig) {
        if (sISDKClient != null) {
            sISDKClient.onAppConfigurationChanged(mNewConfig);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (sISDKClient != null) {
            sISDKClient.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public static void onConfigurationChanged(Activity activity, Configuration mNewConfig) {
        if (sISDKClient != null) {
            sISDKClient.onConfigurationChanged(activity, mNewConfig);
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        if (sISDKClient != null) {
            sISDKClient.onNewIntent(activity, intent);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (sISDKClient != null) {
            sISDKClient.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public static void onRestart(Activity activity) {
        if (sISDKClient != null) {
            sISDKClient.onRestart(activity);
        }
    }

    /**
     * ISDKClient 渠道初始化
     *
     * @param publishClientAppKey -  AppKey
     * @param appIds              -  App Id 列表
     *                            { 3001000, 3001001 }
     */
    public static void init(boolean isDebug, AllInInitListener mListener, String publishClientAppKey, int[] appIds) {
        // Overloads without an upgrade listener pass null to the five-argument init, so
        // setAllinApkUpgradeListener is still called, with null.
        init(isDebug, mListener, publishClientAppKey, appIds, null);
    }

    public static void init(AllInInitListener mListener, String publishClientAppKey, int[] appIds) {
        // Overloads without isDebug use false.
        init(false, mListener, publishClientAppKey, appIds, null);
    }

    public static void init(AllInInitListener mListener, String publishClientAppKey, int[] appIds, AllInApkUpgradeListener apkUpgradeInfo) {
        init(false, mListener, publishClientAppKey, appIds, apkUpgradeInfo);
    }

    @Deprecated
    private static void setPublishAppMarket(String publishAppMarket) {
        GlobalData.setPublishAppMarket(publishAppMarket);
    }

    /**
     * ISDKClient 初始化,支持GameID
     *
     * @param publishClientAppKey -  AppKey
     * @param gameId-  gameId,由allin系统分配
     * @param appIds              -  App Id 列表
     *                            { 3001000, 3001001 }
     */
    public static void init(boolean isDebug, AllInInitListener mListener, String publishClientAppKey, String gameId, int[] appIds) {
        // The game switch runs before the client's init, so init already sees the selected gameId.
        // gameId itself is not passed to the client.
        MultiGame.getInstance().switchGame(gameId);
        // 注册平台列表
        init(isDebug, mListener, publishClientAppKey, appIds, null);
    }

    /**
     * ISDKClient 初始化，支持apk更新
     *
     * @param apkUpgradeInfo
     */
    public static void init(boolean isDebug, AllInInitListener mListener, String publishClientAppKey, int[] appIds, AllInApkUpgradeListener apkUpgradeInfo) {
        // The upgrade listener is handed to UpdateManager before the client check, so it is set
        // even when there is no client.
        UpdateManager.getInstance().setAllinApkUpgradeListener(apkUpgradeInfo);
        if (sISDKClient != null) {
            // 注册平台列表
            sISDKClient.init(isDebug, mListener, publishClientAppKey, appIds);
        }
    }

    /**
     * This overload neither touches UpdateManager nor switches game; it only adds the
     * cloud-run-mode listener to the client's init.
     */
    public static void init(boolean isDebug, AllInInitListener mListener, AllInCloudRunModeListener mCloudRunModeListener, String publishClientAppKey, int[] appIds) {
        if (sISDKClient != null) {
            sISDKClient.init(isDebug, mListener, mCloudRunModeListener, publishClientAppKey, appIds);
        }
    }

    /**
     * ISDKClient  指定平台登录
     *
     * @param loginUserType 指定使用登录渠道
     * @return 当前指定渠道是否支持登录
     */
    public static boolean login(AllInUserListener mListener, final UserType.Login loginUserType) {
        if (sISDKClient != null) {
            return sISDKClient.login(mListener, loginUserType);
        }
        // With no client this reports false, the same as a channel that cannot log in.
        return false;
    }

    /**
     * ISDKClient 用户登录接口
     */
    public static void login(AllInUserListener mListener) {
        if (sISDKClient != null) {
            sISDKClient.login(mListener);
        }
    }

    /**
     * ISDKClient 用户登出
     */
    public static void logoff(AllInUserListener mListener) {
        if (sISDKClient != null) {
            sISDKClient.logoff(mListener);
        }
    }

    /**
     * ISDKClient 渠道支付回调接口
     */
    public static void pay(PayModel mPayModel, AllInPayListener mListener) {
        if (sISDKClient != null) {
            sISDKClient.pay(mPayModel, mListener);
        }
    }

    /**
     * 提现
     */
    public static void cash(Activity activity, String bizId, int kwaiCoin, AllInCashListener listener) {
        if (sISDKClient != null) {
            sISDKClient.cash(activity, bizId, kwaiCoin, listener);
        }
    }

    /**
     * ISDKClient 发送异常回调接口
     */
    public static void reportExtraData(ReportModel mReportData) {
        if (sISDKClient != null) {
            sISDKClient.reportExtraData(mReportData);
        }
    }

    /**
     * ISDKClient notify Back Key
     *
     * @return 是否支持退出事件，如果不支持则先走游戏内的逻辑，渠道再通过Exit回调进行关闭
     */
    public static boolean exitApp(AllInExitListener listener) {
        if (sISDKClient != null) {
            return sISDKClient.exitApp(listener);
        }
        // A false result tells the game to run its own exit logic first, as the contract above
        // describes.
        return false;
    }

    /**
     * ISDKClient 切换账号
     */
    public static void switchLogin() {
        if (sISDKClient != null) {
            sISDKClient.switchLogin();
        }
    }

    /**
     * ISDKClient 通过指定渠道切换账号
     */
    public static void switchLogin(UserType.Login userType) {
        if (sISDKClient != null) {
            sISDKClient.switchLogin(userType);
        }
    }

    /**
     * ISDKClient 渠道账号绑定接口
     */
    public static boolean bind() {
        if (sISDKClient != null) {
            return sISDKClient.bind();
        }
        // false when no client exists, so the game cannot tell this apart from a refused bind.
        return false;
    }

    public static void bind(UserType.Login type) {
        if (sISDKClient != null) {
            sISDKClient.bind(type);
        }
    }

    /**
     * ISDKClient 游戏扩展
     */
    public static void gameExtend(String publishUkey, String publishStype, String jsonStr, AllInExtendListener mListener) {
        if (sISDKClient != null) {
            sISDKClient.gameExtend(publishUkey, publishStype, jsonStr, mListener);
        }
    }

    /**
     * ISDKClient 当前渠道是否支持切换账号
     *
     * @return 是否支持
     */
    public static boolean isAccountManagerSupport() {
        if (sISDKClient != null) {
            return sISDKClient.isAccountManagerSupport();
        }
        // false with no client, so games hide account switching in that case.
        return false;
    }

    /**
     * ISDKClient 管理账号入口
     */
    public static void showAccountManager() {
        if (sISDKClient != null) {
            sISDKClient.showAccountManager();
        }
    }


    /**
     * ISDKClient 浮窗展示
     *
     * @param mActivity Activity.
     */
    public static void showFloat(Activity mActivity) {
        if (sISDKClient != null) {
            sISDKClient.showFloat(mActivity);
        }
    }

    /**
     * ISDKClient 浮窗隐藏
     *
     * @param mActivity Activity.
     */
    public static void hideFloat(Activity mActivity) {
        if (sISDKClient != null) {
            sISDKClient.hideFloat(mActivity);
        }
    }

    /**
     * ISDKClient 浮窗关闭
     */
    public static void closeFloat() {
        if (sISDKClient != null) {
            sISDKClient.closeFloat();
        }
    }

    /**
     * 是否是第一次登录
     *
     * @return true/false
     */
    public static boolean isNewUser() {
        // Answered by KwaiUserDispatcher rather than the client, so the result does not depend on
        // which ISDKClient was loaded.
        return KwaiUserDispatcher.getInstance().isNewUser();
    }

    /**
     * 用户信息查询，如果登录失败，可通过参数code 对应 {@link com.kwai.opensdk.allin.CommonConstant}
     */
    public static void getUserInfo(AllInUserInfoListener listener) {
        KwaiUserDispatcher.getInstance().queryUserInfo(listener);
    }

    /**
     * ISDKClient Token Timeout
     *
     * @param timeoutRunnable Retry Runable
     */
    public static void retry(final Runnable timeoutRunnable) {
        // Runs the runnable at once on the calling thread, with no client involved; a null
        // runnable throws NullPointerException.
        timeoutRunnable.run();
    }

    /**
     * ISDKClient scanQRCode Integration
     */
    public static void scanQRCode(final AllinScanQRCodeListener scanqrCodeListener) {
        if (sISDKClient != null) {
            sISDKClient.scanQRCode(scanqrCodeListener);
        }
    }

    /**
     * ISDKClient save image Integration : 保存图片
     *
     * @return 是否支持
     */
    public static boolean save(Activity activity, File saveImg) {
        if (sISDKClient != null) {
            return sISDKClient.save(activity, saveImg);
        }
        // false when no client exists, the same answer as an unsupported save.
        return false;
    }

    /**
     * ISDKClient share picture Integration : 分享图片
     */
    public static void share(Activity activity, File saveImg, String kwaiPayLoad, String defaultDec) {
        if (sISDKClient != null) {
            sISDKClient.share(activity, saveImg, kwaiPayLoad, defaultDec);
        }
    }

    /**
     * ISDKClient share picture Integration : 分享消息
     */
    public static void shareMessage(Activity activity, String kwaiPayLoad, String reUrl, String imgUrl, String defaultTitle, String defaultDec, byte[] thumbnail) {
        if (sISDKClient != null) {
            // The facade name differs from the client method it forwards to; the arguments keep
            // their order.
            sISDKClient.shareMessageToBuddy(activity, kwaiPayLoad, reUrl, imgUrl, defaultTitle, defaultDec, thumbnail);
        }
    }

    public static void addKwaiShareListener(IKwaiShareCallback callback) {
        if (sISDKClient != null) {
            sISDKClient.addKwaiShareListener(callback);
        }
    }

    public static void removeShareListener() {
        if (sISDKClient != null) {
            sISDKClient.removeShareListener();
        }
    }

    /**
     * 设置权限提示中同意点击的回调
     *
     * @param permissionListener
     */
    public static void setPermissionListener(PermissionRemindManager.PermissionAgreeClickListener permissionListener) {
        if (sISDKClient != null) {
            sISDKClient.setPermissionListener(permissionListener);
        }
    }

    /**
     * 传送并上报游戏道具消费金额
     *
     * @param amount
     */
    public static void reportGameConsumption(double amount) {
        if (sISDKClient != null) {
            sISDKClient.reportGameConsumption(amount);
        }
    }

    /**
     * 设置渠道用户的欢迎语
     *
     * @param message
     */
    public static void setWelcomeMessage(String message) {
        if (sISDKClient != null) {
            sISDKClient.setWelcomeMessage(message);
        }
    }

    /**
     * 获取当前账号的防沉迷信息
     *
     * @return
     */
    public static AddictionInfo getAddictionInfo() {
        if (sISDKClient != null) {
            return sISDKClient.getAddictionInfo();
        } else {
            // With no client, a fresh default AddictionInfo is returned rather than null, so
            // callers can read it without a null check.
            return new AddictionInfo();
        }
    }

    /**
     * 查询用户的防沉迷信息
     */
    public static void queryAntiAddiction(AllInRealNameListener listener) {
        if (sISDKClient != null) {
            sISDKClient.queryAntiAddiction(listener);
        }
    }

    /**
     * 设置渠道埋点参数
     *
     * @param params
     */
    public static void setChannelParams(Map<String, String> params) {
        if (sISDKClient != null) {
            sISDKClient.setChannelParams(params);
        }
    }

    /**
     * 打开用户反馈页面
     *
     * @param params
     */
    public static boolean showFeedBackActivity(Activity activity, Map<String, String> params) {
        if (sISDKClient != null) {
            return sISDKClient.showFeedBackActivity(activity, params);
        }
        // false with no client, meaning no feedback page was opened.
        return false;
    }

    /**
     * 打开 某渠道用户反馈页面
     *
     * @param activity
     * @return
     */
    public static boolean showFeedBackActivity(Activity activity) {
        if (sISDKClient != null) {
            return sISDKClient.showFeedBackActivity(activity);
        }
        return false;
    }

    /**
     * 进行实名认证功能
     */
    public static void realNameRegister(AllInRealNameListener listener) {
        if (sISDKClient != null) {
            sISDKClient.realNameRegister(listener);
        }
    }

    /**
     * 进行实名认证功能, 不需要传递监听器
     */
    public static void realNameRegister() {
        if (sISDKClient != null) {
            // Forwards a null listener, so no result callback is supplied for this certification.
            sISDKClient.realNameRegister(null);
        }
    }

    public static void bindUserAccount(UserType.Login loginType) {
        if (sISDKClient != null) {
            sISDKClient.bindUserAccount(loginType);
        }
    }

    public static void refreshToken(AllInUserListener listener) {
        if (sISDKClient != null) {
            sISDKClient.refreshToken(listener);
        }
    }

    /**
     * 注册联运服的一些功能，比如Toast的控制
     *
     * @param featuresListType
     * @param values
     */
    public static void registerFeatures(FeaturesListType featuresListType, Map<String, String> values) {
        if (sISDKClient != null) {
            sISDKClient.registerFeatures(featuresListType, values);
        }
    }

    /**
     * 显示联运服的个人中心
     */
    public static void showAccountCenter(Activity activity) {
        if (sISDKClient != null) {
            sISDKClient.showAccountCenter(activity);
        }
    }

    public static void showCash(Activity activity, String bizId) {
        if (sISDKClient != null) {
            // Forwards to the client's showCashList; only the facade name differs.
            sISDKClient.showCashList(activity, bizId);
        }
    }

    public static void showProfile(Activity activity, String userId) {
        if (sISDKClient != null) {
            sISDKClient.showProfile(activity, userId);
        }
    }

    public static void onCDNResourceDownloadReport(String contextId, String resourceId, String resourceName, String resourceUrl, DownloadStatusType downloadStatus, String resourceVersion, long resourceSize, DownloadResourceType resourceType,
                                                   long readByte, long downloadTimeCost, long downloadStartTime, int resultCode, String resultMessage) {
        if (sISDKClient != null) {
            // The two trailing arguments are always empty strings, so callers of this facade
            // cannot set them.
            sISDKClient.onCDNResourceDownloadReport(contextId, resourceId, resourceName, resourceUrl, downloadStatus, resourceVersion, resourceSize, resourceType,
                    readByte, downloadTimeCost, downloadStartTime, resultCode, resultMessage, "", "");
        }
    }

    /**
     * 游戏的请求参数会带上gameId
     *
     * @return
     */
    public static String getGameId() {
        // Read from KwaiUserDispatcher rather than the client; it is the game ID attached to game
        // requests.
        return KwaiUserDispatcher.getInstance().getGameId();
    }

    /**
     * 用户的时候，直接返回免密登录时候获取的token
     *
     * @return
     */
    public static String getGameToken() {
        // Also read from KwaiUserDispatcher, independent of the loaded client.
        return KwaiUserDispatcher.getInstance().getGameToken();
    }

    /**
     * 获取AllIn联运服的版本
     *
     * @return
     */
    public static String getVersion() {
        // A literal in this class, unaffected by which client was loaded; getChannelSdkVersion
        // reports the client's own version.
        return "1.19.10";
    }

    public static String getChannelSdkVersion() {
        if (sISDKClient != null) {
            return sISDKClient.getChannelSdkVersion();
        }
        // Returns an empty string rather than null when there is no client; getChannel does the
        // same.
        return "";
    }

    /**
     * 获得渠道的ID号
     *
     * @return
     */
    public static String getChannel() {
        if (sISDKClient != null) {
            return sISDKClient.getChannel();
        }
        return "";
    }

    /**
     * 打印日志接口,最终会自动化的进行日志上报
     *
     * @param logLevel
     * @param content
     */
    public static void printlnLog(ILog.LogLevel logLevel, String content) {
        // Writes through GameLog directly and does not pass through the client.
        GameLog.writeLog(logLevel, content);
    }

    /**
     * 打印日志接口，带TAG
     *
     * @param logLevel
     * @param tag
     * @param content
     */
    public static void printlnLog(ILog.LogLevel logLevel, String tag, String content) {
        // Same as the two-argument form, with a tag added.
        GameLog.writeLog(logLevel, tag, content);
    }

    /**
     * 游戏上报状态
     */
    public static void trackEvent(int flag, String name, Map<String, Object> parmas) {
        // flag, name and the parameter map are passed to the client unchanged.
        if (sISDKClient != null) {
            sISDKClient.trackEvent(flag, name, parmas);
        }
    }

}
