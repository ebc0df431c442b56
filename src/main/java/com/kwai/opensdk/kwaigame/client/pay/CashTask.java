/*
 * Opens the SDK web page for a withdrawal or for the withdrawal record and reports the outcome to
 * every cash listener registered in PayGlobalData. It builds the page URL from the CashParams and
 * the PayConfig. Without a user id and token, the listeners get onWithdrawFailure with
 * ERROR_NOT_LOGIN and no page opens. On the withdrawal page, a lifecycle listener treats the web
 * activity's destruction as a cancel, and the router reply reports success when its JSON has
 * result 1. The record page reports only a success reply.
 */
package com.kwai.opensdk.kwaigame.client.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.cash.ICashListener;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.web.KwaiWebViewActivity;

import org.json.JSONObject;

/**
 * Opens the withdraw (cash) page or the withdraw record page for the logged-in user in the SDK web
 * page. The registered cash listeners hear success when the page answers {"result":1}, cancel when
 * the cash page closes without that, and a failure at once without a login.
 */
public class CashTask {

    private static final String TAG = "CashTask";
    public static final int ERROR_NOT_LOGIN = 1001;

    private final CashParams mParams;
    private final PayConfig mConfig;

    public CashTask(CashParams params, PayConfig config) {
        mParams = params;
        mConfig = config;
    }

    /**
     * Opens the withdrawal page, where closing the page without a success reply counts as a
     * cancel.
     */
    public void cash(Activity activity) {
        open(activity, "#/index", "取现", true);
    }

    /**
     * Opens the record list; closing it reports nothing, because the close watcher is never
     * registered for this page.
     */
    public void showCashList(Activity activity) {
        open(activity, "#/list", "取现记录", false);
    }

    private void open(Activity activity, String page, String title, boolean closeCancels) {
        // Null params or an empty user id or token fail every listener at once and return before
        // any URL is built or stored on the params.
        if (mParams == null || TextUtils.isEmpty(mParams.getUserId()) || TextUtils.isEmpty(mParams.getUserToken())) {
            for (ICashListener listener : PayGlobalData.getClientCashListenerList()) {
                listener.onWithdrawFailure(ERROR_NOT_LOGIN, "not login");
            }
            return;
        }
        if (mConfig != null && activity != null) {
            mConfig.updateContext(activity.getApplicationContext());
        }
        // Example: group key "g", money 5 and kpn "k" give the host plus
        // "/kspay/account/withdraw/index.html#/index?accountGroupKey=g&money=5&kpn=k". A null
        // group key leaves accountGroupKey empty, a money of zero or less drops the money
        // parameter, and a null config drops kpn.
        String url = KwaiHttpHost.CASH.value() + "/kspay/account/withdraw/index.html" + page
                + "?accountGroupKey=" + (mParams.getGroupKey() == null ? "" : mParams.getGroupKey());
        if (mParams.getMoney() > 0) {
            url = url + "&money=" + mParams.getMoney();
        }
        if (mConfig != null) {
            url = url + "&kpn=" + mConfig.getKpn();
        }
        // The finished URL is written back into the params as well as handed to the router.
        mParams.setUrl(url);
        Flog.d(TAG, "open cash page " + url);
        // The page's own result comes through the web router reply; closing the cash page (not the
        // record list) without one is a cancel. Exactly one outcome is told.
        final boolean[] done = {false};
        // The watcher is built for both pages but registered only for the cash page. done is a
        // one-element array so that this anonymous class and the router reply can set the flag
        // that tell reads.
        final ActivityLifeCycleListenerImpl closeWatcher = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onDestroy(Activity closed) {
                // Any KwaiWebViewActivity being destroyed matches this check. The watcher then
                // unregisters itself and clears the web route's callback before it reports the
                // cancel.
                if (closed instanceof KwaiWebViewActivity) {
                    KwaiGameSDK.removeActivityLifeCycleListener(this);
                    KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB).removeCallBack();
                    tell(done, false, "user cancel");
                }
            }
        };
        if (closeCancels) {
            KwaiGameSDK.addActivityLifeCycleListener(closeWatcher);
        }
        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                .with("extra_url", url)
                .with("extra_title", title)
                .request(new KwaiRouter.RouterResponse() {
                    @Override
                    public void handleResponse(String result) {
                        boolean success = false;
                        try {
                            // A reply that is not JSON throws and is only logged. An empty reply,
                            // or valid JSON whose result is not 1, is ignored without a log.
                            success = !TextUtils.isEmpty(result) && new JSONObject(result).optInt("result") == 1;
                        } catch (Exception e) {
                            // other replies of the page (e.g. its title button) are not an outcome
                            Flog.d(TAG, "cash page reply " + result);
                        }
                        if (success) {
                            tell(done, true, "");
                        }
                    }
                });
    }

    /**
     * Reports success or cancel to a snapshot of the listeners, but only on the first call for a
     * given done flag. Example: a success reply sets done[0], so the page closing afterwards
     * returns here without also telling a cancel.
     */
    private static void tell(boolean[] done, boolean success, String msg) {
        if (done[0]) {
            return;
        }
        done[0] = true;
        for (ICashListener listener : PayGlobalData.getClientCashListenerList()) {
            if (success) {
                listener.onWithdrawSuccess("ks");
            } else {
                listener.onWithdrawCancel(msg);
            }
        }
    }
}
