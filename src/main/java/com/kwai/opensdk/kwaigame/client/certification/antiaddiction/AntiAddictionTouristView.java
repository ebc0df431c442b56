/*
 * Shows a real-name verification dialog to guest players under the anti-addiction limit. The
 * dialog has a title chosen from the remaining game time, a tip message, name and ID card fields,
 * and an optional close button. The constructor reads options from the params bundle, inflates the
 * layout, wires the views and registers a lifecycle listener that recreates the dialog in any
 * newly created activity while an overlay is still registered. Submitting checks the input
 * locally, calls CertificationManager.verifyCertificate on a background thread and handles the
 * JSON reply on the UI thread. On success it notifies the certification callbacks and closes;
 * otherwise it shows an error toast.
 */
package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleListener;
import com.kwai.common.KwaiGameSDK;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.internal.view.LoadingView;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.kwaigame.client.certification.AntiAddictionSystem;
import com.kwai.opensdk.kwaigame.client.certification.CertificationGlobalData;
import com.kwai.opensdk.kwaigame.client.certification.CertificationManager;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 游客验证页面
 */
public class AntiAddictionTouristView extends AntiAddictionFrameView {

    /**
     * Codes returned by verifyInput; only INPUT_VALID lets the submit handler send a request.
     */
    private static final int ERROR_INPUT_ID = 1;
    private static final int ERROR_INPUT_ID_OR_NAME = 3;
    private static final int ERROR_INPUT_NAME = 4;
    private static final int INPUT_VALID = 0;

    private EditText mNameET;
    private EditText mIdCardET;
    private TextView mSubmitTV;
    private View mView;
    /**
     * Registered in the constructor and removed in finish; of all the callbacks, only onCreate
     * does any work.
     */
    private ActivityLifeCycleListener sListener = new ActivityLifeCycleListener() {
        @Override
        public void onCreate(Activity activity) {
            // Runs when another activity is created while some overlay exists but this activity
            // has none. The dialog then follows the user to the new screen, rebuilt from the
            // params saved in sLastParams.
            if (AntiAddictionFrameViewContainer.getCurrent(activity) == null && AntiAddictionFrameViewContainer.hasAntiAddictionView()) {
                // 有防沉迷页面，补充完善一下当前的界面
                if (sLastParams != null) {
                    // The new view registers its own lifecycle listener in its constructor, so
                    // each rebuilt dialog can follow the user further.
                    AntiAddictionTouristView view =
                            new AntiAddictionTouristView(activity, sLastParams);
                    // This is normally null because of the outer check, and newInstance then
                    // creates and attaches an overlay for the new activity.
                    AntiAddictionFrameViewContainer container =
                            AntiAddictionFrameViewContainer.getCurrent(activity);
                    if (container == null) {
                        container = AntiAddictionFrameViewContainer.newInstance(
                                activity);
                    }
                    container.addFrame(view);
                }
            }
        }

        @Override
        public void onStart(Activity activity) {
        }

        @Override
        public void onResume(Activity activity) {
        }

        @Override
        public void onPause(Activity activity) {
        }

        @Override
        public void onStop(Activity activity) {
        }

        @Override
        public void onDestroy(Activity activity) {
        }

        @Override
        public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        }

        @Override
        public void onRestart(Activity activity) {
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode,
                                     Intent data) {
        }

        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode,
                                               String[] permissions, int[] grantResults) {
        }
    };
    private LoadingView mLoadingView;
    private static final String TAG = "AntiAddictionTouristView";

    private String mTipInfo = "";
    private boolean mCanCloseTip;
    private int mStatus;
    private boolean mAnonymous;
    private boolean mIsRemind;

    private int mGameTimeLeft;
    private boolean mNeedForceLogout;
    /**
     * The params this view was built from, which the listener uses to rebuild the dialog; set to
     * null in finish, which stops any further rebuilding.
     */
    private Bundle sLastParams;

    public AntiAddictionTouristView(Activity activity, Bundle params) {
        super(activity, params);
        sLastParams = params;
        // Must run before initView, which reads the mGameTimeLeft, mCanCloseTip and mTipInfo
        // values set here.
        processIntent(params);
        LayoutInflater inflater = LayoutInflater.from(activity);
        mView = inflater.inflate(
                ResourceManager.findLayoutByName(activity, "kwai_antiaddiction_tourist_view"),
                null);
        initView();
        KwaiGameSDK.addActivityLifeCycleListener(sListener);
    }

    private void checkSubmitEnable() {
        String name = mNameET.getText().toString();
        String id = mIdCardET.getText().toString();
        // Submit is enabled only while both fields hold text, and this runs on every edit of
        // either field.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
            mSubmitTV.setEnabled(true);
        } else {
            mSubmitTV.setEnabled(false);
        }
    }

    private void dismissLoadingView() {
        // Posted to the UI thread because the background submit task calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.removeSelf();
                    mLoadingView = null;
                }
            }
        });
    }

    /**
     * 将错误码-1000转化为绑定失败的提示文案，其余错误码使用传入的文案
     */
    private String getErrorMsgByCode(int errorCode, String msg) {
        // -1000 is the code used for an empty or unparsable reply. For example,
        // getErrorMsgByCode(-1000, "") returns the bind-fail string, while getErrorMsgByCode(5, m)
        // returns m unchanged.
        if (errorCode == -1000) {
            return ResourceManager.getString(getActivity(), "kwai_certification_bind_fail");
        }
        return msg;
    }

    private void initView() {
        View closeView = mView.findViewById(ResourceManager.findIdByName(getActivity(), "rl_close"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every anti-addiction container is closed before deciding whether to log the
                // player out.
                finish();

                // 在非冷却阶段的休息时间，若用户关闭了提示，则杀死用户登陆
                if (mGameTimeLeft > 0) {
                    // With time left the player keeps playing. With 0 or a negative value, the
                    // game's status callback is told to log out and the login screen is shown.
                    return;
                } else {
                    if (AntiAddictionSystem.getInstance().getGamingStatusCallBack() != null) {
                        AntiAddictionSystem.getInstance().getGamingStatusCallBack().onForceLogout();
                    }
                    showLoginView();
                }
            }
        });
        TextView titleTV =
                (TextView) mView.findViewById(ResourceManager.findIdByName(getActivity(),
                        "tv_title"));

        // The title depends on the time left. For example, 30 is formatted into the time-left
        // title, 0 selects the no-time-left title and a negative value selects the general
        // anti-addiction title.
        if (mGameTimeLeft > 0) {
            titleTV.setText(String.format(
                    ResourceManager.getString(getActivity(), "kwai_tourists_antiaddiction_title"),
                    mGameTimeLeft));
        } else if (mGameTimeLeft == 0) {
            titleTV.setText(ResourceManager.getString(getActivity(), "kwai_tourists_no_rest_game_time"));
        } else {
            titleTV.setText(ResourceManager.getString(getActivity(), "kwai_tip_addiction_title"));
        }
        TextView msgTV =
                (TextView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "tv_msg"
                ));
        mNameET = (EditText) mView.findViewById(ResourceManager.findIdByName(getActivity(),
                "et_name"));
        mIdCardET = (EditText) mView.findViewById(ResourceManager.findIdByName(getActivity(),
                "et_idcard"));
        mSubmitTV =
                (TextView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "tv_submit"));
        mSubmitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nested checks give each error code its own toast; only INPUT_VALID reaches
                // the network request.
                int errorType = verifyInput();
                if (errorType != ERROR_INPUT_ID) {
                    if (errorType != ERROR_INPUT_ID_OR_NAME) {
                        if (errorType != ERROR_INPUT_NAME) {
                            HashMap<String, String> extra = new HashMap<String, String>();
                            Statics.logLoginShowOrClick("allin_sdk_realname_submit_click", extra);
                            showLoadingView();
                            // The blocking verification request runs on AsyncTask's background
                            // executor, and the loading view is dismissed on both branches.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // With no game token nothing is sent, and the loading view
                                    // shown above is dismissed.
                                    if (KwaiAPIFactory.getGameToken() != null) {
                                        final String result = CertificationManager.verifyCertificate(getActivity(), KwaiAPIFactory.getAppId(), KwaiAPIFactory.getGameToken().getGameId(), KwaiAPIFactory.getGameToken().getGameToken(), mNameET.getText().toString().trim(), mIdCardET.getText().toString().trim());
                                        // Both the dismissal and the result handling are posted to
                                        // the UI thread in that order, so the loading view goes
                                        // away before any toast appears.
                                        dismissLoadingView();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onCertificationResult(result);
                                            }
                                        });
                                    } else {
                                        dismissLoadingView();
                                    }
                                }
                            });
                        } else {
                            ToastManager.showToastInterval(getActivity(), ResourceManager.getString(getActivity(), "kwai_error_input_name"));
                        }
                    } else {
                        ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_tip_certification_input_is_empty"));
                    }
                } else {
                    ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_error_input_id"));
                }
            }
        });

        // The close button is shown only when the params allow closing the dialog.
        closeView.setVisibility(mCanCloseTip ? View.VISIBLE : View.GONE);

        // The tip text and the real-name hint get different foreground colors and are joined into
        // one message in the same TextView.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mTipInfo);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0,
                mTipInfo.length(), 0x21);

        String realNameHint =
                ResourceManager.getString(getActivity(), "kwai_tourists_real_name_hint");
        SpannableString wap = new SpannableString(realNameHint);
        wap.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), 0, realNameHint.length(),
                0x21);

        spannableStringBuilder.append(wap);
        msgTV.setText(spannableStringBuilder);

        // Both watchers re-evaluate the submit button on every change to their field.
        mNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkSubmitEnable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mIdCardET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkSubmitEnable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private boolean isChinese(char c) {
        // Only the three CJK ideograph blocks listed are accepted. Latin letters, digits, spaces
        // and middle dots fall outside them, so a name such as "Li" or one containing a space is
        // rejected.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
            return true;
        }
        return false;
    }

    private void onCertificationResult(String result) {
        // An empty reply is counted as a failure, reported under its event name and shown with the
        // bind-fail text.
        if (TextUtils.isEmpty(result)) {
            HashMap<String, String> map = new HashMap<String, String>();
            String name = "allin_sdk_realname_submit_result";
            map.put("result", name);
            Statics.logLoginShowOrClick(name, map);
            ToastManager.showToast(getActivity(),
                    getErrorMsgByCode(-1000, ""));
            return;
        }
        try {
            int errorCode = -1000;
            JSONObject object = new JSONObject(result);
            // optInt returns 0 when "result" is absent, so only an explicit 1 counts as success.
            errorCode = object.optInt("result");
            if (1 == errorCode) {
                HashMap<String, String> map = new HashMap<String, String>();
                String name = "allin_sdk_realname_submit_result";
                map.put("result", "" + errorCode);
                Statics.logLoginShowOrClick(name, map);
                userCertificationSuccess();
                // On success every container is closed, and the stored certification state is then
                // refreshed in the background if a game token exists.
                finish();
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (KwaiAPIFactory.getGameToken() != null) {
                            CertificationManager.queryUserCertification(
                                    CertificationGlobalData.getContext(),
                                    KwaiAPIFactory.getAppId(), KwaiAPIFactory.getGameToken().getGameId(), KwaiAPIFactory.getGameToken().getGameToken());
                        }
                    }
                });
            } else {
                String errorMsg = "";
                try {
                    // Re-read with -1000 as the default, so a reply without "result" is treated as
                    // -1000 and logged as 101. For example, {"error_msg":"x"} with an 18-character
                    // ID gives errorCode -1000 and the bind-fail toast.
                    errorCode = object.optInt("result", -1000);
                    errorMsg = object.optString("error_msg");
                } catch (Exception e) {
                    Log.e(TAG, " json parse error");
                }
                {
                    HashMap<String, String> map = new HashMap<String, String>();
                    String name = "allin_sdk_realname_submit_result";
                    if (errorCode == -1000) {
                        map.put("result", "101");
                    } else {
                        map.put("result", "" + errorCode);
                    }
                    // 这里根据长度判断是否是ID
                    String id = mIdCardET.getText().toString();
                    // Lengths 15 and 18 count as plausible ID numbers, so the server's error is
                    // shown. Any other length is logged as 102 and reported as a bad ID instead.
                    if (id.length() == 15 || id.length() == 18) {

                        // A code other than -1000, for example 5, shows the generic verify-failed
                        // text and is logged as "5".
                        ToastManager.showToast(getActivity(), getErrorMsgByCode(errorCode,
                                ResourceManager.getString(getActivity(), "kwai_error_verify_failed")));
                    } else {
                        map.put("result", "102");
                        ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_error_input_id"));
                    }
                    map.put("errorMsg", errorMsg);
                    Statics.logLoginShowOrClick(name, map);
                }
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is logged as 101 and shown with the bind-fail text.
            e.printStackTrace();
            HashMap<String, String> map = new HashMap<String, String>();
            String name = "allin_sdk_realname_submit_result";
            map.put("result", "101");
            map.put("errorMsg", getErrorMsgByCode(-1000, ""));
            Statics.logLoginShowOrClick(name, map);
            ToastManager.showToast(getActivity(), getErrorMsgByCode(-1000, ""));
        }
    }

    private void showLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check keeps a single loading view if submit is tapped again before the
                // request finishes.
                if (mLoadingView == null) {
                    mLoadingView = LoadingView.show(getActivity(), false);
                }
            }
        });
    }

    private void showLoginView() {
        // Captured before posting, so the runnable works with the activity as it is now rather
        // than reading the weak reference later.
        final Activity activity = getActivity();
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    Log.e(TAG, "Please don't finish activity");
                    return;
                }

                Bundle params = new Bundle();
                KwaiLoginView loginView = new KwaiLoginView(activity, params);
                // Reuses the general frame container if one exists; otherwise one is created for
                // this activity.
                FrameViewContainer current = FrameViewContainer.getCurrent();
                if (current == null) {
                    current = FrameViewContainer.newInstance(activity);
                }
                current.addFrame(loginView);
            }
        });
    }

    /*
     * 用户认证结果回调
     */
    private void userCertificationSuccess() {
        // Every registered callback is told of the success; a null list means nothing is notified.
        List<CertificationCallback> callbackList =
                CertificationGlobalData.getCertificationCallbackList();
        if (callbackList != null) {
            for (CertificationCallback callback : callbackList) {
                callback.onCertificationSuccess();
            }
        }
    }

    private int verifyInput() {
        String name = mNameET.getText().toString();
        String id = mIdCardET.getText().toString();
        // For example, "张三" with any non-empty ID returns INPUT_VALID, and "Li" returns
        // ERROR_INPUT_NAME. An empty field on either side returns ERROR_INPUT_ID_OR_NAME, and the
        // ID's format is only judged after a failed reply.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
            char[] chars = name.toCharArray();
            for (char item : chars) {
                boolean chinese = isChinese(item);
                if (!chinese) {
                    return ERROR_INPUT_NAME;
                }
            }
        } else {
            return ERROR_INPUT_ID_OR_NAME;
        }
        return INPUT_VALID;
    }

    @Override
    public void finish() {
        // Cleared first, so the lifecycle listener stops rebuilding this dialog in new activities.
        sLastParams = null;
        mNameET.clearFocus();
        mIdCardET.clearFocus();
        // The keyboard is hidden while the fields are still attached to the activity.
        SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(),
                mNameET);
        // Closes every container, not only this view's; the listener is removed afterwards.
        super.finish();
        KwaiGameSDK.removeActivityLifeCycleListener(sListener);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void onNewIntent(Bundle params) {
        super.onNewIntent(params);
        // Re-reads the params and re-binds the title, close button and message from the new
        // values.
        processIntent(params);
        initView();
    }

    @Override
    public void processIntent(Bundle params) {
        super.processIntent(params);
        // Null params leave the previous values in place and report no show event.
        if (params != null) {
            mTipInfo = params.getString(EXTRA_TIP_INFO);
            mCanCloseTip = params.getBoolean(EXTRA_CAN_CLOSE, false);
            // Defaults are status 1, force logout true and time left 0, so a bundle without a time
            // value gets the no-time title, and the close button then logs the player out.
            mStatus = params.getInt(EXTRA_STATUS, 1);
            mAnonymous = params.getBoolean(EXTRA_ANONYMOUS, false);
            mNeedForceLogout = params.getBoolean(EXTRA_NEED_FORCE_LOGOUT, true);
            mIsRemind = params.getBoolean(EXTRA_IS_REMIND, false);
            mGameTimeLeft = params.getInt(EXTRA_GEME_TIME_LEFT, 0);

            // 上报展示
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("time", "" + mGameTimeLeft);
            map.put("refer", "timelimit");
            String name = "allin_sdk_realname_show";
            Statics.logLoginShowOrClick(name, map);
        }

    }
}
