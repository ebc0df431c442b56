/*
 * Bridges the pay plugin interfaces to KwaiSDK, and through PayListener turns the pay client's
 * callbacks into AllInServer calls. A successful client call and a failure with code "UNKNOWN"
 * both build a JSON object from the provider, the merchant id and the bound PayModel. They then
 * ask AllInServer to check the payment or the order under channel "ks" and refresh the float
 * view's coupon state. Any other failure goes to onPayFail with its code and message translated.
 */
package com.kwai.sdk;

import android.app.Activity;

import com.kwai.common.AllInServer;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.plugins.interfaces.ICash;
import com.kwai.common.plugins.interfaces.IPay;
import com.kwai.opensdk.allin.pay.IPayListener;
import com.kwai.opensdk.view.FloatView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Pay plugin that forwards pay calls to KwaiSDK and reports each outcome back through AllInServer.
 * It also serves the "cash" and "cash_list" methods it advertises, through KwaiSDK's cash pages.
 */
public class KwaiPay implements IPay, ICash {
  private static final String TAG = "KwaiPay";

  /**
   * Exact, case-sensitive match against sMethods; a null name matches nothing and returns false.
   */
  @Override public boolean isMethodSupport(String methodName) {
    for (String name : sMethods) {
      if (name.equals(methodName)) {
        return true;
      }
    }
    return false;
  }

  @Override public void pay(PayModel payModel) {
    Flog.d("PAY","快手SDK支付");
    KwaiSDK.pay(payModel);
  }

  /**
   * Returns null: this plugin supplies no extra data.
   */
  @Override public Map<String, String> getExtraData() {
    return null;
  }

  @Override public void cash(Activity activity, String accountGroupKey, int step) {
    KwaiSDK.cash(activity, accountGroupKey, step);
  }

  @Override public void showCashList(Activity activity, String accountGroupKey) {
    KwaiSDK.showCashList(activity, accountGroupKey);
  }

  public static String[] sMethods = new String[]{"pay", "cash", "cash_list"};

  public static class PayListener implements IPayListener {
    /**
     * Set by the caller before paying; when null the JSON carries only provider and merchant_id.
     */
    public PayModel model;

    @Override public void onCallPayClientSuccess(String provider, String merchantId) {
      Flog.d(TAG, " onCallPayClientSuccess " + provider + merchantId);
      JSONObject extraData = new JSONObject();
      try {
        extraData.put("provider", provider);
        extraData.put("merchant_id", merchantId);
        if (model != null) {
          // The provider is written into the model as its payment type before the fields are
          // copied, so "paymentType" is read after that update.
          model.setPaymentType(provider);
          extraData.put("orderId",model.getOrderId());
          extraData.put("price",model.getPrice());
          extraData.put("coinName",model.getCoinName());
          extraData.put("productDesc",model.getProductDesc());
          extraData.put("productId",model.getProductId());
          extraData.put("productName",model.getProductName());
          extraData.put("productDesc",model.getProductDesc());
          extraData.put("productNum",model.getProductNum());
          extraData.put("serverId",model.getServerId());
          extraData.put("paymentType",model.getPaymentType());
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      AllInServer.getInstance()
          .checkPayInfo("ks", extraData.toString(), new PayResultModel());
      FloatView.updateCouponState();
    }

    @Override public void onPayFailure(String errorCode, String errorMsg, String provider, String merchantId) {
      Flog.d(TAG, " onPayFailure " + errorCode + errorMsg + merchantId);
      // "UNKNOWN" is not reported as a failure; the order goes to checkOrderInfo with the
      // translated code and the model instead.
      if ("UNKNOWN".equals(errorCode)) {
        JSONObject extraData = new JSONObject();
        try {
          extraData.put("provider", provider);
          extraData.put("merchant_id", merchantId);
          if (model != null) {
            model.setPaymentType(provider);
            extraData.put("orderId",model.getOrderId());
            extraData.put("price",model.getPrice());
            extraData.put("coinName",model.getCoinName());
            extraData.put("productDesc",model.getProductDesc());
            extraData.put("productId",model.getProductId());
            extraData.put("productName",model.getProductName());
            extraData.put("productDesc",model.getProductDesc());
            extraData.put("productNum",model.getProductNum());
            extraData.put("serverId",model.getServerId());
            extraData.put("paymentType",model.getPaymentType());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        AllInServer.getInstance().checkOrderInfo("ks",
            ErrorCodeUtils.toAllInPayErrorCode(errorCode), extraData.toString(),model);
        FloatView.updateCouponState();
      } else {
        // Every other code goes straight to onPayFail, with code and message mapped by
        // ErrorCodeUtils.
        AllInServer.getInstance().onPayFail(ErrorCodeUtils
            .toAllInPayErrorCode(errorCode), ErrorCodeUtils.toAllInMsg(errorCode, errorMsg));
      }
    }
  }
}
