/*
 * Runs a mock gateway payment. pay() parses the order JSON in the PayModel into a PayOrder and
 * shows a confirmation dialog on the last tracked activity. The dialog's button starts an async
 * chain that requests the merchant's pay config, then a prepay, then opens the H5 gateway page in
 * the web activity with the prepay data. The same PayParams is carried through every step. Errors
 * reach the KwaiPayDispatcher listener as onError(-1, stack trace), and any response from the web
 * page is reported as finish.
 */
package com.kwai.common.mock;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.mock.pay.MockPayModel;
import com.kwai.common.mock.pay.bean.GatewayPayConfigBean;
import com.kwai.common.mock.pay.bean.PrepayBean;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayOrder;
import com.kwai.common.pay.model.PayParams;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.plugins.interfaces.IPay;
import com.kwai.common.plugins.router.KwaiPayDispatcher;
import com.kwai.common.utils.GatewayPayUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiMockPay implements IPay {
    /**
     * Gateway page that the web activity loads after a successful prepay, using the prepay
     * provider config as post parameters.
     */
    public static final String GATEWAY_PAY_H5_ALIPAY = "https://openapi.alipay.com/gateway.do?charset=utf-8";
    private static final String TAG = "KwaiMockPay";

    @Override
    public void pay(PayModel model) {

        try {
            // The data is expected to be a JSON object string with biz_content, merchant_id,
            // timestamp, sign, version and format, where biz_content is itself a JSON object
            // string.
            JSONObject jsonObject = new JSONObject(model.getData());
            String bizContent = jsonObject.optString("biz_content");

            // Empty or missing biz_content ends the call with no dialog and no callback.
            if (!TextUtils.isEmpty(bizContent)) {
                //解析bizContent取出真实的预下单id(out_trade_no)
                JSONObject bizObject = new JSONObject(bizContent);
                // The order id written back to the model comes from inside biz_content; for
                // example, biz_content {"out_trade_no":"A1"} sets orderId A1, and a missing key
                // sets an empty string.
                String realOrderId = bizObject.optString("out_trade_no");
                model.setOrderId(realOrderId);

                PayParams payParams = new PayParams();
                PayOrder mOrder = new PayOrder();

                // The raw biz_content string is kept unchanged; showPayDialog parses it again for
                // display, and prepay sends it as is.
                mOrder.mBizContent = jsonObject.optString("biz_content");
                mOrder.mMerchantId = jsonObject.optString("merchant_id");
                String timestamp = jsonObject.optString("timestamp");
                // timestamp stays at its default when absent; a non-numeric value is reported
                // like a parse error below.
                if (!TextUtils.isEmpty(timestamp)) {
                    mOrder.mTimestamp = Long.parseLong(timestamp);
                }
                mOrder.mSign = jsonObject.optString("sign");
                mOrder.mVersion = jsonObject.optString("version");
                mOrder.mFormat = jsonObject.optString("format");

                // Only mOrder is filled in; mProvider keeps its PayParams default, and that value
                // later appears in the finish extension.
                payParams.mOrder = mOrder;
                showPayDialog(payParams);
            }
        } catch (JSONException | NumberFormatException e) {
            // When only the timestamp fails to parse, the model's order id has already been
            // updated before this error is reported.
            AllInPayListener callBack = KwaiPayDispatcher.getInstance().getListener();
            if (null != callBack) {
                callBack.onError(-1, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * First network step after the user confirms. Only a successful response leads on to prepay. A
     * null or unsuccessful response ends the flow with no callback, while a transport failure
     * reports onError(-1).
     */
    private void getPayConfig(final PayParams payParams) {

        MockPayModel.getInstance().requestPayConfig(payParams.mOrder.mMerchantId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<GatewayPayConfigBean>() {
                    @Override
                    public void onFailure(Exception e) {
                        AllInPayListener callBack = KwaiPayDispatcher.getInstance().getListener();
                        if (null != callBack) {
                            callBack.onError(-1, Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onResponse(GatewayPayConfigBean respEntity) {
                        if (respEntity != null && respEntity.isSuccess()) {
                            prepay(payParams);
                        }
                    }
                });
    }

    private void prepay(final PayParams payParams) {

        // Channel and type are fixed strings; the timestamp is sent as its decimal string, so a
        // missing timestamp sends mTimestamp's default value.
        MockPayModel.getInstance().requestPrepay("alipay", "h5", payParams.mOrder.mMerchantId,
                String.valueOf(payParams.mOrder.mTimestamp), payParams.mOrder.mVersion, payParams.mOrder.mFormat,
                payParams.mOrder.mSign,
                payParams.mOrder.mBizContent)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<PrepayBean>() {
                    @Override
                    public void onFailure(Exception e) {
                        AllInPayListener callBack = KwaiPayDispatcher.getInstance().getListener();
                        if (null != callBack) {
                            callBack.onError(-1, Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onResponse(PrepayBean respEntity) {
                        if (null != respEntity && respEntity.isSuccess()) {
                            // The web activity receives the gateway URL together with the referer
                            // and provider config from the prepay response; its response callback
                            // marks the payment as complete.
                            KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                                    .with("extra_url", GATEWAY_PAY_H5_ALIPAY)
                                    .with("extra_load_url_method", 1)
                                    .with("extra_referer", respEntity.getReferer())
                                    .with("extra_post_param", respEntity.getProvider_config())
                                    .request(new KwaiRouter.RouterResponse() {
                                        @Override
                                        public void handleResponse(String response) {
                                            //回调通知
                                            AllInPayListener callBack = KwaiPayDispatcher.getInstance().getListener();
                                            // The listener is read when the page responds, so a
                                            // listener replaced during payment still gets the
                                            // result.
                                            if (null == callBack) {
                                                return;
                                            }
                                            // Any response string, including an empty one, counts
                                            // as finished. The extension carries only provider and
                                            // merchant id, for example
                                            // {"provider":"null","merchant_id":"M1"}, built by
                                            // string concatenation without JSON escaping.
                                            PayResultModel model = new PayResultModel();
                                            model.setExtension(
                                                    "{\"provider\":\"" + payParams.mProvider + "\",\"merchant_id\":\""
                                                            + payParams.mOrder.mMerchantId + "\"}");
                                            callBack.finish(model);
                                        }
                                    });
                        }
                    }
                });
    }

    private void showPayDialog(final PayParams payParams) {
        // The dialog attaches to the most recent activity known to ActivityLifeCycleManager; when
        // there is none, the payment stops with no callback.
        final Activity mInnerActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (mInnerActivity == null) {
            return;
        }
        String bizContent = payParams.mOrder.mBizContent;
        if (TextUtils.isEmpty(bizContent)) {
            return;
        }
        final Dialog createRoleDialog = new Dialog(mInnerActivity);
        createRoleDialog.setTitle("支付");

        LinearLayout linearLayout = new LinearLayout(mInnerActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        try {
            //解析bizContent
            JSONObject bizObject = new JSONObject(bizContent);
            String subject = bizObject.optString("subject");
            if (!TextUtils.isEmpty(subject)) {
                TextView mSubject = new TextView(mInnerActivity);
                mSubject.setText("商品名称：" + subject);
                linearLayout.addView(mSubject,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // A missing or non-numeric total_amount gives 0, and GatewayPayUtils turns the int
            // into a two-decimal money string.
            int totalAmount = bizObject.optInt("total_amount");
            String amount = GatewayPayUtils.getMoneyStrWithTwoDecimal(totalAmount);

            TextView mPrice = new TextView(mInnerActivity);
            mPrice.setText("价格：" + amount);
            linearLayout.addView(mPrice,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

            Button payButton = new Button(mInnerActivity);
            payButton.setText("支付");
            // 300dp is converted to pixels at the current density; for example, a density of 2.0
            // gives 600px.
            int width =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, mInnerActivity.getResources()
                            .getDisplayMetrics());
            linearLayout.addView(payButton, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the request starts, so the same button cannot
                    // be pressed again during the payment chain.
                    createRoleDialog.dismiss();
                    getPayConfig(payParams);
                }
            });
        } catch (JSONException e) {
            // After a parse error the error is reported, yet the dialog below is still shown with
            // only the views added so far, possibly without the pay button.
            e.printStackTrace();
            AllInPayListener callBack = KwaiPayDispatcher.getInstance().getListener();
            if (null != callBack) {
                callBack.onError(-1, Log.getStackTraceString(e));
            }
        }
        createRoleDialog.setContentView(linearLayout);
        createRoleDialog.show();
    }


    @Override
    public boolean isMethodSupport(String methodName) {
        // Returns true for every method name, so callers never fall back to another
        // implementation.
        return true;
    }

    @Override
    public Map<String, String> getExtraData() {
        // Callers receive null, not an empty map.
        return null;
    }

}
