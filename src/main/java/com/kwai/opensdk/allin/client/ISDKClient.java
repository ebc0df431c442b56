package com.kwai.opensdk.allin.client;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.kwai.common.AllInExitListener;
import com.kwai.common.FeaturesListType;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.download.model.DownloadResourceType;
import com.kwai.common.internal.download.model.DownloadStatusType;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.IKwaiShareCallback;
import com.kwai.common.user.AllInExtendListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.AllinScanQRCodeListener;
import com.kwai.common.user.UserType;
import com.kwai.opensdk.allin.client.listener.AllInCloudRunModeListener;

import java.io.File;
import java.util.Map;

/**
 * SDK通用接口
 */
public interface ISDKClient {

    /**
     * 初始化游戏，应在进入游戏时调用，且只调一次
     *
     * @param isLandscape   是否横竖屏，true代表横屏
     * @param listener      初始化回调
     * @param cloudAppId    云游运行模式对应的AppId
     * @param featuresArray 分享和支付的权限控制。
     *                      若不传入任何属性表示都不支持。不允许传入null。
     */
    public void init(boolean isLandscape, AllInInitListener listener, String cloudAppId, int[] featuresArray);
    
    /**
     * 初始化游戏，应在进入游戏时调用，且只调一次
     *
     * @param isLandscape   是否横竖屏，true代表横屏
     * @param listener      初始化回调
     * @param cloudListener 云游运行模式监听
     * @param cloudAppId    云游运行模式对应的AppId
     * @param featuresArray 分享和支付的权限控制。
     *                      若不传入任何属性表示都不支持。不允许传入null。
     */
    public void init(boolean isLandscape, AllInInitListener listener, AllInCloudRunModeListener cloudListener, String cloudAppId, int[] featuresArray);
    
    /**
     * Application的attachBaseContext的方法在此方法中调用
     *
     * @param application
     */
    public void onAppAttachBaseContext(Application application);
    
    /**
     * Application的onCreate的方法在此调用
     *
     * @param application
     */
    public void onAppCreate(Application application);
    
    /**
     * Application的onConfigurationChanged的方法在此调用
     *
     * @param configuration
     */
    public void onAppConfigurationChanged(Configuration configuration);
    
    /**
     * Application的onTerminate的方法在此中调用
     */
    public void onAppTerminate();
    
    /**
     * Forwards the host Activity's onActivityResult so results of screens the SDK started reach
     * it; requestCode and resultCode are passed through unchanged.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    
    /**
     * Forwards the host Activity's onNewIntent, for callbacks that come back as a new Intent to an
     * already running Activity.
     */
    public void onNewIntent(Activity activity, Intent intent);
    
    /**
     * Forwards the Activity's configuration change, separate from onAppConfigurationChanged, which
     * covers the Application.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig);
    
    /**
     * Forwards runtime permission results; permissions and grantResults are parallel arrays
     * indexed alike.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    
    /**
     * Activity的onRestart方法中调用
     */
    public void onRestart(Activity activity);
    
    /**
     * 静默登录、自动登录用户
     *
     * @param listener 互动模式登录回调
     */
    public void login(AllInUserListener listener);
    
    /**
     * 自定义静默登录，可根据自己需求指定何种方式登录用户
     *
     * @param listener    互动模式登录回调
     * @param loginMethod 登录方式
     * @return 是否支持当前调用
     */
    public boolean login(AllInUserListener listener, UserType.Login loginMethod);

    /**
     * Refreshes the logged-in user's token; the outcome is reported through the listener, not a
     * return value.
     */
    public void refreshToken(AllInUserListener listener);

    /**
     * Logs the current user off; the result goes to the listener.
     */
    public void logoff(AllInUserListener listener);
    
    /**
     * 切换登录
     */
    public void switchLogin();
    
    /**
     * 切换登录，指定登录方式
     *
     * @param loginMethod 登录方式
     */
    public void switchLogin(UserType.Login loginMethod);
    
    /**
     * 打开个人中心
     *
     * @param activity
     */
    public void showAccountCenter(Activity activity);

    /**
     * 自动绑定渠道账号
     */
    public boolean bind();
    
    /**
     * 指定绑定渠道
     */
    public boolean bind(UserType.Login loginMethod);
    
    /**
     * outside login with token
     *
     * @param loginMethod 登录方式
     */
    public void bindUserAccount(UserType.Login loginMethod);
    
    
    /* 支付 BEGIN */
    
    /**
     * 调用此接口需用户已登录状态
     * <p>
     * 支付，此接口用游戏服务器生成的订单号进行支付，需应用服务端签名
     *
     * @param model    游戏服务器生成的订单信息
     * @param listener 支付回调
     */
    public void pay(PayModel model, AllInPayListener listener);

    /**
     * Starts a cash flow for count units of the named item; the result is delivered asynchronously
     * to the listener.
     */
    public void cash(Activity activity, String cashName, int count, AllInCashListener listener);

    /**
     * Shows the cash list for one goods group.
     */
    public void showCashList(Activity activity, String goodsGroup);
    
    /* 支付 END */
    
    
    /* 分享 与相关监听 BEGIN */
    
    public void share(Activity activity, File file, String title, String text);
    
    /**
     * 移除分享监听回调。
     */
    public void removeShareListener();
    
    /**
     * 注册第三方回调，只支持KwaiShareCallback
     *
     * @param shareCallback
     */
    public void addKwaiShareListener(IKwaiShareCallback shareCallback);
    
    /**
     * 原生IM分享
     *
     * @param activity  activity
     * @param title     分享的标题
     * @param imagePath 分享的图片本地path
     * @param url       分享的url
     * @param thumbUrl  分享的缩略图 url
     */
    void shareMessageToBuddy(Activity activity, String identity, String title, String imagePath, String url, String thumbUrl, byte[] extraData);
    
    /* 分享 与相关监听 END */
    
    /**
     * @param activity
     * @return true 支持并调用，false 不支持
     */
    public boolean showFeedBackActivity(Activity activity);
    
    
    /**
     * 自定义回调url，提供渠道差异性需求。
     *
     * @param activity
     * @param map      自定义参数
     * @return true 支持并调用，false 不支持
     */
    public boolean showFeedBackActivity(Activity activity, Map<String, String> map);
    
    
    /**
     * 数据上报
     *
     * @param reportModel
     */
    public void reportExtraData(ReportModel reportModel);
    
    /**
     * SDK事件埋点
     */
    public void trackEvent(int type, String eventName, Map<String, Object> eventValue);
    
    /**
     * 游玩收费制游戏时的支出汇报
     *
     * @param costValue 花费值
     */
    public void reportGameConsumption(double costValue);
    
    /**
     * 显示游戏悬浮窗
     *
     * @param activity
     */
    public void showFloat(Activity activity);
    
    /**
     * 隐藏游戏悬浮窗
     */
    public void hideFloat(Activity activity);
    
    /**
     * 关闭游戏悬浮窗
     */
    public void closeFloat();
    
    
    /**
     * 保存到相册
     */
    public boolean save(Activity activity, File file);
    
    /**
     * 游戏扫描快手二维码进行登录
     */
    public void scanQRCode(AllinScanQRCodeListener listener);


    /**
     * Generic extension call, keyed by extendId and extendName with a string value, so features
     * can be added without new interface methods; the reply comes back through the listener.
     */
    public void gameExtend(String extendId, String extendName, String extendValue, AllInExtendListener listener);

    /**
     * 显示个人信息
     *
     * @param activity
     * @param uid
     */
    public void showProfile(Activity activity, String uid);


    /**
     * 渠道SDK版本
     */
    public String getChannelSdkVersion();
    
    
    /* 快手通用接口 BEGIN */
    
    /**
     * 获取当前渠道
     */
    public String getChannel();
    
    /**
     * 退出应用
     *
     * @param listener
     */
    public boolean exitApp(AllInExitListener listener);
    
    
    /**
     * Reports one CDN resource download. startTime, endTime and duration are passed separately and
     * are not checked against each other here; step marks the stage within the download.
     */
    public void onCDNResourceDownloadReport(String appId, String appVersion, String url, String path,
            DownloadStatusType type, String errorCode, long size,
            DownloadResourceType resourceType, long duration, long startTime, long endTime, int step,
            String cdnDomain, String fromSource, String extra);
    
    
    /**
     * 是否支持多用户登录
     *
     * @return true 支持
     */
    public boolean isAccountManagerSupport();
    
    /**
     * 显示账号管理界面
     */
    public void showAccountManager();
    
    /**
     * 个人防沉迷主动获取数据接口
     * 可查询对应的防沉迷数据情况
     */
    public void queryAntiAddiction(AllInRealNameListener listener);
    
    /**
     * 个人防沉迷实名认证接口
     */
    public void realNameRegister(AllInRealNameListener listener);
    
    /**
     * 获取上次防沉迷的关键信息结构
     */
    public AddictionInfo getAddictionInfo();
    
    /**
     * 设置额外的渠道参数
     *
     * @param inputMap
     */
    public void setChannelParams(Map<String, String> inputMap);
    
    /**
     * 权限开启提醒自定义样式
     */
    public void setPermissionListener(PermissionRemindManager.PermissionAgreeClickListener listener);
    
    /**
     * 设置开屏欢迎语
     *
     * @param message
     */
    public void setWelcomeMessage(String message);
    
    /**
     * 功能性业务的对外能力接口。
     *
     * @param sceneType
     * @param data
     */
    public void registerFeatures(FeaturesListType sceneType, Map<String, String> data);
    
}
