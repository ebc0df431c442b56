/*
 * Answers user, pay and anti-addiction calls locally with no server round trip. Login and account
 * switching build an AccountModel with a fixed token and a time-stamped user id and sign. Pay
 * builds a result with a time-stamped product id. Each result goes synchronously to the listener
 * held by KwaiUserDispatcher, KwaiPayDispatcher or AllInServer. Float-window, account-centre and
 * report calls only log, and both cash calls do nothing. The single shared instance is reached
 * through getImpl.
 */
package com.kwai.opensdk;

import android.app.Activity;

import com.kwai.common.AllInServer;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.plugins.interfaces.ICash;
import com.kwai.common.plugins.interfaces.IPay;
import com.kwai.common.plugins.interfaces.IUser;
import com.kwai.common.plugins.router.KwaiPayDispatcher;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.account.AccountModel;

import java.util.Map;

public class DefaultImpl implements IUser, IPay, ICash {

    private static final String TAG = "DefaultImpl";

    /**
     * Created eagerly when the class loads, so getImpl never returns null.
     */
    private static final DefaultImpl impl = new DefaultImpl();

    public static DefaultImpl getImpl() {
        return impl;
    }

    @Override
    public boolean isMethodSupport(String methodName) {

        // Reports every method name as supported, including names it has no method for.
        return true;
    }

    public boolean isDemo() {

        // True only when the GlobalData properties hold no entries.
        return GlobalData.getProperties()
                .isEmpty();
    }


    @Override
    public void login() {
        Flog.d(TAG, "调用成功");
        AccountModel account = new AccountModel();
        account.setSdkToken("abcdefghijklmn");
        // The id and the sign both use the current time in milliseconds, so each call yields a new
        // user; at 12345 ms the id would be abc12345 and the sign sing_12345.
        account.setSdkUserId("abc" + System.currentTimeMillis());
        account.setSdkTokenSign("sing_" + System.currentTimeMillis());
        // The user listener is called without a null check, so one must be registered on
        // KwaiUserDispatcher before login runs; switchLogin has the same requirement.
        KwaiUserDispatcher.getInstance().getListener().onSuccess(account);
    }

    @Override
    public void logoff() {
        Flog.d(TAG, "调用登出");
        KwaiUserDispatcher.getInstance().getListener().onLogout();
    }


    @Override
    public void pay(PayModel model) {
        Flog.d(TAG, "调用支付");
        PayResultModel resultModel = new PayResultModel();
        resultModel.setProductID("ProductID" + System.currentTimeMillis());
        // The caller's extension is copied onto the result so it comes back with the same data
        // that was attached to the order.
        resultModel.setExtension(model.getExtension());
        // The game's pay listener is kept by KwaiPayDispatcher, the live pay path.
        KwaiPayDispatcher.getInstance().getListener().finish(resultModel);

    }


    @Override
    public void showFloat(Activity activity) {
        Flog.d(TAG, "调用显示悬浮窗");
    }

    @Override
    public void hideFloat(Activity activity) {
        Flog.d(TAG, "调用隐藏悬浮窗");
    }

    @Override
    public void showAccountCenter(Activity activity) {
        Flog.d(TAG, "调用游戏中心");
    }


    @Override
    public void switchLogin() {
        Flog.d(TAG, "调用切换帐号");
        AccountModel account = new AccountModel();
        account.setSdkToken("abcdefghijklmn");
        account.setSdkUserId("abc" + System.currentTimeMillis());
        account.setSdkTokenSign("sing_" + System.currentTimeMillis());
        KwaiUserDispatcher.getInstance().getListener().onSwitchAccount(account);
    }


    @Override
    public void queryAntiAddiction() {
        Flog.d(TAG, "调用实名查询");
        // Reports a fixed result, code 0 with a JSON body whose status is 2, straight to
        // AllInServer.
        AllInServer.getInstance().onQueryResult(0, "{\"status\":\"2\"}");
    }

    @Override
    public void realNameRegister() {
        Flog.d(TAG, "调用实名注册");
        KwaiUserDispatcher.getInstance().getRealNameListener().onQueryResult("success");
    }

    @Override
    public void reportExtraData(ReportModel reportModel) {
        Flog.d(TAG, "调用上报");
    }

    @Override
    public Map<String, String> getExtraData() {
        // Always null, so callers must handle a missing map.
        return null;
    }

    @Override
    public void showCashList(Activity activity, String cashConfig) {

    }

    @Override
    public void cash(Activity activity, String cashConfig, int accountRequest) {

    }
}
