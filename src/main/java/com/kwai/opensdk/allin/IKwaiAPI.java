package com.kwai.opensdk.allin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.cash.ICashListener;
import com.kwai.common.live.ILiveListener;
import com.kwai.common.live.IWatchLiveListener;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.pay.model.PayParams;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.client.certificaiton.GameAntiAddictListener;
import com.kwai.opensdk.allin.client.floatview.FloatViewInitLocation;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.internal.bind.IBindListener;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.allin.pay.IPayListener;
import com.kwai.opensdk.login.IKwaiOauthErrorListener;

/**
 * 游戏SDK 开放API接口类
 */

public interface IKwaiAPI {

    /**
     * 初始化Api
     * @param context
     */
    public void init(Context context);


    /**
     * 设置登陆侦听
     * @param listener
     */
    public void registerLoginListener(ILoginListener listener);

    /**
     * 注销登陆侦听
     * @param listener
     */
    public void unRegisterLoginListener(ILoginListener listener);


    /**
     * 调用支付
     * @param activity
     * @param payParams
     */
    public void pay(Activity activity, PayParams payParams);

    /**
     * 设置支付侦听
     * @param listener
     */
    public void registerPayListener(IPayListener listener);

    /**
     * 注销支付侦听
     * @param listener
     */
    public void unRegisterPayListener(IPayListener listener);

    /**
     * 提现
     */
    public void cash(Activity activity, String bizId, int kwaiCoin);

    /**
     * 调用提现界面，会返回列表界面供提现
     * @param bizId 业务id
     */
    public void showCashList(Activity activity, String bizId);

    /**
     * 设置提现侦听
     * @param listener
     */
    public void registerCashListener(ICashListener listener);

    /**
     * 注销提现侦听
     * @param listener
     */
    public void unRegisterCashListener(ICashListener listener);

    /**
     * 调用授权界面
     * @param activity
     */
    public void login(Activity activity);

    /**
     * This overload names the login channel explicitly; the single-argument login leaves the
     * choice to the implementation.
     */
    public void login(Activity activity, KwaiLoginType loginType);

    /**
     * This switches to another account using the given login type, while the overload without a
     * type leaves the choice to the implementation.
     */
    public void switchLogin(Activity activity, KwaiLoginType loginType);

    /**
     * This binds the current account to the given login type; registerBindListener delivers the
     * result.
     */
    public void bind(Activity activity, KwaiLoginType loginType);

    /**
     * This asks for a fresh authorization of the given login type, separately from refreshToken,
     * which takes no type.
     */
    public void requestNewAuthorize(Activity activity, KwaiLoginType loginType);

    /**
     * This refreshes the token of the current login; it takes only the activity, so the session
     * already held decides the target.
     */
    public void refreshToken(Activity activity);

    /**
     * This opens the user center page for the account currently logged in.
     */
    public void showUserCenter(Activity activity);

    /**
     * This overload has no login type, so the implementation decides which channel the switch
     * uses.
     */
    public void switchLogin(Activity activity);

    /**
     * This overload has no login type, so the implementation decides which channel the binding
     * uses.
     */
    public void bind(Activity activity);

    /**
     * 销毁登录接口
     */
    public void logoff();

    /**
     * The state string goes with the request, and the listener receives OAuth errors for this
     * login only.
     */
    public void login(Activity activity, String state, IKwaiOauthErrorListener listener);

    /**
     * The state string goes with the bind request so that the result can be matched to it.
     */
    public void bind(Activity activity, String state);

    /**
     * This hands a URL and a Bundle of extras to a third-party login flow.
     */
    public void thirdLogin(String url, Bundle bundle);

    /**
     * 是否安装了app
     * @return
     */
    public boolean isKwaiAppInstalled();

    /**
     * 客户端当前的API版本是否支持
     * @return
     */
    public boolean isKwaiAppSupportAPI();

    /**
     * app支持的最高的api版本
     * @return
     */
    public int getKwaiAppSupportAPILevel();


    /**
     * This query returns nothing, so the adult-status result must be delivered through a
     * registered listener.
     */
    public void queryAdult();

    /**
     * 是否支持某个API行为
     * @param apiAction
     * @return
     */
    public boolean isSupportAPI(KwaiLoginType apiAction);

    /**
     * 从app返回到游戏app
     * @param data
     * @param activity
     * @return
     */
    public boolean handleResponse(Intent data, Activity activity);

    /**
     * 发送请求到App
     * @param activity
     * @param request
     * @return 是否发送成功
     */
    boolean sendRequest(Activity activity, CoreRequest request);

    /**
     * 展示自定义的悬浮球
     * @param activity
     */
    boolean showFloatView(Activity activity);

    /**
     * 隐藏自定义的悬浮球
     * @param activity
     */
    boolean hideFloatView(Activity activity);

    /**
     * 设置自定义悬浮球的显示位置
     * @param floatViewInitLocation
     */
    void setFloatViewInitLocation(FloatViewInitLocation floatViewInitLocation);

    /**
     * 设置悬浮球的小红点
     */
    void setFloatViewRedIconStatus(boolean isShow);

    /**
     * 设置自定义游戏防沉迷界面展示参数
     * @param isCustom
     */
    void enableCustomUI(boolean isCustom);

    /**
     * 设置游戏接管防沉迷的回调接口
     * @param gameAntiAddictListener
     */
    void registerGameAntiAddictListener(GameAntiAddictListener gameAntiAddictListener);

    /**
     * 注册开播事件回调
     * @param liveListener
     */
    void registerLiveListener(ILiveListener liveListener);

    /**
     * 注销开播事件回调
     * @param liveListener
     */
    void unRegisterLiveListener(ILiveListener liveListener);

    /**
     * 设置SDK接管防沉迷逻辑，游戏不使用防沉迷服务端信息
     * @param isTakeOver
     */
    void takeOverAntiAddictRequest(boolean isTakeOver);

    /**
     * 游戏主动同步对应的防沉迷信息
     */
    void syncAntiAddictStatus();

    /**
     * 接管SDK的实名认证后，联运服防沉迷给出的实名认证结果
     * @param addictionInfo
     */
    void setAntiAddictResponseIfTakeOver(AddictionInfo addictionInfo);

    /**
     * 注册看播事件回调
     * @param watchLiveListener
     */
    void registerWatchLiveListener(IWatchLiveListener watchLiveListener);

    /**
     * 注销看播事件回调
     * @param watchLiveListener
     */
    void unRegisterWatchLiveListener(IWatchLiveListener watchLiveListener);

    /**
     * 注册账号绑定的回调
     * @param bindListener
     */
    void registerBindListener(IBindListener bindListener);

    /**
     * 注销账号绑定的回调
     * @param bindListener
     */
    void unReigsterBindListener(IBindListener bindListener);

    /**
     * 开始实名认证
     * @param callback
     */
    void startUserCertification(Activity activity, CertificationCallback callback);

    /**
     * @return SDK Version
     */
    String getSdkVersion();
}
