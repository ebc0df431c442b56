/*
 * Shows a coupon checkout screen: it reads the product name, the price and a JSON list of usable
 * coupons from its argument Bundle, preselects the first coupon, and shows the original price, the
 * discount and the amount to pay. The constructor only parses arguments. attachActivity must run
 * before anything is shown, since it stores the Activity that initView needs for inflation and
 * resource lookup, binds the views, and only then calls setData, which writes into them. Tapping
 * the coupon price opens the coupon list through KwaiRouter and redraws with the returned coupon;
 * the next button hands the choice back through the router as JSON.
 */
package com.kwai.opensdk.view.coupon;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kwai.common.AllInServer;
import com.google.gson.Gson;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.pay.model.CouponUsableResult;
import com.kwai.common.utils.GatewayPayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A view that shows the product, lets the user pick a coupon and shows the price to pay.
 */

public class CouponDeskView extends FrameView{
    private Activity mActivity;
    private View mRootView;
    private String mProductName = "";
    private int mProductPrice;
    /**
     * Kept as the raw JSON string so it can be forwarded unchanged to the coupon list view.
     */
    private String mProduceCoupon;
    private ArrayList<CouponUsableResult.CouponsBean> couponList;
    /**
     * Null means no coupon was available, and a bean with useCoupon false means none is applied;
     * setData and the next button branch on these states.
     */
    private CouponUsableResult.CouponsBean selectCoupon;
    private TextView productTV;private View couponHintTV;
    private TextView productPriceTV;
    private TextView couponNameTV;
    private TextView couponPriceTV;
    private TextView payPriceTV;

    /**
     * These keys serve both for reading the argument Bundle and as router parameters.
     */
    public static String KEY_PRODUCT_NAME = "product_name";
    public static String KEY_PRODUCT_PRICE = "product_price";

    public static String KEY_PRODUCT_COUPON = "product_coupon";

    public static String KEY_SELECT_COUPON_ID = "select_coupon";

    public CouponDeskView(Activity activity, Bundle args) {
        super(activity, args);
        // Without arguments the name stays empty, the price stays 0 and no coupon is selected, so
        // setData shows the none-available state.
        if (args != null){
            mProductName = args.getString(KEY_PRODUCT_NAME);
            mProductPrice = args.getInt(KEY_PRODUCT_PRICE);
            mProduceCoupon = args.getString(KEY_PRODUCT_COUPON);
            // Absent or empty coupon JSON leaves both couponList and selectCoupon null.
            if (!TextUtils.isEmpty(mProduceCoupon)){
                Gson gson = new Gson();
                couponList = gson.fromJson(mProduceCoupon, new TypeToken<List<CouponUsableResult.CouponsBean>>() {}.getType());
                // Gson yields null for JSON text such as the literal null, so an empty list is
                // substituted.
                if (couponList == null)
                    couponList = new ArrayList<>();
                if (couponList.size() > 0){
                    selectCoupon = couponList.get(0);
                }
            }
        }
    }

    private void initView(){
        // Inflated without a parent; getView hands this root to the hosting frame.
        mRootView = LayoutInflater.from(mActivity).inflate(ResourceManager.findLayoutByName(mActivity,"kwai_coupon_desk_layout"),null);

        ImageView close = mRootView.findViewById(ResourceManager.findIdByName(mActivity,"iv_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as a user cancel, reported with code 3003 before the view
                // finishes.
                AllInServer.getInstance().onPayFail(3003,"user cancel");
                finish();
            }
        });

        productTV = (TextView) mRootView.findViewById(ResourceManager.findIdByName(mActivity,"tv_product_name"));
        couponHintTV = mRootView.findViewById(ResourceManager.findIdByName(mActivity,"tv_coupon_hint"));
        productPriceTV = (TextView) mRootView.findViewById(ResourceManager.findIdByName(mActivity,"tv_product_price"));
        couponNameTV = (TextView) mRootView.findViewById(ResourceManager.findIdByName(mActivity,"tv_coupon_name"));
        couponPriceTV = (TextView) mRootView.findViewById(ResourceManager.findIdByName(mActivity,"tv_coupon_price"));
        couponPriceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no current selection an empty id is sent.
                final String couponId = selectCoupon != null ? selectCoupon.getId() : "";
                KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_COUPON_LIST).with(KEY_PRODUCT_COUPON,mProduceCoupon).with(KEY_SELECT_COUPON_ID,couponId).request(new KwaiRouter.RouterResponse() {
                    @Override
                    public void handleResponse(String response) {
                        // An empty response keeps the current selection and display unchanged.
                        if (TextUtils.isEmpty(response))
                            return;
                        Gson gson = new Gson();
                        // The returned coupon JSON replaces the selection, and setData recomputes
                        // every price label from it.
                        selectCoupon = gson.fromJson(response, CouponUsableResult.CouponsBean.class);
                        if (selectCoupon != null){
                            setData();
                        }
                    }
                });

            }
        });
        payPriceTV = (TextView) mRootView.findViewById(ResourceManager.findIdByName(mActivity,"tv_pay_price"));

        TextView next = mRootView.findViewById(ResourceManager.findIdByName(mActivity,"tv_next"));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing available, a bean marked as not used is sent, so the receiver gets
                // an object rather than JSON null.
                if (selectCoupon == null){
                    selectCoupon = new CouponUsableResult.CouponsBean();
                    selectCoupon.setUseCoupon(false);
                }
                Map<String,String> map = new HashMap<>();
                map.put("traceId","");
                SDKReport.report("allin_sdk_coupon_verification_next_step",map);
                // The choice goes back as JSON to the caller of VIEW_COUPON_DESK, and then the
                // view closes.
                KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_COUPON_DESK).callback(new Gson().toJson(selectCoupon));
                finish();
            }
        });
    }

    private void setData() {
        productTV.setText(mProductName);
        productPriceTV.setText("￥"+ GatewayPayUtils.getMoneyStrWithTwoDecimal(mProductPrice));
        int payPrice = mProductPrice;
        // Three display states: no coupon ("无可用", none available), coupon applied, or coupon
        // declined ("不使用", not used); only the applied state lowers payPrice and shows the hint.
        if (selectCoupon == null){
            couponPriceTV.setTextColor(Color.parseColor("#FF9C9C9C"));
            couponPriceTV.setText("无可用");
            couponPriceTV.setTypeface(Typeface.DEFAULT);
            couponHintTV.setVisibility(View.GONE);
        }else if (selectCoupon.isUseCoupon()){
            couponPriceTV.setTypeface(Typeface.DEFAULT_BOLD);
            couponPriceTV.setTextColor(Color.parseColor("#FFFF4906"));
            couponPriceTV.setText("-￥"+selectCoupon.getYuanValue());
            // The label shows getYuanValue, while the arithmetic uses getValue in the same integer
            // units as mProductPrice. Example: price 1000 with coupon value 1500 gives max(-500,
            // 0) = 0, so the amount to pay is never negative.
            payPrice = Math.max(mProductPrice - selectCoupon.getValue(),0);
            couponHintTV.setVisibility(View.VISIBLE);
        }else{
            couponPriceTV.setTextColor(Color.parseColor("#FF9C9C9C"));
            couponPriceTV.setText("不使用");
            couponPriceTV.setTypeface(Typeface.DEFAULT);
            couponHintTV.setVisibility(View.GONE);
        }
        String price = "￥"+GatewayPayUtils.getMoneyStrWithTwoDecimal(payPrice);
        SpannableString spannableString = new SpannableString(price);
        // Only the currency sign, found at index 0, is set to 16 density-independent pixels; the
        // digits keep the view's own text size.
        spannableString.setSpan(new AbsoluteSizeSpan(16,true),price.indexOf("￥"),price.indexOf("￥")+1,0);
        payPriceTV.setText(spannableString);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        mActivity = activity;
        // initView must come before setData, which writes into the views it binds.
        initView();
        setData();
        Map<String,String> map = new HashMap<>();
        map.put("traceId","");
        // The show event is reported on every attach.
        SDKReport.report("allin_sdk_coupon_verification_show",map);
    }

    @Override
    public View getView() {
        // Null until attachActivity has inflated the layout.
        return mRootView;
    }
}
