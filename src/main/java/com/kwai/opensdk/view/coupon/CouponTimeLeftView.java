/*
 * Shows a countdown to a coupon's expiry and asks the user to keep paying. The constructor parses
 * the coupon JSON and order id from the bundle and sends "close" through the router if parsing
 * gives null. attachActivity inflates the layout, shows the saved amount and starts a
 * once-per-second countdown posted on the root view. Cancel reports an event and sends "close";
 * confirm reports and only closes; the close icon just closes. finish removes any pending
 * countdown tick.
 */
package com.kwai.opensdk.view.coupon;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.pay.model.CouponUsableResult;
import com.kwai.common.utils.GatewayPayUtils;

import java.util.HashMap;

public class CouponTimeLeftView extends FrameView {

    private View mRootView;
    private Activity mActivity;
    private CouponUsableResult.CouponsBean couponsBean;
    private TextView hTV;
    private TextView mTV;
    private TextView sTV;

    private TextView hintTV;
    private Runnable runnable;
    private String orderId;

    /**
     * When the coupon JSON parses to null, the close callback is sent at once.
     */
    public CouponTimeLeftView(Activity activity, Bundle data) {
        super(activity, data);
        if (null != data) {
            String couponStr = data.getString("coupon_info");
            orderId = data.getString("order_id");

            if(!TextUtils.isEmpty(couponStr)){
                couponsBean = new Gson().fromJson(couponStr, CouponUsableResult.CouponsBean.class);
                if(null == couponsBean)
                    closeCallback();
            }
        }
    }


    /**
     * Pads to two digits: 5 becomes "05" and 12 stays "12".
     */
    private String appendStr(long value){
        String temp = String.valueOf(value);
        if(value < 10L)
            temp = "0" + temp;
        return temp;
    }

    /**
     * Sends "close" to the countdown route's callback, then closes. Confirm and the close icon
     * close without any callback.
     */
    private void closeCallback(){
        KwaiRouter.getInstance()
                .get(KwaiRouterCatalog.VIEW_COUPON_TIMELEFT)
                .callback("close");
        finish();
    }

    private void initView() {
        mRootView = LayoutInflater.from(mActivity).inflate(
                ResourceManager.findLayoutByName(mActivity, "kwai_coupon_timeleft_layout"), null);
        ImageView closeIV = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "iv_close"));
        // Closes the view without a router callback or a report.
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        hTV = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "tv_h"));
        mTV = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "tv_m"));
        sTV = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "tv_s"));
        hintTV = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "tv_hint"));

        TextView cancelTV = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "tv_cancel"));
        // Reports the cancel event, then sends "close" through the router.
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> data = new HashMap<>();
                data.put("traceId", "");
                SDKReport.report("allin_sdk_coupon_countdown_cancel", data);
                closeCallback();
            }
        });

        TextView confirmTV = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "tv_confirm"));

        // Reports the continue-to-pay event and closes without a callback.
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> data = new HashMap<>();
                data.put("traceId", "");
                SDKReport.report("allin_sdk_coupon_countdown_contine_to_pay", data);
                finish();

            }
        });
    }

    /**
     * 设置相关的文案
     */
    private void setData(){
        //本单用优惠券立省50元，确定要走么?
        String hint = "本单用优惠券立省"+  GatewayPayUtils.getMoneyStrWithTwoDecimal(couponsBean.getValue()) + "元，确定要走么";
        SpannableString spannableString = new SpannableString(hint);
        //设置颜色
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF4906")),8,hint.indexOf("，确定要走么") , Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        hintTV.setText(spannableString);
    }

    /**
     * 设置倒计时
     */
    private void setTimeLift(){
        // Remaining milliseconds until the coupon expires. While this is not negative, the same
        // Runnable is posted again after 1000ms so finish can cancel it; once it turns negative
        // the ticks stop and the value clamps to 00:00:00.
        long timelift =  couponsBean.getNoneffective_time() - System.currentTimeMillis();
        if(timelift >= 0){
            if(null == runnable)
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        setTimeLift();
                    }
                };

            getView().postDelayed(runnable, 1000);
        }

        timelift = Math.max(0, timelift);
        //时
        long h = timelift/(1000*60*60);
        long m = (timelift%(1000*60*60))/(1000*60);
        long s = ((timelift%(1000*60*60))% (1000*60))/1000;

        hTV.setText(appendStr(h));
        mTV.setText(appendStr(m));
        sTV.setText(appendStr(s));
    }

    /**
     * initView must run first, because setData and setTimeLift write to its views and post on
     * mRootView.
     */
    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        this.mActivity = activity;
        initView();
        setData();
        setTimeLift();
        HashMap<String, String> data = new HashMap<>();
        data.put("traceId", "");
        SDKReport.report("allin_sdk_coupon_countdown_show", data);
    }

    @Override
    public void finish() {
        // Removes the pending tick before closing so the countdown stops updating once the view is
        // closed.
        if(null != runnable)
            getView().removeCallbacks(runnable);

        super.finish();
    }


    @Override
    public View getView() {
        return mRootView;
    }
}
