/*
 * Declares the user-account plugin contract. String constants, most of whose values mirror method
 * names, sit beside void methods for login, logoff, real-name registration, anti-addiction
 * queries, the floating window, the account center, account switching and data reporting.
 */
package com.kwai.common.plugins.interfaces;

import android.app.Activity;

import com.kwai.common.internal.report.model.ReportModel;

public interface IUser extends IPluginInterface {
    /**
     * 登录
     */
    String LOGIN = "login";
    /**
     * 退出
     */
    String LOGOFF = "logoff";
    /**
     * 实名注册
     */
    String REALNAMEREGISTER = "realNameRegister";
    /**
     * 关闭APP
     */
    String EXITAPP = "exitApp";
    /**
     * 防沉迷信息查询
     */
    String QUERYANTIADDICTION = "queryAntiAddiction";
    /**
     * 显示悬浮窗
     */
    String SHOWFLOAT = "showFloat";
    /**
     * 隐藏悬浮窗
     */
    String HIDEFLOAT = "hideFloat";
    /**
     * 显示账号中心
     */
    String SHOWACCOUNTCENTER = "showAccountCenter";
    /**
     * 切换登录
     */
    String SWITCHLOGIN = "switchLogin";
    /**
     * 上报扩展数据
     */
    String REPORTEXTRADATA = "reportExtraData";

    void login();

    void logoff();

    void realNameRegister();

    void queryAntiAddiction();

    /**
     * The floating-window and account-center calls take the Activity to act on. The login, logoff
     * and switch calls take no arguments.
     */
    void showFloat(Activity activity);

    void hideFloat(Activity activity);

    void showAccountCenter(Activity activity);

    void switchLogin();

    void reportExtraData(ReportModel reportModel);
}
