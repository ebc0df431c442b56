/*
 * Runs the same password-free login contract as the CtAuth-based class, but through a helper
 * object created in init. getPhoneInfo and getToken each pass the helper a callback that parses a
 * JSON reply carrying resultCode, resultMsg and resultData. getPhoneInfo reports the mobile field,
 * while getToken wraps access_token in a new PWAuthInfo on every call, with no caching. init must
 * run first, since it sets the activity and the helper; release sets a flag that later calls
 * report as -10011 and nulls both references.
 */
package com.kwai.opensdk.phonelogin.pwfree;

import android.app.Activity;
import android.text.TextUtils;

import b.d.a.a.a.a_2;
import b.d.a.a.a.b_2;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.phonelogin.pwfree.base.BasePWFree;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetTokenListener;
import com.kwai.opensdk.phonelogin.pwfree.base.PWAuthInfo;

import org.json.JSONObject;

public class CUCCPWFree implements BasePWFree {

    private static final String TAG = "CUCCPWFree";

    Activity mActivity;
    PWFreeParam mPWFreeParam;
    /**
     * Created in init and nulled in release. Request methods reach it only after the release and
     * activity checks pass, and a non-null activity means init has already assigned it.
     */
    b_2 mAuthHelper;
    /**
     * Never reset, so a released instance answers every later call with -10011, and the phone-info
     * callback drops late replies.
     */
    boolean mHasRelease;

    @Override
    public PWFreeParam getParam() {
        return mPWFreeParam;
    }

    @Override
    public void getPhoneInfo(final GetPhoneListener listener) {
        // After release the activity is null, so this error reads its message from the application
        // context.
        if (mHasRelease) {
            if (listener != null) {
                listener.onError(getType(), 0,
                    -10011,
                    ResourceManager.getString(
                        KwaiAPIFactory.getContext(), "kwai_opensdk_pwfree_has_release"));
            }
            return;
        }

        // A null activity, a null param or a param that isInvalid is rejected with -10010 before
        // the helper is touched.
        if (mActivity == null ||
            mPWFreeParam == null || mPWFreeParam.isInvalid()) {
            if (listener != null) {
                listener.onError(getType(), 0,
                    -10010, ResourceManager.getString(
                        mActivity, "kwai_opensdk_pwfree_param_invalid"));
            }
            Log.e(TAG, " getPhoneInfo error "
                + (mActivity == null ? "activity is null"
                : "") + " " + (mPWFreeParam != null && !TextUtils
                .isEmpty(mPWFreeParam.getAppId()) ? ""
                : "  appid is null ") + "" + (mPWFreeParam == null
                || TextUtils.isEmpty(mPWFreeParam.getAppKey()) ?
                " appkey is null " : ""));
            return;
        }

        // The reply is a JSON string whose resultData field holds a nested JSON object encoded as
        // a string.
        a_2 callback = new a_2() {
            @Override
            public void onResult(String s) {
                if (mHasRelease) {
                    return;
                }
                JSONObject jsonObject = null;
                int resultCode = -1;
                String resultMsg = "";
                String mobileName = "";
                try {
                    jsonObject = new JSONObject(s);
                    resultMsg = jsonObject.optString("resultMsg");
                    // optInt without a fallback yields 0 when resultCode is absent, which the
                    // check below treats as success.
                    resultCode = jsonObject.optInt("resultCode");
                    // resultData is parsed only when present, so a success reply without it
                    // reports an empty mobile string.
                    if (!TextUtils.isEmpty(jsonObject.optString("resultData"))) {
                        JSONObject resultDataJson = new JSONObject(
                            jsonObject.optString("resultData"));
                        mobileName = resultDataJson.optString("mobile");
                    }
                    if (resultCode != 0) {
                        if (listener != null) {
                            listener.onError(getType(), 1,
                                resultCode, resultMsg);
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onSuccess(getType(), mobileName);
                    }
                } catch (Exception e) {
                    Log.e(TAG, " s:" + e.getMessage());
                    if (listener != null) {
                        listener.onError(getType(), 0,
                            -10014,
                            "" + e.getMessage());
                    }
                }
            }
        };
        mAuthHelper.c(mActivity, callback);
    }

    @Override
    public void getToken(final GetTokenListener listener) {
        if (mHasRelease) {
            if (listener != null) {
                listener.onError(getType(), -10011,
                                 ResourceManager.getString(
                                         KwaiAPIFactory.getContext(), "kwai_opensdk_pwfree_has_release"));
            }
            return;
        }

        if (mActivity == null ||
                mPWFreeParam == null || mPWFreeParam.isInvalid()) {
            if (listener != null) {
                listener.onError(getType(), -10010,
                                 ResourceManager.getString(
                                         mActivity, "kwai_opensdk_pwfree_param_invalid"));
            }
            Log.v(TAG, " getPhoneInfo error "
                    + (mActivity == null ? "activity is null"
                    : "") + " " + (mPWFreeParam != null && !TextUtils
                    .isEmpty(mPWFreeParam.getAppId()) ? ""
                    : "  appid is null ") + "" + (mPWFreeParam == null
                    || TextUtils.isEmpty(mPWFreeParam.getAppKey()) ?
                    " appkey is null " : ""));
            return;
        }

        // This callback has no release check, so it still reports to the listener if the reply
        // arrives after release.
        mAuthHelper.e(mActivity, new a_2() {
            @Override
            public void onResult(String s) {
                JSONObject jsonObject = null;
                int resultCode = -1;
                String resultMsg = "";
                String accessToken = "";
                try {
                    jsonObject = new JSONObject(s);
                    resultCode = jsonObject.optInt("resultCode");
                    // resultData is parsed unconditionally, so a reply without it throws and is
                    // reported as -10014, even when resultCode is non-zero.
                    JSONObject resultDataJson = new JSONObject(jsonObject.optString("resultData"));

                    accessToken = resultDataJson.optString("access_token");

                    if (resultCode != 0) {
                        if (listener != null) {
                            listener.onError(getType(), resultCode, resultMsg);
                        }
                        return;
                    }
                    if (listener != null) {
                        // This PWAuthInfo is built from the token alone, with no expiry set.
                        PWAuthInfo authInfo = new PWAuthInfo(accessToken);
                        listener.onSuccess(getType(), authInfo);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(getType(), -10014,
                                         e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public PWFreeType getType() {
        return PWFreeType.CUCC;
    }

    /**
     * The helper is configured whenever param is non-null, even if isInvalid reports it invalid;
     * the request methods still reject an invalid param with -10010.
     */
    @Override
    public void init(Activity activity, PWFreeParam param) {
        mActivity = activity;
        mPWFreeParam = param;
        mAuthHelper = b_2.b();
        if (mPWFreeParam != null) {
            mAuthHelper.d(mActivity, mPWFreeParam.getAppId(), mPWFreeParam.getAppKey());
        }
    }

    /**
     * Nulling the helper is harmless for later calls because every request method checks
     * mHasRelease before using it.
     */
    @Override
    public void release() {
        mHasRelease = true;
        mActivity = null;
        mAuthHelper = null;
    }
}
