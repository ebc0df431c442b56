/*
 * Runs one gateway payment without a layout of its own. onCreate takes the pending order from
 * PayGlobalData; a background thread then fetches the pay config, picks a provider, prepays and
 * opens GatewayH5PayActivity. When that page closes, another background call asks the gateway for
 * the trade state, and PAID is the only success. Every outcome goes through report, which notifies
 * the pay listeners on the UI thread and finishes the activity only once. For an order with coupon
 * info, the first unpaid close shows a coupon hint, and a polling Runnable then decides between a
 * cancel and reopening the pay page.
 */
package com.kwai.opensdk.kwaigame.client.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.pay.model.PayParams;
import com.kwai.common.utils.GatewayPayUtils;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.coupon.CouponManager;
import com.kwai.opensdk.allin.internal.utils.NetUtil;
import com.kwai.opensdk.kwaigame.client.pay.PayGlobalData;
import com.kwai.opensdk.kwaigame.client.pay.constants.PayConstant;
import com.kwai.opensdk.kwaigame.client.pay.exception.GatewayPayException;
import com.kwai.opensdk.kwaigame.client.pay.manager.PayManager;
import com.kwai.opensdk.kwaigame.client.pay.params.GatewayPayConstant;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayConfigResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayPrepayResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayResponse;
import com.kwai.opensdk.view.coupon.CouponTimeLeftView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The gateway pay screen (no UI of its own): asks the gateway for the pay config, picks the
 * provider, prepays the order, opens the provider's pay page (GatewayH5PayActivity) and, when that
 * page closes, asks the gateway whether the trade was paid. A paid trade is reported as a pay
 * client success (the order is then checked with the game server); anything else as the user
 * closing the page (CANCEL), or the gateway's own failure. An order paid with a coupon first shows
 * the coupon's time left (VIEW_COUPON_TIMELEFT) before it is given up.
 */
public class GatewayPayActivity extends Activity {

    private static final String TAG = "GatewayPayActivity";
    /**
     * This request code marks results coming back from GatewayH5PayActivity; results with other
     * codes are ignored.
     */
    private static final int REQUEST_H5_PAY = 1001;
    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    private static final String PACKAGE_ALIPAY = "com.eg.android.AlipayGphone";

    private PayParams mParams;
    private String mProvider = "";
    private String mMerchantId = "";
    /**
     * Set by prepay and sent both in the trade query and with the coupon hint.
     */
    private String mOutTradeNo = "";
    /**
     * Set by the first report and checked under the activity's lock. The coupon watcher also reads
     * it to stop polling.
     */
    private boolean mReported;
    /**
     * Set when the coupon hint is requested; queryTrade shows the hint only while this is false.
     * The watcher clears it when the player returns to paying, so each unpaid return can show the
     * hint again.
     */
    private boolean mCouponHintShown;
    /**
     * Set once the watcher has seen the hint on top, which tells a hint the player closed apart
     * from one that never appeared.
     */
    private boolean mCouponHintSeen;
    /**
     * The prepay page and referer are kept here so the watcher can reopen GatewayH5PayActivity
     * with the same extras.
     */
    private String mPayPage;
    private String mReferer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParams = PayGlobalData.getPendingParams();
        // Without a pending order, the activity reports failure and finishes before any network
        // call.
        if (mParams == null || mParams.mOrder == null) {
            report(GatewayPayConstant.CODE_FAILURE, "order params error");
            return;
        }
        mMerchantId = mParams.mOrder.mMerchantId;
        // The order's provider is only a preference, and prepay replaces it when the config does
        // not list it.
        if (!TextUtils.isEmpty(mParams.mProvider)) {
            mProvider = mParams.mProvider;
        }
        // Network calls run on the AsyncTask executor, off the main thread; results come back
        // through runOnUiThread or report.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                prepay();
            }
        });
    }

    private void prepay() {
        try {
            // The config call is told whether the apps named by PACKAGE_WECHAT and PACKAGE_ALIPAY
            // are installed.
            GatewayPayResponse<GatewayPayConfigResponse> config = PayManager.gateWatPayConfig(this, mMerchantId,
                    false, false, GatewayPayUtils.isInstalled(this, PACKAGE_WECHAT),
                    GatewayPayUtils.isInstalled(this, PACKAGE_ALIPAY));
            if (config == null || config.getBody() == null) {
                report(GatewayPayConstant.CODE_FAILURE, "pay config error");
                return;
            }
            Map<String, String> providers = config.getBody().mProviderConfig;
            // Provider choice: the order's provider if the config lists it, else PROVIDER_ALIPAY,
            // else PROVIDER_WECHAT, else the map's first key. Example: the order asks for "x" and
            // the config lists only PROVIDER_WECHAT, so the trade is prepaid with PROVIDER_WECHAT
            // and later reports carry it. An empty map fails with "no pay provider", and a null
            // map throws into the generic catch.
            if (TextUtils.isEmpty(mProvider) || !providers.containsKey(mProvider)) {
                if (providers.containsKey(GatewayPayConstant.PROVIDER_ALIPAY)) {
                    mProvider = GatewayPayConstant.PROVIDER_ALIPAY;
                } else if (providers.containsKey(GatewayPayConstant.PROVIDER_WECHAT)) {
                    mProvider = GatewayPayConstant.PROVIDER_WECHAT;
                } else if (!providers.isEmpty()) {
                    mProvider = providers.keySet().iterator().next();
                } else {
                    report(GatewayPayConstant.CODE_FAILURE, "no pay provider");
                    return;
                }
            }
            // Always asks for the H5 pay type and passes the signed order fields unchanged.
            GatewayPayResponse<GatewayPayPrepayResponse> prepay = PayManager.gatewayPayPrepay(this, mProvider,
                    GatewayPayConstant.PAY_TYPE_H5, mMerchantId, mParams.mOrder.mTimestamp, mParams.mOrder.mVersion,
                    mParams.mOrder.mFormat, mParams.mOrder.mSign, mParams.mOrder.mBizContent);
            if (prepay == null || prepay.getBody() == null) {
                report(GatewayPayConstant.CODE_FAILURE, "prepay error");
                return;
            }
            final GatewayPayPrepayResponse body = prepay.getBody();
            // These are kept in fields because queryTrade and the coupon watcher need them after
            // this thread ends.
            mOutTradeNo = body.mOutTradeNo;
            mPayPage = body.mProviderConfig;
            mReferer = body.mReferer;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the activity is already finishing, for example after a report or a back
                    // press, the pay page is not opened.
                    if (isFinishing()) {
                        return;
                    }
                    Intent intent = new Intent(GatewayPayActivity.this, GatewayH5PayActivity.class);
                    intent.putExtra(GatewayH5PayActivity.EXTRA_PAY_PAGE, body.mProviderConfig);
                    intent.putExtra(GatewayH5PayActivity.EXTRA_REFERER, body.mReferer);
                    startActivityForResult(intent, REQUEST_H5_PAY);
                }
            });
        } catch (GatewayPayException e) {
            // A gateway error passes its own code and message to the listeners. Without a
            // response, the exception's message is used with CODE_FAILURE.
            GatewayPayResponse response = e.getResponse();
            report(response == null ? GatewayPayConstant.CODE_FAILURE : response.getErrorCode(),
                    response == null ? e.getMessage() : response.getErrorMsg());
        } catch (Exception e) {
            Log.e(TAG, "prepay " + e);
            // String.valueOf turns a null message into the text "null" instead of throwing.
            report(GatewayPayConstant.CODE_FAILURE, String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from GatewayH5PayActivity leads to a trade query, whatever the result code.
        if (requestCode != REQUEST_H5_PAY) {
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                queryTrade();
            }
        });
    }

    /**
     * The page's own result is not trusted: only the gateway's trade state counts.
     */
    private void queryTrade() {
        Map<String, String> params = new HashMap<>();
        params.put(GatewayPayConstant.KEY_MERCHANT_ID, mMerchantId);
        params.put("out_trade_no", mOutTradeNo == null ? "" : mOutTradeNo);
        // Posts the merchant id and out_trade_no to the pay host's trade query path. This runs on
        // the thread started in onActivityResult.
        String result = NetUtil.postFrom(PayConstant.getPayHost() + "pay/trade/query", params,
                GatewayPayUtils.buildHeaderParam());
        String state = "";
        if (!TextUtils.isEmpty(result)) {
            try {
                // Unparseable JSON is logged and leaves the state empty, so a non-empty but broken
                // reply counts as unpaid.
                state = new JSONObject(result).optString("trade_state");
            } catch (Exception e) {
                Log.e(TAG, "query " + e);
            }
        }
        // Outcomes are checked in order. PAID is a success. An empty reply is CODE_UNKNOWN,
        // because the trade state was never learned. An unpaid trade with coupon info shows the
        // hint once. Anything else is a cancel.
        if ("PAID".equals(state)) {
            report(GatewayPayConstant.CODE_SUCCESS, "");
        } else if (TextUtils.isEmpty(result)) {
            report(GatewayPayConstant.CODE_UNKNOWN, "query trade error");
        } else if (!TextUtils.isEmpty(mParams.mOrder.mCouponInfo) && !mCouponHintShown) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCouponTimeLeft();
                }
            });
        } else {
            report(GatewayPayConstant.CODE_CANCEL, "user cancel");
        }
    }

    /**
     * Leaving the pay page of an order that uses a coupon first shows how long the coupon lasts:
     * leaving for good releases the coupon and ends the pay as cancelled, continuing opens the pay
     * page again.
     */
    private void showCouponTimeLeft() {
        // This is set before the hint is shown, so another queryTrade does not show it again while
        // this one is pending.
        mCouponHintShown = true;
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_COUPON_TIMELEFT)
                .with("coupon_info", mParams.mOrder.mCouponInfo)
                .with("order_id", mOutTradeNo)
                .request(new KwaiRouter.RouterResponse() {
                    @Override
                    public void handleResponse(String data) {
                        // Any reply from the hint, whatever its data, releases the coupon held for
                        // this trade and then reports a cancel.
                        CouponManager.getInstance().releaseCoupon(mOutTradeNo);
                        report(GatewayPayConstant.CODE_CANCEL, "user cancel");
                    }
                });
        // The first check runs after 500 ms to give the hint time to reach the top frame. If the
        // hint is not on top by then, the watcher treats it as never shown.
        mHandler.postDelayed(mCouponHintWatcher, 500);
    }

    /**
     * This handler is bound to the main looper, so the watcher touches the activity and starts the
     * page on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** The hint closed without its "close" reply: the player chose to go on paying. */
    private final Runnable mCouponHintWatcher = new Runnable() {
        @Override
        public void run() {
            // Polling stops once an outcome has been reported, for example by the hint's own
            // reply, or once the activity is closing.
            if (mReported || isFinishing()) {
                return;
            }
            FrameViewContainer container = FrameViewContainer.getCurrent();
            FrameView top = container == null ? null : container.getTopFrame();
            // While CouponTimeLeftView is the top frame, the watcher records that the hint was
            // seen and checks again every 500 ms.
            if (top instanceof CouponTimeLeftView) {
                mCouponHintSeen = true;
                mHandler.postDelayed(this, 500);
                return;
            }
            // Once the hint is gone, the route's callback is removed before the watcher decides
            // the outcome.
            KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_COUPON_TIMELEFT).removeCallBack();
            if (!mCouponHintSeen) {
                // the hint could not be shown: the player left the pay page
                report(GatewayPayConstant.CODE_CANCEL, "user cancel");
                return;
            }
            // Both flags are reset so the next unpaid return can show the hint again. The page is
            // then reopened from the saved prepay values, and closing it runs queryTrade once
            // more.
            mCouponHintSeen = false;
            mCouponHintShown = false;
            Intent intent = new Intent(GatewayPayActivity.this, GatewayH5PayActivity.class);
            intent.putExtra(GatewayH5PayActivity.EXTRA_PAY_PAGE, mPayPage);
            intent.putExtra(GatewayH5PayActivity.EXTRA_REFERER, mReferer);
            startActivityForResult(intent, REQUEST_H5_PAY);
        }
    };

    @Override
    public void onBackPressed() {
        // A back press on this screen ends the payment as a cancel, and report finishes the
        // activity.
        report(GatewayPayConstant.CODE_CANCEL, "user cancel");
    }

    /**
     * Synchronized together with mReported, so calls from the background threads and from the UI
     * thread tell only one outcome. Only CODE_SUCCESS goes to notifyPaySuccess; every other code,
     * including CODE_CANCEL, goes to notifyPayFailure with its message.
     */
    private synchronized void report(final String code, final String msg) {
        if (mReported) {
            return;
        }
        mReported = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (GatewayPayConstant.CODE_SUCCESS.equals(code)) {
                    PayGlobalData.notifyPaySuccess(mProvider, mMerchantId);
                } else {
                    PayGlobalData.notifyPayFailure(code, msg, mProvider, mMerchantId);
                }
                finish();
            }
        });
    }
}
