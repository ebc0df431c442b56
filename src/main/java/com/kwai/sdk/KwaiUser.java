/*
 * Adapts the AllIn user plugin interfaces to KwaiSDK's static calls, so most methods only log and
 * forward. The static block fills the inherited methods list naming what this channel offers.
 * Typed login accepts the same seven login types that isSupportLoginWithoutUi reports, and returns
 * false for the rest without calling the SDK. User info is queried off the main thread, while role
 * and purchase data are posted as events to KwaiEventCenter.
 */
package com.kwai.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.GameCreateRoleEvent;
import com.kwai.common.internal.event.event.GamePurchaseEvent;
import com.kwai.common.internal.event.event.GameRoleUpdateLevel;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.plugins.IUserImpl;
import com.kwai.common.plugins.interfaces.IUser;
import com.kwai.common.plugins.interfaces.IUserV2;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInExtendListener;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.User;
import com.kwai.common.user.UserInfoManager;
import com.kwai.common.user.UserType.Login;

/**
 * Kwai login logic
 */
public class KwaiUser extends IUserImpl implements IUser, IUserV2 {
  private static final String TAG = "KwaiUser";

  static {
    // Assigned once when the class loads; each name here is a method this plugin advertises.
    methods = new String[] {"login", "logoff", "showFloat", "hideFloat", "showAccountCenter",
        "realNameRegister", "switchLogin", "queryAntiAddiction", "login-v2", "close_float",
        "bind", "bind_v2", "REFRESH_TOKEN", "SWITCH_ACCOUNT", "reportExtraData"};
  }

  /**
   * Always returns true once KwaiSDK.bind has been called.
   */
  @Override public boolean bind() {
    Flog.v(TAG, " bind ");
    KwaiSDK.bind();
    return true;
  }

  @Override public void closeFloat() {
    Flog.v(TAG, " close float");
    KwaiSDK.closeFloat();
  }

  @Override public void hideFloat(Activity activity) {
    Flog.v(TAG, " hide float");
    KwaiSDK.hideFloatView(activity);
  }

  /**
   * Must stay in step with the type check in login(listener, type, needCheckPermission).
   */
  @Override public boolean isSupportLoginWithoutUi(Login type) {
    return type == Login.CHANNEL || type == Login.PHONE || type == Login.VISITOR
        || type == Login.QQ || type == Login.WEIXIN ||
        type == Login.STAND_ALONE || type == Login.QRCODE;
  }

  @Override public void login() {
    Flog.d(TAG, "login begin");
    KwaiSDK.login();
  }

  @Override public void logoff() {
    Flog.d(TAG, "login off begin");
    KwaiSDK.logoff();
  }

  @Override public void queryAntiAddiction() {
    KwaiSDK.queryAntiAddiction();
  }

  @Override public void queryUserInfo(final AllInUserInfoListener infoUserListener) {
    // Runs on AsyncTask's background executor, so the listener is called on a background thread,
    // not the main thread.
    AsyncTask.execute(new Runnable() {
      @Override public void run() {
        User user = UserInfoManager.queryUserInfo(
            KwaiUserDispatcher.getInstance().getGameId(), KwaiUserDispatcher.getInstance
                ().getGameToken());
        if (infoUserListener != null) {
          infoUserListener.onResult(user);
        }
      }
    });
  }

  @Override public void realNameRegister() {
    Flog.v(TAG, " realNameRegister");
    KwaiSDK.realNameRegister();
  }

  /**
   * The listener is not used, and true is returned whatever the outcome.
   */
  @Override public boolean refreshToken(AllInUserListener listener) {
    KwaiSDK.refreshToken();
    return true;
  }

  @Override public void reportExtraData(ReportModel reportModel) {
    // Each field is posted only when non-empty, and both may be posted from one call.
    if (!TextUtils.isEmpty(reportModel.getRoleName())) {
      KwaiEventCenter.getInstance().post(GameCreateRoleEvent.class).roleInfo(reportModel.getRoleName());
    }
    if (!TextUtils.isEmpty(reportModel.getRoleLevel())) {
      // The level must be a decimal integer: "12" posts 12, while "12a" makes parseInt throw
      // NumberFormatException.
      KwaiEventCenter.getInstance().post(GameRoleUpdateLevel.class).roleLevelUpdate(Integer
          .parseInt(reportModel.getRoleLevel()));
    }
  }

  @Override public void showAccountCenter(Activity activity) {
    KwaiSDK.showUserCenter(activity);
  }

  @Override public void showFloat(Activity activity) {
    Flog.v(TAG, " show float ");
    KwaiSDK.showFloatView(activity);
  }

  @Override public void switchLogin() {
    Flog.d(TAG, "switch login");
    KwaiSDK.switchLogin();
  }

  @Override public boolean bind(Login type) {
    Flog.d(TAG, "bind:" + type);
    KwaiSDK.bind(type);
    return true;
  }

  /**
   * listener and needCheckPermission are only logged; true only means loginV2 was called.
   */
  @Override public boolean login(AllInUserListener listener, Login type,
                                 boolean needCheckPermission) {
    Flog.d("login ", "type:" + type + " needCheckPermission:" + needCheckPermission);
    if (type == Login.CHANNEL || type == Login.PHONE || type == Login.VISITOR
        || type == Login.QQ || type == Login.WEIXIN ||
        type == Login.STAND_ALONE || type == Login.QRCODE) {
      KwaiSDK.loginV2(type);
    } else {
      return false;
    }
    return true;
  }

  /**
   * Not offered by this channel (no "GAME_EXTEND" in methods): the listener is told so.
   */
  @Override public void gameExtend(String envType, String method, String params,
                                   AllInExtendListener listener) {
    Flog.d(TAG, "gameExtend:" + method);
    // Code 1004 is returned; with a null listener the call has no effect beyond the log.
    if (listener != null) {
      listener.onResult(1004, "This method does not support");
    }
  }

  /**
   * The amount is forwarded unchanged.
   */
  @Override public void reportGameConsumption(double amount) {
    KwaiEventCenter.getInstance().post(GamePurchaseEvent.class).gameConsumption(amount);
  }

  @Override public void switchLogin(Login loginType) {
    Flog.d(TAG, "switch login:" + loginType);
    KwaiSDK.switchLogin(loginType);
  }
}
