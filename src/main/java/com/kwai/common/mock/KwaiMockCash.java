/*
 * Opens withdrawal pages in the SDK web activity through the router: either the withdraw form or
 * the withdrawal record list, both keyed by accountGroupKey. Each call first requires a current
 * game login from the mock login model and otherwise returns silently. The Activity and step
 * arguments are not used.
 */
package com.kwai.common.mock;

import android.app.Activity;

import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.plugins.interfaces.ICash;

public class KwaiMockCash implements ICash {

  /**
   * 打开提现页
   *
   * @param activity        Activity
   * @param accountGroupKey 提现ID
   * @param step            漏斗
   */
  @Override
  public void cash(Activity activity, String accountGroupKey, int step) {
    if (MockLoginModel.getInstance().getCurrentGameLogin() == null) {
      // SDK未登录
      return;
    }
    // The URL is the CASH host plus a hash-routed page path, with accountGroupKey appended
    // unencoded; for example, the key abc ends the URL with #/index?accountGroupKey=abc.
    KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
        .with("extra_url", KwaiHttpHost.CASH.value()
            + "/kspay/account/withdraw/index.html#/index?accountGroupKey="
            + accountGroupKey)
        .with("extra_title", "取现")
        .request();
  }

  /**
   * 提现列表页
   *
   * @param activity        Activity
   * @param accountGroupKey 提现ID
   */
  @Override
  public void showCashList(Activity activity, String accountGroupKey) {
    if (MockLoginModel.getInstance().getCurrentGameLogin() == null) {
      // SDK未登录
      return;
    }
    // This opens the same page as cash() but uses the #/list route.
    KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
        .with("extra_url", KwaiHttpHost.CASH.value()
            + "/kspay/account/withdraw/index.html#/list?accountGroupKey="
            + accountGroupKey)
        .with("extra_title", "取现记录")
        .request();
  }
}
