/*
 * Takes a game's pay request through a chain of asynchronous server checks and then hands the
 * resulting order to the loaded IPay plugin. pay first asks the server for a pay limit through
 * CheckPayLimit. Depending on the answer it continues, opens a certification view or a real-name
 * flow, or shows a blocking tip. getCouponFromServer can then let the user pick a coupon, and
 * getServerOrder posts the order form. When the server answers with code 1, continuePay stores the
 * reply in the model and channelPay passes it either to the cloud host or to the plugin on the UI
 * thread. getCouponFromServer, getServerOrder, checkOrderParams and channelPay report failures
 * through AllInServer.onPayFail, while pay reports most of its own rejections to the listener it
 * saved; a static payModelTemp holds a server-rejected model so payRetry can replay it from the
 * coupon step.
 */
package com.kwai.common.plugins.router;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInServer;
import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.cloudgame.CloudRunMode;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.KwaiMonitorEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kwai.common.internal.log.Flog;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.LoadingView;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.CheckPayLimitResult;
import com.kwai.common.pay.model.CouponUsableResult;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.pay.request.CheckPayLimit;
import com.kwai.common.pay.request.CouponUsable;
import com.kwai.common.plugins.interfaces.IPay;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the singleton dispatcher and as an IPay, so callers can use it where a plugin is
 * expected. Its own pay(PayModel) only forwards to the plugin, while pay(PayModel,
 * AllInPayListener) runs the full checked flow.
 */
public class KwaiPayDispatcher extends KwaiBaseDispatcher<IPay> implements IPay {
    private static final String TAG = "KwaiPayDispatcher";
    /**
     * Form fields that checkOrderParams requires to be non-empty before an order is posted, and
     * "money" must also parse to a nonzero integer. "sign", "coupon_id" and the optional platform
     * fields are not listed, so an order may go out without them.
     */
    public static final String[] keys = {
            "app_id", "channel_id", "game_id",
            "role_id", "role_name", "role_level",
            "server_id", "server_name", "product_id",
            "product_name", "product_desc", "money",
            "currency_type", "notify_url", "user_ip", "extension"};

    /**
     * Listener from the latest pay(PayModel, AllInPayListener) call; each call replaces it and
     * getListener exposes it. The async callbacks inside pay use the parameter captured at call
     * time, not this field.
     */
    private AllInPayListener payListener;

    /**
     * Static and shared by the singleton. getServerOrder sets it when the server answers 119, 506
     * (with visitor accounts enabled) or 1204, and only cleanRetry clears it.
     */
    private static PayModel payModelTemp;

    /**
     * Class initialization of the holder builds exactly one instance, created on the first call to
     * this method.
     */
    public static KwaiPayDispatcher getInstance() {
        return KwaiPayDispatcherInstanceHolder.sInstance;
    }

    /**
     * Plain forward to the plugin with no checks, listener or order creation, and it does nothing
     * when no plugin is loaded.
     */
    @Override
    public void pay(PayModel payModel) {
        final IPay plugin = getPlugin();
        if (plugin != null) {
            plugin.pay(payModel);
        }
    }

    /**
     * Entry point of the checked flow. It returns right away: the limit check and the later steps
     * finish asynchronously, and the outcome reaches either payListener or AllInServer. A null
     * model, or a plugin that does not support "pay", fails at once with 1004.
     */
    public void pay(PayModel payModel, AllInPayListener payListener) {
        this.payListener = payListener;
        Flog.d("PAY", "调用支付");
        Flog.logPay("START", null);
        if (payModel == null || !isMethodSupport("pay")) {
            if (payListener != null) {
                payListener.onError(1004, "This method does not support");
            }
        } else {
            if (checkPayModel(payModel)) {
                // A model whose data is already set is refused with 3004 and reported with
                // pay_model=server. Only models without data go on to have an order created here.
                if (!TextUtils.isEmpty(payModel.getData())) {
                    Flog.d("PAY", "ServerInfo!=null，调用渠道支付");
                    //不支持服务器下单
                    Map<String, String> extra = new HashMap<>();
                    extra.put("pay_model", "server");
                    SDKReport.report("allin_sdk_pay_fail", extra);
                    if (payListener != null) {
                        payListener.onError(3004, "not support server order");
                    }
                } else {
                    {
                        //融合SDK支付
                        Flog.d("PAY", "融合SDK下单");
                        String gameId = KwaiUserDispatcher.getInstance().getGameId();
                        String appId = CommonConfig.getInstance().getAppId();
                        // Inside a parasitic game, that game's ids replace the host's for the
                        // limit check.
                        if (MultiGame.getInstance().isInParasiticGame()) {
                            gameId = MultiGame.getInstance().getCurrentParasiticGameId();
                            appId = MultiGame.getInstance().getCurrentParasiticAppId();
                        }
                        // Only gameId is checked here, so an empty appId still goes to the server.
                        // This failure goes to AllInServer, not to payListener.
                        if (TextUtils.isEmpty(gameId)) {
                            AllInServer.getInstance().onPayFail(3016, "user info is null");
                            return;
                        }

                        // The price goes as a decimal string, together with a fixed "1" and the
                        // configured channel. A network failure and a success both continue to
                        // coupon handling, so only a non-success answer can stop or divert the
                        // payment.
                        KwaiHttp.ins()
                                .create(CheckPayLimit.class)
                                .checkPayLimit(appId, gameId, payModel.getPrice() + "", payModel.getCoinName(), "1", CommonConfig.getInstance().getChannel())
                                .subscribe(new KwaiHttp.KwaiHttpSubscriber<CheckPayLimitResult>() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        getCouponFromServer(payModel);
                                    }

                                    @Override
                                    public void onResponse(CheckPayLimitResult result) {
                                        if (result.isSuccess()) {
                                            getCouponFromServer(payModel);
                                        } else {
                                            // For an unverified user, channels "ks", "kwaimi" and
                                            // any channel starting with "kwaiand" follow the
                                            // pay-with-certify switch, while every other channel
                                            // runs the real-name flow directly.
                                            if (result.isUnCertificated()) {
                                                //快手渠道包按pay_with_certify_switch处理
                                                String channel = DataUtil.getChannel();
                                                if (channel.equals("ks") || channel.equals("kwaimi") || channel.startsWith("kwaiand")) {

                                                    int switchStatus;
                                                    if (MultiGame.getInstance().isInParasiticGame()) {
                                                        switchStatus = MultiGame.getInstance().getPayWithCertifySwitch();
                                                    } else {
                                                        switchStatus = ConfigTask.getPayWithCertifySwitch();
                                                    }
                                                    // A switch value of 0 skips certification and
                                                    // continues. Any nonzero value opens the
                                                    // certification view, and the view's result is read
                                                    // later, where 1 lets payment continue and 2 blocks
                                                    // it.
                                                    if (switchStatus != 0) {
                                                        GlobalData.getMainActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The view receives type 4 and the server message.
                                                                // It answers with JSON whose "code" decides the
                                                                // outcome: "1" asks the user to tap pay again (3025)
                                                                // rather than resuming the payment automatically.
                                                                KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_CERTIFICATION)
                                                                        .with("extra_appid", MultiGame.getInstance().getCurrentParasiticAppId())
                                                                        .with("extra_game_token", MultiGame.getInstance().getCurrentParasiticGameToken())
                                                                        .with("extra_game_id", MultiGame.getInstance().getCurrentParasiticGameId())
                                                                        .with("message", result.getMessage())
                                                                        .with("type", 4)
                                                                        .request(new KwaiRouter.RouterResponse() {
                                                                            @Override
                                                                            public void handleResponse(String resultStr) {
                                                                                try {
                                                                                    String code = new JSONObject(resultStr).optString("code");
                                                                                    if (code.equals("1")) {
                                                                                        if (payListener != null) {
                                                                                            GlobalData.getMainActivity().runOnUiThread(new Runnable() {
                                                                                                @Override
                                                                                                public void run() {
                                                                                                    ToastManager.showToast(GlobalData.getMainActivity(), ResourceManager.getString(GlobalData.getMainActivity(), "allin_pay_retry_toast"));

                                                                                                }
                                                                                            });
                                                                                            payListener.onError(3025, "实名认证成功，请再次点击支付按钮完成支付");
                                                                                        }
                                                                                    } else if (code.equals("-1") || code.equals("0")) {
                                                                                        // For view codes "-1" or "0", switch 1 continues to
                                                                                        // coupons and switch 2 ends with 3022. Other switch
                                                                                        // values, and view codes other than "1", "-1" and
                                                                                        // "0", end without any callback.
                                                                                        switch (switchStatus) {
                                                                                            case 1:
                                                                                                //不影响继续支付
                                                                                                getCouponFromServer(payModel);
                                                                                                break;
                                                                                            case 2:
                                                                                                //影响继续支付
                                                                                                if (payListener != null) {
                                                                                                    payListener.onError(3022, "account no certificated");
                                                                                                }
                                                                                                break;
                                                                                        }
                                                                                    }
                                                                                } catch (JSONException e) {
                                                                                    // A view answer that is not JSON is only logged, and
                                                                                    // no callback reaches the listener.
                                                                                    Flog.e(TAG, Log.getStackTraceString(e));
                                                                                }

                                                                            }
                                                                        });
                                                            }
                                                        });
                                                    } else {
                                                        getCouponFromServer(payModel);
                                                    }
                                                } else {
                                                    //其他包直接实名认证
                                                    KwaiUserDispatcher.getInstance().realNameRegister(new AllInRealNameListener() {
                                                        // After real-name registration succeeds, the whole
                                                        // flow restarts from the limit check with the same
                                                        // model and listener.
                                                        @Override
                                                        public void onSuccess() {
                                                            //实名认证成功，继续支付
                                                            pay(payModel, payListener);
                                                        }

                                                        // A registration failure ends the payment with 3006,
                                                        // carrying the registration message.
                                                        @Override
                                                        public void onError(int code, String msg) {
                                                            if (payListener != null) {
                                                                payListener.onError(3006, "errorParams:" + msg);
                                                            }
                                                        }

                                                        @Override
                                                        public void onQueryResult(String result) {

                                                        }
                                                    });
                                                }
                                            } else if (result.isAlert()) {
                                                // For an alert result, a tip dialog shows the server
                                                // message, and the listener gets 3024 only when the
                                                // user presses the button. Without a foreground
                                                // activity nothing is shown and nothing is reported.
                                                final Activity currentForegroundActivity = AppForegroundStatusTracker.getInstance().getCurrentForegroundActivity();
                                                if (currentForegroundActivity != null) {
                                                    currentForegroundActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            TipDialog.showSimpleTip(currentForegroundActivity, "提示", result.getMessage(), "确定", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    if (payListener != null) {
                                                                        payListener.onError(3024, "errorParams: children forbid pay");
                                                                    }
                                                                }
                                                            });

                                                        }
                                                    });
                                                }

                                            }
                                        }
                                    }
                                });

                    }
                }
            } else {
                if (payListener != null) {
                    payListener.onError(3004, "errorParams:" + payModel.getErrorMsg());
                }
            }
        }
    }

    private boolean checkPayModel(PayModel payModel) {
        return true;
    }

    /**
     * Replays the saved model from the coupon step and skips the limit check. payModelTemp stays
     * set, so needRetry keeps returning true until cleanRetry is called.
     */
    public void payRetry() {
        if (payModelTemp != null) {
            getCouponFromServer(payModelTemp);
        }
    }

    public boolean needRetry() {
        return (payModelTemp != null);
    }

    public void cleanRetry() {
        payModelTemp = null;
    }

    /**
     * Returns the listener of the latest checked pay call, which may be null.
     */
    public AllInPayListener getListener() {
        return this.payListener;
    }

    /**
     * Reached through continuePay with the model's data holding the whole order-response JSON. If
     * that JSON has a non-empty "data" field, data is replaced by that inner string, so the later
     * steps read biz_content from it. For example, {"code":1,"data":"{\"biz_content\":\"...\"}"}
     * becomes {"biz_content":"..."}.
     */
    private void channelPay(final PayModel payModel) {
        if (KwaiGameConstant.DEBUG) {
            Flog.d("PAY", "调起渠道支付:" + payModel.getData());
        }
        try {
            JSONObject jsonObject = new JSONObject(payModel.getData());
            if (NoneUtil.isValidString(jsonObject.optString("data"))) {
                payModel.setData(jsonObject.getString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // Malformed response JSON fails with 3013 before anything is sent to the host or the
            // plugin.
            AllInServer.getInstance().onPayFail(3013, e.getMessage());
            return;
        }

        // In cloud-run mode, the order is sent to the host with the "KWAI.CGAME.PAY" key on a
        // background task instead of being passed to the plugin. Success there only starts a
        // pay-info check of that order (biz_content.out_trade_no) at the server.
        if (CloudRunMode.isOn()) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // sendData returns its outcome synchronously, which is why this step runs as a
                    // background task. A false result fails with 3002.
                    boolean sendDataSuccess = CloudRunMode.sendData("KWAI.CGAME.PAY", payModel.getData());
                    if (!sendDataSuccess) {
                        AllInServer.getInstance().onPayFail(3002, "pay fail");
                    } else {
                        PayResultModel resultModel = new PayResultModel();
                        try {
                            // If biz_content is missing or is not JSON, the order id stays unset
                            // and the pay-info check still runs.
                            resultModel.setOrderId(new JSONObject(new JSONObject(payModel.getData()).getString("biz_content")).optString("out_trade_no"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AllInServer.getInstance().checkPayInfo(AllInSDKClient.getChannel(), "", resultModel);
                    }

                }
            });
        } else {
            try {
                // getString throws when biz_content is absent; the catch below handles that, and
                // the plugin is still called. Only a value rejected by NoneUtil.isValidString
                // stops here with 3013.
                String bizContent = new JSONObject(payModel.getData()).getString("biz_content");
                if (!NoneUtil.isValidString(bizContent)) {
                    AllInServer.getInstance().onPayFail(3013, payModel.getData());
                    return;
                }
                JSONObject bizContentJson = new JSONObject(bizContent);
                // out_trade_no becomes the model's order id, which reportPayOrderEvent then sends
                // along with the price.
                if (!TextUtils.isEmpty(bizContentJson.optString("out_trade_no"))) {
                    payModel.setOrderId(bizContentJson.optString("out_trade_no"));
                }
                reportPayOrderEvent(payModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posted to the UI thread after the order id and the event report above, so the plugin
            // sees the unwrapped data and the order id.
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    Flog.d("PAY", "start");
                    final IPay plugin = getPlugin();
                    if (plugin != null) {
                        plugin.pay(payModel);
                    }

                }
            });

        }
    }

    /**
     * Second stage, also used by payRetry. It checks for a network (1000) and a live activity
     * (1005) first. Then, on the "ks" channel compared ignoring case and with coupons enabled in
     * ConfigTask, it asks the server for usable coupons. Every other path, including a failed
     * request, a code other than 1 and any desk answer, goes on to getServerOrder.
     */
    final void getCouponFromServer(final PayModel payModel) {


        if (!NetworkUtil.hasNetwork(GlobalData.getContext())) {
            AllInServer.getInstance().onPayFail(1000, "net error");
            return;
        }
        // The activity is captured now and later hosts the loading view in getServerOrder.
        final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity == null) {
            AllInServer.getInstance().onPayFail(1005, "Activity is null");
            return;
        }
        boolean couponEnable = ConfigTask.isCouponEnable();
        if ("ks".equalsIgnoreCase(DataUtil.getChannel()) && couponEnable) {
            String appid = DataUtil.getAppId();
            if (MultiGame.getInstance().isInParasiticGame()) {
                Flog.d(TAG, "寄生游戏中，切换用户信息");
                //寄生游戏中使用寄生游戏的appid
                appid = MultiGame.getInstance().getCurrentParasiticAppId();
            }
            // Coupons are queried by appid, product and price; inside a parasitic game, that
            // game's appid is used.
            KwaiHttp.ins().create(CouponUsable.class)
                    .couponOrderUsable(appid, payModel.getProductId(), payModel.getPrice())
                    .subscribe(new KwaiHttp.KwaiHttpSubscriber<CouponUsableResult>() {
                        @Override
                        public void onFailure(Exception e) {
                            getServerOrder(payModel, activity);
                        }

                        @Override
                        public void onResponse(CouponUsableResult result) {
                            if (result.getCode() == 1) {//需要启动优惠券界面
                                // Code 1 opens the coupon desk with the product name, the price
                                // and the usable coupons serialized as a JSON list of CouponsBean.
                                KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_COUPON_DESK)
                                        .with("product_name", payModel.getProductName())
                                        .with("product_price", payModel.getPrice())
                                        .with("product_coupon", new Gson().toJson(result.getCoupons(), new TypeToken<List<CouponUsableResult.CouponsBean>>() {
                                        }.getType()))
                                        .request(new KwaiRouter.RouterResponse() {
                                            @Override
                                            public void handleResponse(String addtion) {
                                                // The desk answers with the chosen coupon as JSON,
                                                // or with an empty string. Only a coupon flagged
                                                // isUseCoupon sets the coupon id and raw info on the
                                                // model, and the order is created either way.
                                                if (!TextUtils.isEmpty(addtion)) {
                                                    CouponUsableResult.CouponsBean selectedCoupon = new Gson().fromJson(addtion, CouponUsableResult.CouponsBean.class);
                                                    if (selectedCoupon != null) {
                                                        if (selectedCoupon.isUseCoupon()) {
                                                            payModel.setCouponID(selectedCoupon.getId());
                                                            payModel.setCouponInfo(addtion);
                                                        }
                                                    }
                                                }

                                                getServerOrder(payModel, activity);
                                            }
                                        });
                            } else {
                                getServerOrder(payModel, activity);
                            }
                        }
                    });
        } else {
            getServerOrder(payModel, activity);
        }
    }

    /**
     * Third stage: builds the order form from the model and the current user, validates it, shows
     * a loading view and posts it. The server's code then decides between continuePay and the
     * failure paths.
     */
    private void getServerOrder(PayModel payModel, Activity lastActivity) {
        String gameId = KwaiUserDispatcher.getInstance().getGameId();
        String gameToken = KwaiUserDispatcher.getInstance().getGameToken();
        String appid = DataUtil.getAppId();
        // Inside a parasitic game, that game's token object supplies both the id and the token. A
        // missing token object gives empty strings, which the check below turns into 3016.
        if (MultiGame.getInstance().isInParasiticGame()) {
            Flog.d(TAG, "寄生游戏中，切换用户信息");
            //寄生游戏中使用寄生游戏的用户信息
            gameId = MultiGame.getInstance().getParasiticGameToken() == null ? "" : MultiGame.getInstance().getParasiticGameToken().getGameId();
            gameToken = MultiGame.getInstance().getParasiticGameToken() == null ? "" : MultiGame.getInstance().getParasiticGameToken().getGameToken();
            appid = MultiGame.getInstance().getCurrentParasiticAppId();
        }
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
            AllInServer.getInstance().onPayFail(3016, "user info is null");
            return;
        }

        HashMap<String, String> data = new HashMap<>();
        //通用参数
        data.put("app_id", appid);
        data.put("channel_id", payModel.getChannel());
        data.put("role_id", payModel.getRoleId());
        data.put("role_name", payModel.getRoleName());
        data.put("role_level", payModel.getRoleLevel());
        data.put("server_id", payModel.getServerId());
        data.put("server_name", payModel.getServerName());
        data.put("product_id", payModel.getProductId());
        data.put("product_name", payModel.getProductName());
        data.put("product_desc", payModel.getProductDesc());
        data.put("money", payModel.getPrice() + "");
        data.put("currency_type", payModel.getCoinName());//货币类型
        data.put("notify_url", payModel.getPayNotifyUrl());//支付回调地址
        data.put("user_ip", payModel.getUserIp());
        data.put("extension", payModel.getExtension());
        data.put("game_id", gameId);
        data.put("sign", payModel.getSign());
        // Optional fields are added only when set, so the server sees them as absent rather than
        // empty; product_num likewise needs a count above zero.
        if (!TextUtils.isEmpty(payModel.getCouponID())) {
            data.put("coupon_id", payModel.getCouponID());
        }
        //平台方参数
        if (!TextUtils.isEmpty(payModel.getOrderId())) {
            data.put("third_party_trade_no", payModel.getOrderId());
        }
        if (!TextUtils.isEmpty(payModel.getPointId())) {
            data.put("point_id", payModel.getPointId());
        }
        if (!TextUtils.isEmpty(payModel.getPointCount())) {
            data.put("point_count", payModel.getPointCount());
        }
        if (payModel.getProductNum() > 0) {
            data.put("product_num", String.valueOf(payModel.getProductNum()));
        }

        //各通道附加参数
        try {
            // The plugin's extra data is packed into one JSON string under sdk_payload. Any
            // exception here is only logged, and the order goes on without it.
            IPay iPay = getPlugin();
            if (iPay != null) {
                Map<String, String> extraData = iPay.getExtraData();
                if (extraData != null && extraData.size() > 0) {
                    JSONObject metaData = new JSONObject();
                    for (Map.Entry<String, String> entry : extraData.entrySet()) {
                        metaData.put(entry.getKey(), entry.getValue());
                    }
                    data.put("sdk_payload", metaData.toString());
                }
            }
        } catch (Exception e) {
            Flog.e("KwaiPayDispatcher", e.getMessage());
        }

        // checkOrderParams has already reported any missing fields through onPayFail; the order
        // is not sent then.
        boolean checkResult = checkOrderParams(data);
        Flog.d("Pay", "check:" + checkResult);
        if (!checkResult) {
            return;
        }
        // The loading view is shown only after validation passes, so a rejected form never leaves
        // one on screen, and each callback branch removes it.
        final LoadingView loading = LoadingView.show(lastActivity, false);
        SDKReport.reportPayBehavior(payModel.getPrice(), payModel.getCoinName());
        //创建表单请求体并添加数据
        FormBody.Builder builder = new FormBody.Builder();
        // Entries with an empty key or value are left out of the body, so null values from the
        // model's getters are never sent.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()))
                builder.add(entry.getKey(), entry.getValue());
        }
        RequestBody body = builder.build();
        //创建一个Request
        final Request request = OkHttpManager.getDefaultRequestBuild()
                .post(body)
                .url(KwaiGameConstant.getOrderUrl() + "app_id=" + appid)
                .build();
        Statics.logPayStart();
        // The user's token and game id travel as headers, while app_id goes in the query string.
        HashMap<String, String> header = new HashMap<>();
        header.put("game_token", gameToken);
        header.put("game_id", gameId);
        // The call is queued, so getServerOrder returns before any result arrives. Transport
        // failures end with 3009 and a prepare-result statistic of 101.
        OkHttpManager.getOkHttpClient(header).newCall(request).enqueue(new OkHttpManager.OkHttpCallBack(TAG, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AllInServer.getInstance().onPayFail(3009, "server order error=>" + e.getMessage());
                Statics.logPreparePayResult(101, e.getMessage() + "", "");
                loading.removeSelf();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                loading.removeSelf();
                if (response.isSuccessful()) {
                    // The body is read once as text, and an empty body is a 3009 failure.
                    final String resultJson = response.body().string();
                    if (TextUtils.isEmpty(resultJson)) {
                        Statics.logPreparePayResult(3009, "server order error", "");
                        AllInServer.getInstance().onPayFail(3009, "server order error");
                    } else {
                        try {
                            JSONObject resultObj = new JSONObject(resultJson);
                            final int code = resultObj.optInt("code");
                            final String message = resultObj.optString("message");
                            final String data = resultObj.optString("data");
                            final boolean isAlert = resultObj.optBoolean("isAlert");
                            // Code 1 passes on the full response text, not only its data field;
                            // channelPay unwraps data itself.
                            if (code == 1) {
                                continuePay(resultJson, payModel);
                            } else if (119 == code) {
                                Flog.v("pay", "用户未完成实名认证，调起实名认证界面");
                                payModelTemp = payModel;
                                AllInServer.getInstance().onPayFail(3023, message);

                            } else if (ConfigTask.isCreateAccountForVisitor() && 506 == code) {
                                Flog.v("pay", "游客登录，调起实名认证界面");
                                payModelTemp = payModel;
                                AllInServer.getInstance().onPayFail(3023, message);
                            } else if (1204 == code) {
                                Flog.d("pay", "优惠券不可用");
                                payModelTemp = payModel;
                                Activity currentActivity = AppForegroundStatusTracker.getInstance().getCurrentForegroundActivity();
                                if (currentActivity != null) {
                                    currentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TipDialog.showSimpleTip(currentActivity, "提示", message, "确定", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AllInServer.getInstance().onPayFail(code, message);
                                                }
                                            });

                                        }
                                    });

                                }
                            } else {
                                // Any other code is reported together with the model and the raw
                                // response, then passed through unchanged as the failure code.
                                String params = payModel.toString();
                                Flog.v("pay", "pay:fail" + code + " \n params:" + params);
                                Map<String, String> extra = new HashMap<>();
                                extra.put("params", params);
                                extra.put("result", resultJson);
                                SDKReport.report("allin_sdk_pay_fail", extra);

                                AllInServer.getInstance().onPayFail(code, message);
                            }
                            // This block runs for every server code, not only success. It extracts
                            // out_trade_no from data.biz_content so the pay-prepare statistic can
                            // carry it; the outcome was already reported above, so an empty data
                            // is only logged.
                            try {
                                if (TextUtils.isEmpty(data)) {
                                    Statics.logPreparePayResult(code, message, "");
                                    return;
                                }
                                JSONObject dataObj = new JSONObject(data);
                                String out_trade_no = "";
                                // getString throws when biz_content is missing, and the catch
                                // turns that into a statistic with an empty order number.
                                String orderResult = dataObj.getString("biz_content");
                                if (!TextUtils.isEmpty(orderResult)) {
                                    JSONObject orderJson = new JSONObject(orderResult);
                                    if (!TextUtils.isEmpty(orderJson.optString("out_trade_no"))) {
                                        out_trade_no = orderJson.optString("out_trade_no");
                                    }
                                }
                                Statics.logPreparePayResult(resultObj.optInt("code"), resultObj.optString("message"), out_trade_no);
                            } catch (Exception e) {
                                Statics.logPreparePayResult(resultObj.optInt("code"), resultObj.optString("message"), "");
                            }


                        } catch (JSONException e) {
                            // Response text that is not JSON ends with 3013, both as a statistic
                            // and as a failure.
                            Flog.logException(e);
                            Statics.logPreparePayResult(3013, "server order json error", "");
                            AllInServer.getInstance().onPayFail(3013, "server order json error");

                        }
                    }
                } else {
                    // A non-success HTTP status records statistic 101 with the status code and
                    // message, then fails with 3009.
                    Statics.logPreparePayResult(101, response.code() + "_" + response.message(), "");
                    AllInServer.getInstance().onPayFail(3009, "server order error=>" + response.code() + " " + response.message());
                }
                loading.removeSelf();

            }
        }));

    }

    /**
     * Gathers every missing key into one space-separated list, so a single 3004 names them all.
     * For example, an empty role_id and money "0" give "params lose:role_id money ". Returns true
     * only when nothing was listed, and the caller then posts the order.
     */
    private boolean checkOrderParams(HashMap<String, String> data) {
        boolean hasLost = false;
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (TextUtils.isEmpty(data.get(key))) {
                builder.append(key);
                builder.append(" ");
            } else {
                if (key.equals("money")) {
                    // money must be a whole-number string, and a value of zero is listed as
                    // missing just like an empty one.
                    if (Integer.valueOf(data.get(key)) == 0) {
                        builder.append(key);
                        builder.append(" ");
                    }
                }
            }
        }
        if (builder.length() > 0) {
            hasLost = true;
        }
        if (hasLost) {
            String message = "params lose:" + builder.toString();
            AllInServer.getInstance().onPayFail(3004, message);
            Flog.d("pay", message);
            System.out.println("pay " + message);
        }
        return !hasLost;

    }

    /**
     * Stores the complete order response as the model's data before channelPay unwraps and sends
     * it.
     */
    private void continuePay(final String data, final PayModel payModel) {
        payModel.setData(data);
        channelPay(payModel);
    }

    /**
     * Without a loaded plugin, every method counts as unsupported, which makes the checked pay
     * fail with 1004.
     */
    @Override
    public boolean isMethodSupport(String name) {
        IPay plugin = getPlugin();
        {
            if (plugin == null) {
                return false;
            }
            return plugin.isMethodSupport(name);
        }
    }

    /**
     * The dispatcher adds no extra order data of its own; getServerOrder asks the plugin for it
     * instead.
     */
    @Override
    public Map<String, String> getExtraData() {
        return null;
    }

    //上报下单事件
    private void reportPayOrderEvent(PayModel payModel) {
        // Posts an order_event monitor event with the order id and price. Any failure while
        // building or posting it is only printed, so it never stops the payment.
        if (null != payModel) {
            try {
                JSONObject jsnObject = new JSONObject();
                jsnObject.put("orderId", payModel.getOrderId());
                jsnObject.put("price", payModel.getPrice());
                KwaiEventCenter.getInstance().post(KwaiMonitorEvent.class).monitorEvent("order_event", jsnObject);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Private, so the holder's instance stays the only one.
     */
    private KwaiPayDispatcher() {

    }

    private static class KwaiPayDispatcherInstanceHolder {
        private static KwaiPayDispatcher sInstance = new KwaiPayDispatcher();
    }

}
