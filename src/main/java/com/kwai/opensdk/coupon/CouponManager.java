/*
 * Shows coupon reminders after login and cancels coupons held by unpaid orders. showCouponHint is
 * the entry point: it does nothing when the coupon switch is off or the user or their channel list
 * is null. For a user bound to the ks channel it fetches a coupon summary, and on result 1
 * showCouponSummary updates the floating view and shows the reminder dialog at most once per game
 * per day. Other users get their floating coupon state cleared and may be told to bind.
 * Once-per-day exposure is kept in one SharedPreferences file holding a date plus a boolean per
 * gameId, and the whole file is wiped when the stored date is no longer today.
 */
package com.kwai.opensdk.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.web.bridge.CheckCouponEnableBridge;
import com.kwai.common.pay.model.CouponCancelResult;
import com.kwai.common.pay.model.CouponSummaryResult;
import com.kwai.common.pay.request.CouponOrderCancel;
import com.kwai.common.pay.request.CouponSummary;
import com.kwai.common.user.User;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.GatewayPayUtils;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.view.FloatView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CouponManager {
    private static final String TAG = "CouponManager";
    private String KS_COUPON_SP = "ks_coupon_sp";
    /**
     * Stored in the same file as the per-game flags, so clearing the file resets the date and
     * every flag together.
     */
    private final String KEY_SP_DATE = "save_date";

    public CouponManager() {
    }

    /**
     * INSTANCE is created when the holder class is first initialized, which happens on the first
     * call here, and class initialization runs only once.
     */
    public static CouponManager getInstance() {
        return CouponManagerHolder.INSTANCE;
    }

    /**
     * Returns null before GlobalData has a context; callers then treat the hint as not yet shown
     * and skip recording it.
     */
    private SharedPreferences getSP(String tag) {
        Context context = GlobalData.getContext();
        if (context != null) {
            return context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Uses the device's default time zone, so the day rolls over at local midnight; a new
     * formatter is built each call.
     */
    private String getTodayStr() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String todayStr = sdf.format(new Date());

        return todayStr;
    }

    /**
     * Zeroes the count in both FloatView and the web bridge so neither keeps showing a stale
     * coupon count.
     */
    private void resetFloatState() {
        FloatView.setShowCouponInfo(false);
        FloatView.setCouponCount(0);
        FloatView.setFloatViewRedIconStatus(false);
        CheckCouponEnableBridge.couponCount = 0;
    }

    /**
     * Example: count 3 with no exposure today turns on the red dot, sets the count to 3, shows the
     * info bubble and then the dialog; count 0 turns all of these off and shows nothing.
     */
    private void showCouponSummary(final Activity activity, final User user, CouponSummaryResult result) {
        FloatView.setFloatViewRedIconStatus(result.getCount() > 0);
        FloatView.setCouponCount(result.getCount());
        FloatView.setShowCouponInfo(result.getCount() > 0 && !getInstance().getUserCouponExposeState(user.gameId));

        CheckCouponEnableBridge.couponCount = result.getCount();

        // Reported before the exposure check, so it is sent on every successful summary, even when
        // the dialog is skipped.
        FloatView.reportFloatShow();

        if (getInstance().getUserCouponExposeState(user.gameId)) {
            Flog.d(TAG, "coupon has exposed...");
            return;
        }
        if (result.getCount() > 0) {
            // The message states the coupon count and their total value, formatted to two decimals
            // by GatewayPayUtils.
            final String msg = String.format("您有%d张优惠券待使用，价值%s元，充值时可以直接抵扣～", result.getCount(),
              GatewayPayUtils.getMoneyStrWithTwoDecimal(result.getAmount()));
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    Activity exposeActivity = activity;
                    //activity为空时取当前前台Activity
                    if (exposeActivity == null) {
                        exposeActivity = AppForegroundStatusTracker.getInstance().getCurrentForegroundActivity();
                    }

                    // Exposure is recorded only when a live activity actually gets the dialog, so
                    // a hint that could not be shown is tried again on the next call.
                    if (exposeActivity != null && !exposeActivity.isFinishing()) {
                        getInstance().recordCouponHintExpose(user.gameId);

                        HashMap<String, String> params = new HashMap<>();
                        params.put("traceId", "");
                        SDKReport.report("allin_sdk_coupon_reminder_show", params);

                        TipDialog.showSimpleTipWithoutIcon(exposeActivity, "优惠券提醒", msg, "确定",
                          new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  HashMap<String, String> params1 = new HashMap<>();
                                  params1.put("traceId", "");
                                  SDKReport.report("allin_sdk_coupon_reminder_click", params1);
                              }
                          });
                    }
                }
            });
        }
    }

    /**
     * Reading can clear data: if the stored date is not today, all games' flags are wiped with a
     * synchronous commit before the lookup, so this returns false for every game on a new day.
     */
    public boolean getUserCouponExposeState(String gameId) {
        SharedPreferences sp = getSP(KS_COUPON_SP);
        if (sp != null) {
            String date = sp.getString(KEY_SP_DATE, "");
            if (!getTodayStr().equals(date)) {
                sp.edit().clear().commit();
            }
            return sp.getBoolean(gameId, false);
        }

        return false;
    }

    /**
     * Writes today's date together with the flag, so the next day's read sees a stale date and
     * resets everything.
     */
    public void recordCouponHintExpose(String gameId) {
        SharedPreferences sp = getSP(KS_COUPON_SP);
        if (sp != null) {
            sp.edit().putString(KEY_SP_DATE, getTodayStr()).putBoolean(gameId, true).commit();
        }
    }

    /**
     * A null or empty orderId is logged and ignored without a request; the outcome of the cancel
     * request is only logged.
     */
    public void releaseCoupon(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            Flog.d(TAG, "releaseCoupon: " + orderId);
            return;
        }

        // Always cancels under the current parasitic app id, unlike showCouponHint, which falls
        // back to the original app id.
        KwaiHttp.ins().create(CouponOrderCancel.class).
          cancelCouponOrder(MultiGame.getInstance().getCurrentParasiticAppId(), orderId).subscribe(
          new KwaiHttp.KwaiHttpSubscriber<CouponCancelResult>() {
              @Override
              public void onFailure(Exception e) {
                  Flog.d("CouponOrderCancel", "failure: " + e.getMessage());
              }

              @Override
              public void onResponse(CouponCancelResult couponCancelResult) {
                  if (couponCancelResult != null) {
                      Flog.d("CouponOrderCancel", couponCancelResult.getCode() + couponCancelResult.getMsg());
                  }
              }
          });
    }

    public void showCouponHint(final User user, boolean showBindTipDialog, final Activity curActivity) {
        if (!ConfigTask.isCouponEnable()) {
            Flog.d(TAG, "coupon switch is false......");
            return;
        }

        if (user == null) {
            return;
        }

        List<String> bindChannels = user.getBind_channel();
        if (bindChannels == null) {
            return;
        }
        // Coupons are only offered to users bound to the ks channel; every other user takes the
        // reset branch.
        if (bindChannels.contains("ks")) {
            String originAppId = DataUtil.getAppId();
            // Inside a parasitic game the summary is fetched for that game's app id, so coupons
            // match the app that will take the payment.
            String needPayAppId = MultiGame.getInstance().isInParasiticGame() ? MultiGame.getInstance().getCurrentParasiticAppId() : originAppId;

            KwaiHttp.ins().create(CouponSummary.class).couponSummary(needPayAppId).subscribe(
              new KwaiHttp.KwaiHttpSubscriber<CouponSummaryResult>() {
                  @Override
                  public void onFailure(Exception e) {
                      e.printStackTrace();
                  }

                  @Override
                  public void onResponse(CouponSummaryResult result) {
                      // Any result other than 1 is ignored and leaves the floating view as it was.
                      if (result.getResult() == 1) {
                          showCouponSummary(curActivity, user, result);
                      }
                  }
              });
        } else {
            resetFloatState();
            // Unlike the reminder dialog, this prompt does not fall back to the foreground
            // activity, so it needs a live curActivity.
            if (showBindTipDialog && curActivity != null && !curActivity.isFinishing()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("traceId", "");
                SDKReport.report("allin_sdk_coupon_bind_kwai_show", params);

                TipDialog.showSimpleTipWithoutIcon(curActivity, "提示", "您需要在【悬浮球】>【用户中心】>【账号管理】绑定快手账号，才能领取优惠券", "确定", null);
            }
        }
    }

    /**
     * Holds the lazily created single instance returned by getInstance.
     */
    private static class CouponManagerHolder {
        private static CouponManager INSTANCE = new CouponManager();
    }
}
