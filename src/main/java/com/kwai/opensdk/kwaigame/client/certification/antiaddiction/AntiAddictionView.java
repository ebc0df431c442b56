/*
 * Shows the anti-addiction tip dialog and rebuilds it in any newly created Activity until it is
 * dismissed. The constructor saves its Bundle in the static sLastParams, reads flags from it
 * through processIntent, inflates a layout and wires buttons in initView, then registers the
 * static sListener. That listener's onCreate builds a fresh dialog from sLastParams and adds it to
 * the new Activity's container. finish reports the status, unregisters the listener, clears
 * sLastParams and notifies the router, so no later Activity gets a copy.
 */
package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleListener;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.opensdk.kwaigame.client.certification.AntiAddictionSystem;
import com.kwai.opensdk.kwaigame.client.certification.OnBindListener;

import java.util.HashMap;
import java.util.Map;

public class AntiAddictionView extends AntiAddictionFrameView {
    private TextView mTitleTv, mContentTv, mOkBtn, mCancelBtn;
    private ImageView mCloseBtn;

    private View mView;
    /**
     * Message body text, read from "extra_tip_info"; it can be null when the Bundle lacks that
     * key.
     */
    private String mTipInfo;
    //判断是否显示关闭按钮
    private boolean mCanCloseTip;

    /**
     * processIntent defaults this to true, so unless the caller passes false, the acknowledge
     * button fires onForceLogout when a gaming-status callback is set.
     */
    private boolean mNeedForceLogout;
    /**
     * Chooses between the "countdown" and "1_hour" analytics event names for shows and clicks.
     */
    private boolean mIsRemind;

    //是否匿名登录
    private boolean mAnonymous;
    /**
     * Sent as the "type" value of the statistics event in finish; processIntent defaults it to 1.
     */
    private int mStatus;

    public AntiAddictionView(Activity activity, Bundle params) {
        super(activity, params);
        // Saved before anything else so that sListener can rebuild this same dialog in a later
        // Activity.
        sLastParams = params;
        processIntent(params);
        // Anonymous users get a layout with two buttons and a divider; other users get the simple
        // layout with one acknowledge button.
        if (mAnonymous) {
            mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "activity_kwai_tip"), null);
        } else {
            mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "activity_kwai_simple_tip"), null);
        }

        initView();
        //注册生命周期监听，新Activity创建时重新显示弹窗
        KwaiGameSDK.addActivityLifeCycleListener(sListener);
    }

    @Override
    public void finish() {
        // The event is reported before the static state is cleared, and the router's "finish"
        // callback runs last.
        super.finish();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("type", String.valueOf(mStatus));
        CommonConfigManager.onStatisticsEvent("allin_sdk_antiaddict", paramMap);
        //移除生命周期监听
        KwaiGameSDK.removeActivityLifeCycleListener(sListener);
        // With this cleared, sListener.onCreate fails its sLastParams check and stops recreating
        // the dialog.
        sLastParams = null;
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_ANTI).callback("finish");
    }

    @Override
    public View getView() {
        return mView;
    }

    /**
     * Looks up the views again and rebinds every listener on each call, so onNewIntent can reuse
     * it on the already inflated mView.
     */
    public void initView() {
        mTitleTv = (TextView)ResourceManager.findViewByName(getActivity(), mView, "tv_dialog_title");
        mContentTv = (TextView)ResourceManager.findViewByName(getActivity(), mView, "tv_dialog_message");
        mOkBtn = (TextView)ResourceManager.findViewByName(getActivity(), mView, "tv_dialog_ok");
        mCancelBtn = (TextView)ResourceManager.findViewByName(getActivity(), mView, "tv_dialog_cancel");
        mCloseBtn = (ImageView)ResourceManager.findViewByName(getActivity(), mView, "close_btn");

        mTitleTv.setText(ResourceManager.getString(getActivity(), "kwai_tip_addiction_title"));
        mContentTv.setText(mTipInfo);
        // The close button shows only when "extra_can_close" was true; it dismisses without
        // calling onForceLogout.
        if (mCanCloseTip) {
            mCloseBtn.setVisibility(View.VISIBLE);
        } else {
            mCloseBtn.setVisibility(View.GONE);
        }

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Acknowledge action shared by both layouts: it may force a logout, logs a click event
        // chosen by mIsRemind, then closes the dialog.
        View.OnClickListener signOutListener = new View.OnClickListener() {
            @Override
                    public void onClick(View v) {
                        if (mNeedForceLogout && AntiAddictionSystem.getInstance().getGamingStatusCallBack() != null) {
                            AntiAddictionSystem.getInstance().getGamingStatusCallBack().onForceLogout();
                        }
                        if (mIsRemind) {
                            Statics.logLoginShowOrClick("allin_sdk_guest_login_countdown_popup_ok_click", new HashMap<String, String>());
                        } else {
                            Statics.logLoginShowOrClick("allin_sdk_guest_login_1_hour_popup_ok_click", new HashMap<String, String>());
                        }
                        finish();
                    }
                };

        if (mAnonymous) {
            mCancelBtn.setText(ResourceManager.getString(getActivity(), "kwai_tip_normal_i_know"));
            mCancelBtn.setOnClickListener(signOutListener);
            mOkBtn.setText(ResourceManager.getString(getActivity(), "kwai_tip_addiction_bind_account"));
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AntiAddictionSystem.getInstance().getBindAccountListener() != null) {
                        // The dialog is hidden while the bind flow runs and shown again on success
                        // or failure; it stays open in both cases.
                        getView().setVisibility(View.GONE);
                        AntiAddictionSystem.getInstance().getBindAccountListener().gotoBind(true, new OnBindListener() {
                            @Override
                            public void onBindFailure() {
                                getView().setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onBindSuccess() {
                                getView().setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    // The bind click is logged even when no bind-account listener is set and
                    // nothing else happens.
                    if (mIsRemind) {
                        Statics.logLoginShowOrClick("allin_sdk_guest_login_countdown_popup_bind_click", new HashMap<String, String>());
                    } else {
                        Statics.logLoginShowOrClick("allin_sdk_guest_login_1_hour_popup_bind_click", new HashMap<String, String>());
                    }
                }
            });
            mOkBtn.setVisibility(View.VISIBLE);
            View view = ResourceManager.findViewByName(getActivity(), mView, "divide_center");
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            mOkBtn.setText(ResourceManager.getString(getActivity(), "kwai_tip_normal_i_know"));
            mOkBtn.setOnClickListener(signOutListener);
            // This null check lets the simple layout work even if it has no cancel view; the
            // divider is hidden together with the cancel button.
            if (mCancelBtn != null) {
                mCancelBtn.setVisibility(View.GONE);
                View view = ResourceManager.findViewByName(getActivity(), mView, "divide_center");
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
        // The show event is logged only for anonymous users, and again on each initView call,
        // including those from onNewIntent.
        if (mAnonymous) {
            if (mIsRemind) {
                Statics.logLoginShowOrClick("allin_sdk_guest_login_countdown_popup_show", new HashMap<String, String>());
            } else {
                Statics.logLoginShowOrClick("allin_sdk_guest_login_1_hour_popup_show", new HashMap<String, String>());
            }
        }
    }

    @Override
    public void onNewIntent(Bundle params) {
        super.onNewIntent(params);
        processIntent(params);
        initView();
    }

    @Override
    public void processIntent(Bundle params) {
        super.processIntent(params);
        // With a null Bundle every field keeps its earlier value; with a non-null one, missing
        // keys reset to the defaults given here.
        if (params != null) {
            mTipInfo = params.getString("extra_tip_info");
            mCanCloseTip = params.getBoolean("extra_can_close", false);
            mStatus = params.getInt("extra_status", 1);
            mAnonymous = params.getBoolean("extra_anonymous", false);
            mNeedForceLogout = params.getBoolean("extra_need_force_logout", true);
            mIsRemind = params.getBoolean("extra_is_remind", false);
        }
    }

    /**
     * Bundle of the dialog on screen, shared with the static listener; it is null when no dialog
     * is pending.
     */
    private static Bundle sLastParams;

    private static ActivityLifeCycleListener sListener = new ActivityLifeCycleListener() {

        @Override
        public void onCreate(Activity activity) {
            // A dialog is rebuilt only when the new Activity has no container yet, some
            // anti-addiction view is recorded, and a dialog has not been finished since the last
            // one was built.
            AntiAddictionFrameViewContainer current = AntiAddictionFrameViewContainer.getCurrent(activity);
            if (current == null && AntiAddictionFrameViewContainer.hasAntiAddictionView() && sLastParams != null) {
                AntiAddictionView view = new AntiAddictionView(activity, sLastParams);
                // The container is looked up again after the view is built, and a new one is
                // created only if it is still missing.
                current = AntiAddictionFrameViewContainer.getCurrent(activity);
                if (current == null) {
                    current = AntiAddictionFrameViewContainer.newInstance(activity);
                }
                current.addFrame(view);
            }
        }

        @Override
        public void onStart(Activity activity) {

        }

        @Override
        public void onRestart(Activity activity) {

        }

        @Override
        public void onPause(Activity activity) {

        }

        @Override
        public void onResume(Activity activity) {

        }

        @Override
        public void onStop(Activity activity) {

        }

        @Override
        public void onDestroy(Activity activity) {

        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        }

        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        }
    };
}
