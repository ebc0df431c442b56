/*
 * Answers the page at once, with no request. It builds the JSON from the config flag and the
 * shared static count, then evaluates it at the callback named in the URL.
 */
package com.kwai.common.internal.web.bridge;

import android.net.Uri;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * "checkCouponEnable": tells the page whether coupons are on and how many the user holds
 * ({"enable": bool, "count": n}); couponCount is kept by CouponManager.
 */
public class CheckCouponEnableBridge extends BaseJSBridge {
    public static final String COMMAND = "checkCouponEnable";
    /**
     * Static and shared by every bridge instance. It stays 0 until something assigns it, so before
     * that "enable" is always false.
     */
    public static int couponCount;

    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }

    @Override
    public void executeIFrameJS(BaseWebView baseWebView, String url) {
        JSONObject data = new JSONObject();
        try {
            // Both conditions must hold. Coupons enabled with couponCount 0 gives enable false and
            // count 0. Coupons disabled with couponCount 3 gives enable false and count 3, because
            // the count is sent regardless.
            data.put("enable", ConfigTask.isCouponEnable() && couponCount > 0);
            data.put("count", couponCount);
        } catch (JSONException ignored) {
        }
        evaluateJavascript(new WeakReference<>(baseWebView.getWebView()),
                Uri.parse(url).getQueryParameter("callback"), data, null);
    }
}
