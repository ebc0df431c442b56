/*
 * Real-name certification form shown as a FrameView. The constructor inflates the layout, reads
 * its Bundle in processIntent and wires the views in initView, and onNewIntent repeats both steps
 * for a new Bundle. Submitting checks the name and ID number locally, then verifies them on a
 * background thread and handles the reply on the UI thread. Success and cancel both go through
 * deliver(), which reports only once, then close() removes the form. Closing from an
 * anti-addiction prompt that demands it also forces a logout.
 */
package com.kwai.opensdk.kwaigame.client.certification;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.login.GameToken;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real-name form (router VIEW_CERTIFICATION, or shown by the anti-addiction system in its own
 * container): name and ID number are sent to the certificate verify request. Success tells the
 * CertificationGlobalData callbacks and the router {"code":"1"}; closing tells them the user
 * cancelled and the router {"code":"-1"}. The router reply always carries a "message".
 */
public class UserCertificationView extends FrameView {

    private static final String TAG = "UserCertificationView";

    public static final String EXTRA_APPID = "extra_appid";
    public static final String EXTRA_GAME_TOKEN = "extra_game_token";
    public static final String EXTRA_GAME_ID = "extra_game_id";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TIP_INFO = "extra_tip_info";
    public static final String EXTRA_CAN_CLOSE = "extra_can_close";
    public static final String EXTRA_NEED_FORCE_LOGOUT = "extra_need_force_logout";
    public static final String EXTRA_IS_FROM_ANTI_ADDICTION = "extra_is_from_anti_addiction";

    /**
     * Code reported to callbacks and the router when the user closes the form; the router receives
     * it as the string "-1".
     */
    public static final int CODE_CANCEL = -1;

    private View mView;
    private EditText mNameET;
    private EditText mIdCardET;
    private TextView mSubmitTV;
    private TextView mMsgTV;
    private View mCloseView;

    private String mAppId;
    private String mGameId;
    private String mGameToken;
    /**
     * Never null after processIntent, so initView can test it with isEmpty alone.
     */
    private String mMessage = "";
    private boolean mCanClose = true;
    private boolean mNeedForceLogout;
    private boolean mFromAntiAddiction;
    /**
     * Set by the first deliver() so each shown form reports its outcome only once; a later close
     * after success sends no cancel.
     */
    private boolean mDone;

    public UserCertificationView(Activity activity, Bundle params) {
        super(activity, params);
        // The layout is found by name at run time; a missing resource would fail here, before any
        // field is read.
        mView = LayoutInflater.from(activity).inflate(
                ResourceManager.findLayoutByName(activity, "kwai_user_certification_view"), null);
        processIntent(params);
        initView();
    }

    @Override
    public void processIntent(Bundle params) {
        // A null Bundle is treated as empty, so every value falls back to its default below.
        if (params == null) {
            params = new Bundle();
        }
        mAppId = params.getString(EXTRA_APPID);
        mGameId = params.getString(EXTRA_GAME_ID);
        mGameToken = params.getString(EXTRA_GAME_TOKEN);
        GameToken token = KwaiAPIFactory.getGameToken();
        // Without an app id in the Bundle, the SDK's configured app id is used.
        if (TextUtils.isEmpty(mAppId)) {
            mAppId = KwaiAPIFactory.getAppId();
        }
        // If either the game id or the token is missing, both are replaced from the current login
        // token so the pair stays consistent. With no login token, the Bundle values remain, even
        // if empty.
        if ((TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameToken)) && token != null) {
            mGameId = token.getGameId();
            mGameToken = token.getGameToken();
        }
        // EXTRA_MESSAGE wins; EXTRA_TIP_INFO is read only when the message is null or empty.
        String message = params.getString(EXTRA_MESSAGE);
        if (TextUtils.isEmpty(message)) {
            message = params.getString(EXTRA_TIP_INFO);
        }
        mMessage = message == null ? "" : message;
        mFromAntiAddiction = params.getBoolean(EXTRA_IS_FROM_ANTI_ADDICTION, false);
        // Defaults let the user close the form and skip forced logout unless the caller asks
        // otherwise.
        mCanClose = params.getBoolean(EXTRA_CAN_CLOSE, true);
        mNeedForceLogout = params.getBoolean(EXTRA_NEED_FORCE_LOGOUT, false);
    }

    @Override
    public void onNewIntent(Bundle params) {
        // Re-reading the Bundle and re-binding the views lets one form instance show new text and
        // close rules without being recreated.
        processIntent(params);
        initView();
    }

    /**
     * Finds every view by resource name and replaces both click listeners, so calling it again
     * after a new Bundle is harmless.
     */
    private void initView() {
        mCloseView = mView.findViewById(ResourceManager.findIdByName(getActivity(), "rl_close"));
        mMsgTV = (TextView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "tv_msg"));
        mNameET = (EditText) mView.findViewById(ResourceManager.findIdByName(getActivity(), "et_name"));
        mIdCardET = (EditText) mView.findViewById(ResourceManager.findIdByName(getActivity(), "et_idcard"));
        mSubmitTV = (TextView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "tv_submit"));
        TextView titleTV = (TextView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "tv_title"));
        titleTV.setText(ResourceManager.getString(getActivity(), "kwai_certification_title"));
        // An empty message falls back to the default certification tip string.
        mMsgTV.setText(TextUtils.isEmpty(mMessage)
                ? ResourceManager.getString(getActivity(), "kwai_certification_tip") : mMessage);
        // When closing is not allowed, the close button is removed from layout (GONE), not just
        // hidden.
        mCloseView.setVisibility(mCanClose ? View.VISIBLE : View.GONE);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
        mSubmitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Both inputs are trimmed, so surrounding spaces neither fail the checks nor reach the
        // server.
        final String name = mNameET.getText().toString().trim();
        final String id = mIdCardET.getText().toString().trim();
        // An empty name or ID number stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
            ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_tip_certification_input_is_empty"));
            return;
        }
        // Every character of the name must be a CJK ideograph from one of three Unicode blocks, or
        // the '·' character. For example, a two-ideograph name passes, while "Tom" fails at its
        // first letter.
        for (char c : name.toCharArray()) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
            if (block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    && block != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    && block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    && c != '·') {
                ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_error_input_name"));
                return;
            }
        }
        // Only the length is checked here: 15 or 18 characters pass, so an input of 17 is refused
        // while its content is left to the server.
        if (id.length() != 15 && id.length() != 18) {
            ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_error_input_id"));
            return;
        }
        // The loading view stays up until the background result is posted back, where
        // dismissLoading runs before the result is handled.
        showLoading();
        final Activity activity = getActivity();
        // The verify call blocks on the network, so it runs on the AsyncTask executor; fields and
        // inputs are captured before it starts.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final String result = CertificationManager.verifyCertificate(activity, mAppId, mGameId, mGameToken, name, id);
                // The result is handled on the UI thread because it shows toasts and may close the
                // form.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        onVerifyResult(result);
                    }
                });
            }
        });
    }

    private void onVerifyResult(String result) {
        // An empty or null reply counts as a failed bind. The form stays open and mDone stays
        // false, so the user can retry.
        if (TextUtils.isEmpty(result)) {
            ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_certification_bind_fail"));
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            // Only result 1 counts as verified; any other value, or a missing one, takes the error
            // branch.
            if (object.optInt("result") == 1) {
                SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(), mIdCardET);
                final String appId = mAppId;
                final String gameId = mGameId;
                final String gameToken = mGameToken;
                final Activity activity = getActivity();
                // The follow-up certification query is started in the background and not awaited;
                // the form reports success and closes without its answer.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        CertificationManager.queryUserCertification(activity, appId, gameId, gameToken);
                    }
                });
                // Success must be reported before close(), because closing does not report
                // anything itself.
                deliver(true, 1, "success");
                close();
            } else {
                // The server's error_msg is shown when present; otherwise a generic verify-failed
                // string is used. The form stays open for another attempt.
                String msg = object.optString("error_msg");
                ToastManager.showToast(getActivity(), TextUtils.isEmpty(msg)
                        ? ResourceManager.getString(getActivity(), "kwai_error_verify_failed") : msg);
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is treated like an empty one: logged, a bind-fail
            // toast is shown and the form stays open.
            Log.e(TAG, "verify result " + e.getMessage());
            ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_certification_bind_fail"));
        }
    }

    private void onClose() {
        // Cancel is reported before closing; if success was already delivered, mDone makes this
        // report a no-op.
        deliver(false, CODE_CANCEL, "user cancel");
        close();
        // Forced logout happens only when the form came from the anti-addiction system, that
        // system demanded it, and a gaming-status callback is registered. It runs after the form
        // is closed.
        if (mFromAntiAddiction && mNeedForceLogout
                && AntiAddictionSystem.getInstance().getGamingStatusCallBack() != null) {
            AntiAddictionSystem.getInstance().getGamingStatusCallBack().onForceLogout();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing when closing is not allowed, so the user must submit.
        if (mCanClose) {
            onClose();
        }
    }

    private void deliver(boolean success, int code, String message) {
        if (mDone) {
            return;
        }
        mDone = true;
        // Every registered certification callback hears the same outcome, in list order.
        for (CertificationCallback callback : CertificationGlobalData.getCertificationCallbackList()) {
            if (success) {
                callback.onCertificationSuccess();
            } else {
                callback.onCertificationFailure(code, message);
            }
        }
        // The router gets a reply only when the form was opened through its certification path,
        // not from the anti-addiction container.
        if (!mFromAntiAddiction && KwaiRouter.getInstance().isContainsPath(KwaiRouterCatalog.VIEW_CERTIFICATION)) {
            JSONObject reply = new JSONObject();
            try {
                // The code is sent as a string, e.g. 1 becomes "1" and CODE_CANCEL becomes "-1",
                // together with the message text.
                reply.put("code", String.valueOf(code));
                reply.put("message", message);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
            KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_CERTIFICATION).callback(reply.toString());
        }
    }

    private void close() {
        Activity activity = getActivity();
        // With no activity there is no container to check, so the form finishes itself.
        CertificationFrameViewContainer container = activity == null ? null
                : CertificationFrameViewContainer.getCurrent(activity);
        // When this form is the container's top frame, the whole certification container is
        // emptied; otherwise only this frame finishes.
        if (container != null && container.getTopFrame() == this) {
            container.removeAll();
        } else {
            finish();
        }
    }

    @Override
    public View getView() {
        return mView;
    }
}
