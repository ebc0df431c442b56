/*
 * Singleton that turns channel-plugin results into calls on the game's listeners. Each entry point
 * logs, updates shared state in KwaiUserDispatcher where needed, looks up the listener at call
 * time, and posts the callback with ThreadUtil.executeUI. With no listener, most results are
 * logged and dropped. Pay results are checked first: checkPayInfo and checkOrderInfo build a
 * PayResultModel, a worker task asks the server through isOrderPaid, and only a paid order reaches
 * finish; any other outcome goes to onPayFail.
 */
package com.kwai.common;

import android.text.TextUtils;

import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiNetwork;
import com.kwai.common.login.GameToken;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.plugins.router.KwaiCashDispatcher;
import com.kwai.common.plugins.router.KwaiPayDispatcher;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;
import com.kwai.common.user.login.model.LoginStatusType;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.kwaigame.client.pay.AllInPay;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Where every channel result ends: login, bind, pay, cash and real-name results from the channel
 * plugin are turned into the game's listeners kept by the dispatchers. Callbacks reach the game
 * on the UI thread.
 */
public class AllInServer {

    private static final String TAG = "AllInServer";
    /**
     * The order-query reply's data.status must equal this exactly, case included.
     */
    private static final String ORDER_PAID = "PAID";

    /**
     * Created eagerly; with the constructor private, getInstance is the only access.
     */
    private static final AllInServer INSTANCE = new AllInServer();

    private AllInServer() {
    }

    public static AllInServer getInstance() {
        return INSTANCE;
    }

    // region login

    /**
     * A channel login (or account switch) succeeded with this token: the game gets its account,
     * and the login hooks of the dispatcher and the start-up tasks run.
     */
    public void checkUserInfo(String channel, GameToken token, final boolean isSwitch) {
        Flog.d(TAG, "checkUserInfo channel:" + channel + " switch:" + isSwitch);
        // A null token or an empty game id is reported as failure 1001 through onLoginFail, which
        // also resets the login status.
        if (token == null || TextUtils.isEmpty(token.getGameId())) {
            onLoginFail(1001, "game token is empty");
            return;
        }
        final AccountModel accountModel = new AccountModel();
        accountModel.setSdkUserId(token.getGameId());
        accountModel.setSdkToken(token.getGameToken());
        accountModel.setSdkTokenSign(token.getTokenSign());
        accountModel.setNewUser(token.isNewUser());
        // The full token JSON is attached as the extension only in debug builds.
        if (KwaiGameConstant.DEBUG) {
            accountModel.setExtension(token.toJSON());
        }
        // These hooks run before the listener check, so login state is updated even when the game
        // registered no user listener.
        KwaiUserDispatcher.getInstance().loginSuccess();
        TaskDespatchManager.onLoginSuccess();
        // The listener is read once and captured, so one registered after this point does not get
        // this result.
        final AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        if (listener == null) {
            Flog.e(TAG, "checkUserInfo: no user listener");
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Both branches pass the same AccountModel; only the callback chosen differs.
                if (isSwitch) {
                    listener.onSwitchAccount(accountModel);
                } else {
                    listener.onSuccess(accountModel);
                }
            }
        });
    }

    public void onLoginFail(final int code, final String msg) {
        Flog.d(TAG, "onLoginFail " + code + " " + msg);
        // A failed login leaves the user logged out, so the next login runs the whole flow again.
        KwaiUserDispatcher.getInstance().setLoginStatusType(LoginStatusType.NONE_LOGIN);
        // Unlike the success path, a missing user listener falls back to the global SDK listener,
        // which is read when the runnable executes.
        final AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(code, msg);
                } else if (GlobalData.getAllInSdkListener() != null) {
                    GlobalData.getAllInSdkListener().onError(code, msg);
                }
            }
        });
    }

    /**
     * The channel logged the user out (its token is already cleared).
     */
    public void onLoginOut() {
        Flog.d(TAG, "onLoginOut");
        // The status is reset even when no listener will be told.
        KwaiUserDispatcher.getInstance().setLoginStatusType(LoginStatusType.NONE_LOGIN);
        final AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        if (listener == null) {
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                listener.onLogout();
            }
        });
    }

    /**
     * Both bind outcomes are tagged with the KS login channel; success uses code 0 and message
     * "success".
     */
    public void onBindSuccess() {
        BindResult result = new BindResult();
        result.setChannel(UserType.Login.KS);
        result.setResultCode(0);
        result.setMessage("success");
        dispatchBind(result);
    }

    public void onBindFail(int code, String msg) {
        BindResult result = new BindResult();
        result.setChannel(UserType.Login.KS);
        result.setResultCode(code);
        result.setMessage(msg);
        dispatchBind(result);
    }

    private void dispatchBind(final BindResult result) {
        Flog.d(TAG, "bind result " + result.getResultCode());
        final AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        if (listener == null) {
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // The result code is passed both as the first argument and inside the result
                // object.
                listener.onBindResult(result.getResultCode(), result);
            }
        });
    }
    // endregion

    // region real name

    /**
     * Code 0 carries the status JSON; any other code is an error with that text.
     */
    public void onQueryResult(final int code, final String result) {
        // Without a real-name listener, the result is only logged.
        final AllInRealNameListener listener = KwaiUserDispatcher.getInstance().getRealNameListener();
        if (listener == null) {
            Flog.e(TAG, "onQueryResult: no real name listener");
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    listener.onQueryResult(result);
                } else {
                    listener.onError(code, result);
                }
            }
        });
    }

    public void onRealNameResult(final int code, final String msg) {
        final AllInRealNameListener listener = KwaiUserDispatcher.getInstance().getRealNameListener();
        if (listener == null) {
            Flog.e(TAG, "onRealNameResult: no real name listener");
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // On success the message is dropped; any non-zero code goes to onError with it.
                if (code == 0) {
                    listener.onSuccess();
                } else {
                    listener.onError(code, msg);
                }
            }
        });
    }
    // endregion

    // region pay

    /**
     * The channel's pay client finished; extra is the JSON the channel sends along (provider,
     * merchant, order fields), given back to the game as the result's extension. The order is
     * asked for at the server: only a paid order finishes, anything else is a pay failure.
     */
    public void checkPayInfo(String channel, String extra, final PayResultModel resultModel) {
        // The public entry point fails with the generic pay-failure code; checkOrderInfo uses the
        // channel's code instead.
        checkPayInfo(channel, extra, resultModel, KwaiGameCode.ERROR_CODE_PAY_FAIL);
    }

    private void checkPayInfo(String channel, String extra, final PayResultModel resultModel, final int failCode) {
        Flog.d("PAY", "checkPayInfo channel:" + channel);
        // A null result model is replaced by an empty one, so a paid order can still finish using
        // only the ids taken from extra.
        final PayResultModel model = resultModel == null ? new PayResultModel() : resultModel;
        // extra is kept as the extension even when it does not parse. Its ids override the model's
        // only when non-empty: extra {"orderId":"A1"} with model order "B2" gives "A1".
        if (!TextUtils.isEmpty(extra)) {
            model.setExtension(extra);
            try {
                JSONObject json = new JSONObject(extra);
                if (!TextUtils.isEmpty(json.optString("productId"))) {
                    model.setProductID(json.optString("productId"));
                }
                if (!TextUtils.isEmpty(json.optString("orderId"))) {
                    model.setOrderId(json.optString("orderId"));
                }
            } catch (Exception e) {
                Flog.e("PAY", "checkPayInfo extra is not json: " + e.getMessage());
            }
        }
        // With no pay listener, nothing is queried and nothing is reported beyond the log.
        final AllInPayListener listener = getPayListener();
        if (listener == null) {
            Flog.e("PAY", "checkPayInfo: no pay listener");
            return;
        }
        // isOrderPaid makes a blocking network request, so it runs on a worker; only finish is
        // posted to the UI thread.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // An empty order id fails without a query. A null id then produces the message
                // "order null not paid".
                if (TextUtils.isEmpty(model.getOrderId()) || !isOrderPaid(model.getOrderId())) {
                    onPayFail(failCode, "order " + model.getOrderId() + " not paid");
                    return;
                }
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        listener.finish(model);
                    }
                });
            }
        });
    }

    /**
     * The pay client could not tell how the payment ended: the order is asked for at the server,
     * and only a paid order finishes; anything else fails with the channel's code.
     */
    public void checkOrderInfo(String channel, int code, String extra, PayModel payModel) {
        // The PayModel seeds the product and order ids, which extra may still override. The
        // channel's code becomes the failure code.
        PayResultModel model = new PayResultModel();
        if (payModel != null) {
            model.setProductID(payModel.getProductId());
            model.setOrderId(payModel.getOrderId());
        }
        checkPayInfo(channel, extra, model, code);
    }

    private boolean isOrderPaid(String orderId) {
        Map<String, String> params = new HashMap<String, String>();
        // Uses MultiGame's current parasitic app id when there is one, otherwise the configured
        // app id.
        params.put("app_id", MultiGame.getInstance().getCurrentParasiticAppId() == null
                ? CommonConfig.getInstance().getAppId() : MultiGame.getInstance().getCurrentParasiticAppId());
        params.put("out_trade_no", orderId);
        Map<String, String> headers = new HashMap<String, String>();
        // The logged-in user's game id and token go in headers; the order id goes in the query
        // parameters.
        headers.put("game_id", KwaiUserDispatcher.getInstance().getGameId());
        headers.put("game_token", KwaiUserDispatcher.getInstance().getGameToken());
        String reply = KwaiNetwork.get(KwaiGameConstant.getOrderQueryUrl(), params, headers);
        // A null or empty reply counts as not paid.
        if (TextUtils.isEmpty(reply)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(reply);
            JSONObject data = json.optJSONObject("data");
            // Paid only when the top-level code is 1, a data object is present and its status is
            // exactly "PAID". For example, {"code":1,"data":{"status":"paid"}} gives false.
            return json.optInt("code") == 1 && data != null && ORDER_PAID.equals(data.optString("status"));
        } catch (Exception e) {
            Flog.e("PAY", "order query reply: " + e.getMessage());
            return false;
        }
    }

    public void onPayFail(final int code, final String msg) {
        Flog.d("PAY", "onPayFail " + code + " " + msg);
        final AllInPayListener listener = getPayListener();
        if (listener == null) {
            Flog.e("PAY", "onPayFail: no pay listener");
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                listener.onError(code, msg);
            }
        });
    }

    private AllInPayListener getPayListener() {
        // The pay dispatcher's listener is preferred; AllInPay's is the fallback, and the result
        // is null if neither is set.
        AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
        if (listener == null) {
            listener = AllInPay.getInstance().getListener();
        }
        return listener;
    }
    // endregion

    // region cash

    /**
     * The game's cash listener has no success callback; the withdrawal page shows the outcome.
     */
    public void onCashSuccess(String channel) {
        Flog.d(TAG, "cash success " + channel);
    }

    /**
     * A cancelled withdrawal reaches the game as a failure with the user-cancel code.
     */
    public void onCashCancel(final String msg) {
        Flog.d(TAG, "cash cancel " + msg);
        onCashFail(2007, msg);
    }

    public void onCashFail(final int code, final String msg) {
        // Without a cash listener, the failure is dropped without even a log line.
        final AllInCashListener listener = KwaiCashDispatcher.getInstance().getListener();
        if (listener == null) {
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                listener.onCashFailure(code, msg);
            }
        });
    }
    // endregion
}
