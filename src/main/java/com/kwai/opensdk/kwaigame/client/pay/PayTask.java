/*
 * Checks the login, the order and the caller's activity, in that order. If all pass, it stores the
 * order in PayGlobalData and starts GatewayPayActivity with the merchant id and provider as
 * extras. Each failed check notifies the pay listeners with its own GatewayPayConstant code and
 * returns without starting anything.
 */
package com.kwai.opensdk.kwaigame.client.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.pay.model.PayParams;
import com.kwai.opensdk.kwaigame.client.pay.activity.GatewayPayActivity;
import com.kwai.opensdk.kwaigame.client.pay.params.GatewayPayConstant;

/**
 * Starts the gateway pay screen for one server order. The outcome reaches the registered pay
 * listeners (PayGlobalData): not logged in and a broken order fail at once.
 */
public class PayTask {

    private static final String TAG = "PayTask";

    private final PayParams mParams;

    public PayTask(PayParams params) {
        mParams = params;
    }

    public void pay(boolean isLogin, Activity activity) {
        // The provider and merchant id default to empty strings, so every failure report can carry
        // them even when the params or the order are null.
        String provider = mParams == null || mParams.mProvider == null ? "" : mParams.mProvider;
        String merchantId = mParams == null || mParams.mOrder == null ? "" : mParams.mOrder.mMerchantId;
        if (!isLogin) {
            PayGlobalData.notifyPayFailure(GatewayPayConstant.CODE_UN_LOGIN, "not login", provider, merchantId);
            return;
        }
        // The order needs a merchant id and biz content. Because the checks run in order, a
        // logged-out call reports CODE_UN_LOGIN even when the order is also broken.
        if (mParams == null || mParams.mOrder == null || TextUtils.isEmpty(merchantId)
                || TextUtils.isEmpty(mParams.mOrder.mBizContent)) {
            PayGlobalData.notifyPayFailure(GatewayPayConstant.CODE_FAILURE, "order params error", provider, merchantId);
            return;
        }
        if (activity == null || activity.isFinishing()) {
            PayGlobalData.notifyPayFailure(GatewayPayConstant.CODE_ERROR_FINISH, "activity is finishing", provider, merchantId);
            return;
        }
        Flog.d(TAG, "start gateway pay " + merchantId);
        // This is set before startActivity because GatewayPayActivity reads the pending order in
        // its onCreate.
        PayGlobalData.setPendingParams(mParams);
        Intent intent = new Intent(activity, GatewayPayActivity.class);
        intent.putExtra(GatewayPayConstant.KEY_MERCHANT_ID, merchantId);
        intent.putExtra(GatewayPayConstant.KEY_PROVIDER, provider);
        activity.startActivity(intent);
    }
}
