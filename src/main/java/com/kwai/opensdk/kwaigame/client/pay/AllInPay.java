/*
 * Runs in-game payment through a pay plugin. pay checks that the plugin supports it and that the
 * model carries no order data, then getFromServer checks network, activity and user, builds the
 * order form, checks the required fields and posts them. The async response either goes to
 * channelPay, which unpacks the order info and calls the plugin's pay on the UI thread, or ends in
 * a failure code sent through AllInServer.onPayFail. The plugin is found lazily by init, which
 * isSupport runs on first use. One static instance holds the listeners and, after a code 119
 * reply, the pending PayModel that payRetry resends.
 */
package com.kwai.opensdk.kwaigame.client.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInServer;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.view.LoadingView;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.ICash;
import com.kwai.common.plugins.interfaces.IPay;
import com.kwai.common.plugins.interfaces.IPlugins;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.DefaultImpl;
import com.kwai.common.internal.report.Statics;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AllInPay implements IPlugins {
    private static final String   TAG          = "AllInPay";
    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    private static       AllInPay payAdapter  = new AllInPay();
    /**
     * Retry slot shared by every caller: only a code 119 order reply sets it, and only cleanRetry
     * clears it.
     */
    private static       PayModel payModelTemp=null;
    /**
     * Fields that checkOrderParams requires; their order sets the order of names in its error
     * message. Keys not listed here, such as sign, are sent without checks.
     */
    public  static final String[] keys        = {
            "app_id", "channel_id", "game_id", "role_id", "role_name", "role_level", "server_id", "server_name",
            "product_id", "product_name", "product_desc", "money", "currency_type",
            "notify_url", "user_ip", "extension"};
    protected            IPay     pay;
    private              AllInPayListener payListener;
    private              AllInCashListener cashListener;
    /**
     * Set on the first init so the plugin lookup happens once.
     */
    protected boolean hasInit;

    private AllInPay() {
    }

    /**
     * Takes the order info that the server stored in payModel.data, unwraps it, takes the trade
     * number if present, then starts the plugin payment.
     */
    private void channelPay(final PayModel payModel) {
        if (KwaiGameConstant.DEBUG) {
            Flog.d("PAY", "调起渠道支付:" + payModel.getData());
        }
        // If the order info is an envelope with a non-empty "data" string, that inner string
        // replaces it. A parse failure here reports 3013 and stops before the plugin is called.
        try {
            JSONObject json = new JSONObject(payModel.getData());
            if (NoneUtil.isValidString(json.optString("data"))) {
                payModel.setData(json.getString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AllInServer.getInstance().onPayFail(3013, e.getMessage());
            return;
        }
        // Reads the biz_content JSON string for out_trade_no and stores it as the order id.
        // Example: data {"biz_content":"{\"out_trade_no\":\"T1\"}"} sets orderId to T1. JSON
        // errors in this block are only printed, so the payment still starts.
        try {
            JSONObject json = new JSONObject(payModel.getData());
            String biz_content = json.getString("biz_content");
            if (!NoneUtil.isValidString(biz_content)) {
                AllInServer.getInstance().onPayFail(3013, payModel.getData());
            }
            JSONObject content = new JSONObject(biz_content);
            if (!TextUtils.isEmpty(content.optString("out_trade_no"))) {
                payModel.setOrderId(content.optString("out_trade_no"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Can be reached from the HTTP response callback, so the plugin call is posted to the UI
        // thread.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Flog.d("PAY", "start");
                pay.pay(payModel);
            }
        });
    }

    /**
     * Builds a list of every required key whose value is null or empty, plus money when it parses
     * to 0. Example: role_name missing and money "0" gives "params lose:role_name money ",
     * reported as 3004, and the method returns false.
     */
    private boolean checkOrderParams(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (TextUtils.isEmpty(params.get(key))) {
                sb.append(key);
                sb.append(" ");
            } else {
                if (key.equals("money")) {
                    if (Integer.valueOf(params.get(key)) == 0) {
                        sb.append(key);
                        sb.append(" ");
                    }
                }
            }
        }
        boolean hasError = sb.length() > 0;
        if (hasError) {
            String message = "params lose:" + sb.toString();
            AllInServer.getInstance().onPayFail(3004, message);
            Flog.d("pay", message);
            System.out.println("pay " + message);
        }
        return !hasError;
    }

    private boolean checkPayModel(PayModel payModel) {
        return true;
    }


    /**
     * 向后台获取订单 orderInfo 实例
     *
     * @param payModel pay model
     */
    private void getFromServer(final PayModel payModel) {
        // Each early check reports its own code and stops: 1000 for no network, 1005 for no
        // current activity, 3016 when the game id or token is empty.
        if (!NetworkUtil.hasNetwork(GlobalData.getContext())) {
            AllInServer.getInstance().onPayFail(1000, "net error");
            return;
        }
        // This activity hosts the loading view shown while the order request runs.
        final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity == null) {
            AllInServer.getInstance().onPayFail(1005, "Activity is null");
            return;
        }
        String gameId = KwaiUserDispatcher.getInstance().getGameId();
        String token = KwaiUserDispatcher.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(token)) {
            AllInServer.getInstance().onPayFail(3016, "user info is null");
            return;
        }

        HashMap<String, String> otherParams = new HashMap<>();
        otherParams.put("app_id", payModel.getAppID());
        otherParams.put("channel_id", payModel.getChannel());
        otherParams.put("role_id", payModel.getRoleId());
        otherParams.put("role_name", payModel.getRoleName());
        otherParams.put("role_level", payModel.getRoleLevel());
        otherParams.put("server_id", payModel.getServerId());
        otherParams.put("server_name", payModel.getServerName());
        otherParams.put("product_id", payModel.getProductId());
        otherParams.put("product_name", payModel.getProductName());
        otherParams.put("product_desc", payModel.getProductDesc());
        // Price becomes a decimal string; checkOrderParams then parses it back with
        // Integer.valueOf.
        otherParams.put("money", payModel.getPrice() + "");
        otherParams.put("currency_type", payModel.getCoinName());
        otherParams.put("notify_url", payModel.getPayNotifyUrl());
        otherParams.put("user_ip", payModel.getUserIp());
        otherParams.put("extension", payModel.getExtension());
        otherParams.put("game_id", gameId);
        otherParams.put("sign", payModel.getSign());
        // Optional fields are added only when set; product_num is added only when it is positive.
        if (!TextUtils.isEmpty(payModel.getOrderId())) {
            otherParams.put("third_party_trade_no", payModel.getOrderId());
        }
        if (!TextUtils.isEmpty(payModel.getPointId())){
            otherParams.put("point_id",payModel.getPointId());
        }
        if (!TextUtils.isEmpty(payModel.getPointCount())){
            otherParams.put("point_count",payModel.getPointCount());
        }
        if (payModel.getProductNum()>0) {
            otherParams.put("product_num", String.valueOf(payModel.getProductNum()));
        }
        // The plugin's extra data goes as one JSON object string under sdk_payload. Any exception
        // is logged and the order goes on without it.
        try {
            Map<String, String> payLoad = pay.getExtraData();
            if (payLoad != null && payLoad.size() >0){
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, String> stringStringEntry : payLoad.entrySet()) {
                    jsonObject.put(stringStringEntry.getKey(),stringStringEntry.getValue());
                }
                otherParams.put("sdk_payload", jsonObject.toString());
            }
        } catch (Exception e) {
            Flog.e(TAG,e.getMessage());
        }
        // The order is not sent when required fields are missing; checkOrderParams reports 3004.
        boolean paramsOk = checkOrderParams(otherParams);
        Flog.d("Pay", "check:" + paramsOk);
        if (!paramsOk) {
            return;
        }
        // Both HTTP callbacks remove this view; the early returns above exit before it is shown.
        final LoadingView dialog = LoadingView.show(activity, false);
        // Reported before the request is sent, so orders that then fail are counted too.
        SDKReport.reportPayBehavior(payModel.getPrice(), payModel.getCoinName());
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : otherParams.entrySet()) {
            formBuilder.add(entry.getKey(), entry.getValue());
        }
        // The app_id query, taken from the kwai_app_id property with "" as default, is appended
        // straight to the order URL with no separator added here.
        Request request = OkHttpManager.getDefaultRequestBuild().post(formBuilder.build()).url(KwaiGameConstant.getOrderUrl() + "app_id="
                + GlobalData.getPropertieByKey("kwai_app_id", "")).build();
        Statics.logPayStart();
        OkHttpManager.getOkHttpClient(null).newCall(request).enqueue(new OkHttpManager.OkHttpCallBack(TAG, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failure: the game gets 3009, while statistics record 101 with the
                // exception message.
                AllInServer.getInstance().onPayFail(3009, "server order error=>" + e.getMessage());
                Statics.logPreparePayResult(101, e.getMessage() + "", "");
                dialog.removeSelf();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status goes to the else branch below: 3009 carrying the HTTP code and
                // message.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    if (TextUtils.isEmpty(result)) {
                        Statics.logPreparePayResult(3009, "server order error", "");
                        AllInServer.getInstance().onPayFail(3009, "server order error");
                    } else {
                        try {
                            JSONObject jb = new JSONObject(result);
                            // Two reply formats: a body with neither code nor message is itself
                            // the order info; any other body is a wrapper read below.
                            if (jb.isNull("code") && jb.isNull("message")) {
                                // 标准格式 服务端直接返回orderInfo
                                payModel.setData(result);
                                channelPay(payModel);
                            } else {
                                // 自定义格式
                                int code;
                                // A wrapper without code gets 3002, which can never equal 1, so it
                                // always takes the failure branch.
                                if (jb.isNull("code")) {
                                    code = 3002;
                                } else {
                                    code = jb.getInt("code");
                                }
                                String data;
                                if (jb.isNull("data")) {
                                    data = "";
                                } else {
                                    data = jb.getString("data");
                                }
                                // Success needs code 1 and non-empty data. Example:
                                // {"code":1,"data":""} fails with code 1 and message taken from
                                // "message", or else the whole body.
                                if (code == 1 && !data.equals("")) {
                                    payModel.setData(data);
                                    channelPay(payModel);
                                } else {
                                    String messageStr;
                                    if (!jb.isNull("message")) {
                                        messageStr = jb.getString("message");
                                    } else {
                                        messageStr = result;
                                    }

                                    // Code 119 keeps the model for payRetry and reports 3023 to
                                    // the game instead of 119.
                                    if(119==code){
                                        Flog.v("pay", "用户未完成实名认证，调起实名认证界面");
                                        payModelTemp = payModel;
                                        AllInServer.getInstance().
                                                onPayFail(3023, messageStr);
                                    }else{
                                        // Any other failure sends the model and raw body as
                                        // allin_sdk_pay_fail and passes the server's own code and
                                        // message to onPayFail.
                                        String paramString = payModel.toString();
                                        Flog.v("pay", "pay:fail" + code + " \n params:" + paramString);
                                        Map<String, String> hp = new HashMap<String, String>();
                                        hp.put("params", paramString);
                                        hp.put("result", result);
                                        SDKReport.report("allin_sdk_pay_fail", hp);
                                        AllInServer.getInstance().onPayFail(code, messageStr);
                                    }
                                }
                            }

                            // Runs after every parsed reply, failures included. Nested parse
                            // errors are swallowed, leaving out_trade_no as "".
                            String out_trade_no = "";
                            // 输出三方订单号
                            try {
                                String data = jb.optString("data");
                                String biz_content = new JSONObject(data).getString("biz_content");
                                if (!TextUtils.isEmpty(biz_content)){
                                    JSONObject bizContentJsonObject = new JSONObject(biz_content);
                                    if (!TextUtils.isEmpty(bizContentJsonObject.optString("out_trade_no"))){
                                        out_trade_no = bizContentJsonObject.optString("out_trade_no");
                                    }
                                }
                            } catch (Exception e){}

                            // optInt gives 0 when code is absent, as in the direct order-info
                            // format.
                            Statics.logPreparePayResult(jb.optInt("code"), jb.optString("message"), out_trade_no);

                        } catch (JSONException e) {
                            Flog.logException(e);
                            Statics.logPreparePayResult(3013, "server order json error", "");
                            AllInServer.getInstance().onPayFail(3013, "server order json error");
                        }
                    }
                } else {
                    Statics.logPreparePayResult(101, response.code() + "_" + response.message(), "");
                    AllInServer.getInstance().onPayFail(3009, "server order error=>" + response.code() + " " + response.message());
                }
                // Reached on every path through onResponse that throws no exception, so the
                // loading view closes after success and after failure alike.
                dialog.removeSelf();
            }
        }));
    }

    public static AllInPay getInstance() {
        return payAdapter;
    }

    /**
     * 取现接口，插件不支持时回调失败
     *
     * @param activity      上下文
     * @param groupKey      取现入口
     * @param tcurrencyId   货币的id
     * @param iCashListener 取现回调接口
     */
    public void cash(Activity activity, String groupKey, int tcurrencyId, AllInCashListener iCashListener) {
        Flog.d("PAY", "调用取现");
        // The listener is stored only when the plugin supports cash. The cast requires a plugin
        // that reports cash support to implement ICash, or a ClassCastException follows.
        if (isSupport("cash")) {
            this.cashListener = iCashListener;
            ((ICash) pay).cash(activity, groupKey, tcurrencyId);
        } else if (iCashListener != null) {
            // An unsupported call reports 1004 straight to the given listener; with a null
            // listener nothing happens.
            iCashListener.onCashFailure(1004, "This method does not support");
        }
    }


    /**
     * 调起取现列表
     */
    public void showCashList(Activity activity, String groupKey) {
        Flog.d("PAY", "调用取现列表");
        // Does nothing when cash_list is unsupported, with no callback.
        if (isSupport("cash_list")) {
            ((ICash) pay).showCashList(activity, groupKey);
        }
    }

    public void cleanRetry(){
        payModelTemp=null;
    }

    public boolean needRetry(){
        return payModelTemp!=null;
    }

    /**
     * Reruns the whole order flow, checks included, with the stored model without clearing it;
     * another 119 reply stores it again.
     */
    public void payRetry(){
        if(payModelTemp!=null){
            getFromServer(payModelTemp);
        }
    }


    /**
     * 发起支付，已带有服务端订单数据时不支持，否则向融合SDK服务端下单
     *
     * @param payModel     model
     * @param iPayListener 支付回调
     */
    public void pay(PayModel payModel, final AllInPayListener iPayListener) {
        // Stored before any check, so getListener returns it even when this call fails at once.
        this.payListener = iPayListener;
        Flog.d("PAY", "调用支付");
        Flog.logPay("START", null);
        if (payModel != null && isSupport("pay")) {
            if (checkPayModel(payModel)) {
                // Non-empty data means the caller already supplied order info; that path is
                // refused with 3004 and reported as allin_sdk_pay_fail with pay_model=server.
                if (!TextUtils.isEmpty(payModel.getData())) {
                    Flog.d("PAY", "ServerInfo!=null，调用渠道支付");
                    Map<String, String> hp = new HashMap<String, String>();
                    hp.put("pay_model", "server");
                    SDKReport.report("allin_sdk_pay_fail", hp);
                    if (iPayListener != null) {
                        iPayListener.onError(3004,
                                "not support server order");
                    }
                } else {
                    // 走kwai server下单
                    Flog.d("PAY", "融合SDK下单");
                    getFromServer(payModel);
                }
            } else {
                if (iPayListener != null) {
                    iPayListener.onError(3004,
                            "errorParams:" + payModel.getErrorMsg());
                }
            }
        } else {
            // A null model, or a missing or unsupporting plugin, gives 1004.
            if (iPayListener != null) {
                iPayListener.onError(1004,
                        "This method does not support");
            }
        }
    }

    public AllInPayListener getListener() {
        return payListener;
    }

    public AllInCashListener getCashListener() {
        return cashListener;
    }

    @Override
    public void init() {
        // The plugin is looked up only once; the demo fallback is checked again on each call while
        // pay is still null.
        if (!hasInit) {
            pay = PluginsManager.getInstance().getPluginInstance(IPay.class);
            hasInit=true;
        }
        if (pay == null && DefaultImpl.getImpl().isDemo()) {
            pay = DefaultImpl.getImpl();
        }
    }

    @Override
    public boolean isSupport(String fun) {
        if(!hasInit){
            init();
        }
        if (pay == null) {
            Flog.v("PAY", " isSupport :" + fun + " " + false + " ,pay is null");
            return false;
        }
        // An empty name gives true whenever a plugin is present; any other name is answered by the
        // plugin's isMethodSupport.
        return "".equals(fun) || !"".equals(fun) && pay.isMethodSupport(fun);
    }

}
