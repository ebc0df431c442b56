/*
 * Implements the CMCC variant of BasePWFree by wrapping the a_2 helper obtained in init.
 * getPhoneInfo and getToken share the same guards: released first, then a missing activity or
 * invalid parameters. After the guards, each passes the app id, app key and a b_2 callback to the
 * helper. The callback reads resultCode from the returned JSON, treats 103000 as success and maps
 * any other code through PWFreeCode.toErrorMsg. release() sets a flag that both entry points and
 * both callbacks check, so results arriving after release are dropped without notice.
 */
package com.kwai.opensdk.phonelogin.pwfree;

import android.app.Activity;
import android.text.TextUtils;

import b.a.a.a.b.a_2;
import b.a.a.a.b.b_2;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.phonelogin.pwfree.base.BasePWFree;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetTokenListener;
import com.kwai.opensdk.phonelogin.pwfree.base.PWAuthInfo;
import com.kwai.opensdk.phonelogin.pwfree.base.PWFreeCode;

import org.json.JSONObject;

public class CMCCPWFree implements BasePWFree {
    private static final String TAG = "CMCCPWFree";
    Activity mActivity;
    PWFreeParam mParam;
    /**
     * Set only by release() and never cleared; init does not reset it, so a released instance
     * keeps failing with -10011.
     */
    boolean mHasRelease;
    a_2 mAuthnHelper;

    @Override
    public void init(Activity activity, PWFreeParam param) {
        mActivity = activity;
        mParam = param;
        // The helper is bound to this activity; release() nulls both.
        mAuthnHelper = a_2.g(mActivity);
    }

    @Override
    public PWFreeType getType() {
        return PWFreeType.CMCC;
    }

    @Override
    public PWFreeParam getParam() {
        return mParam;
    }

    @Override
    public void getPhoneInfo(final GetPhoneListener listener) {
        // release() clears mActivity, so the released error reads its message from the
        // application context.
        if (mHasRelease) {
            if (listener != null) {
                listener.onError(getType(), 0, -10011, ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_pwfree_has_release"));
            }
            return;
        }
        // -10010 covers a null activity, a null parameter object, or parameters that report
        // themselves invalid. The log line names which of activity, app id or app key was missing.
        if (mActivity == null || mParam == null || mParam.isInvalid()) {
            if (listener != null) {
                listener.onError(getType(), 0, -10010, ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_param_invalid"));
            }
            Log.e(TAG, " getPhoneInfo error " + (mActivity == null ? "activity is null" : "") + " "
                    + (mParam == null || TextUtils.isEmpty(mParam.getAppId()) ? "  appid is null " : "") + ""
                    + (mParam == null || TextUtils.isEmpty(mParam.getAppKey()) ? " appkey is null " : ""));
            return;
        }

        b_2 tokenCallback = new b_2() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                // Callbacks that arrive after release() return without notifying the listener.
                if (mHasRelease) {
                    return;
                }
                if (listener != null) {
                    if (jsonObject != null) {
                        int resultCode = jsonObject.optInt("resultCode");
                        String desc = jsonObject.optString("desc");
                        // Only 103000 counts as success. For example, resultCode 0, which is also
                        // optInt's value when the key is absent, goes to the error branch as
                        // -10013.
                        if (resultCode == 103000) {
                            // 返回脱敏结果
                            String securityPhone = jsonObject.optString("securityphone");
                            listener.onSuccess(getType(), securityPhone);
                        } else {
                            // The phone-info error text comes from "desc", while getToken reads
                            // "resultDesc".
                            listener.onError(getType(), 1, -10013, PWFreeCode.toErrorMsg(resultCode, desc));
                        }
                    } else {
                        // A null JSON reply is reported as -10012.
                        listener.onError(getType(), 0, -10012, ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_reponse_is_null"));
                    }
                }
            }
        };
        mAuthnHelper.h(mParam.getAppId(), mParam.getAppKey(), tokenCallback);
    }

    @Override
    public void getToken(final GetTokenListener listener) {
        if (mHasRelease) {
            if (listener != null) {
                listener.onError(getType(), -10011, ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_pwfree_has_release"));
            }
            return;
        }
        if (mActivity == null || mParam == null || mParam.isInvalid()) {
            if (listener != null) {
                listener.onError(getType(), -10010, ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_param_invalid"));
            }
            Log.v(TAG, " getPhoneInfo error " + (mActivity == null ? "activity is null" : "") + " "
                    + (mParam == null || TextUtils.isEmpty(mParam.getAppId()) ? "  appid is null " : "") + ""
                    + (mParam == null || TextUtils.isEmpty(mParam.getAppKey()) ? " appkey is null " : ""));
            return;
        }

        b_2 tokenCallback = new b_2() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                if (mHasRelease) {
                    return;
                }
                if (listener != null) {
                    if (jsonObject != null) {
                        int resultCode = jsonObject.optInt("resultCode");
                        String resultDesc = jsonObject.optString("resultDesc");
                        if (resultCode == 103000) {
                            String token = jsonObject.optString("token");
                            // PWAuthInfo is built from the token alone here.
                            listener.onSuccess(getType(), new PWAuthInfo(token));
                        } else {
                            listener.onError(getType(), -10013, PWFreeCode.toErrorMsg(resultCode, resultDesc));
                        }
                    } else {
                        listener.onError(getType(), -10012, ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_reponse_is_null"));
                    }
                }
            }
        };
        mAuthnHelper.i(mParam.getAppId(), mParam.getAppKey(), tokenCallback);
    }

    @Override
    public void release() {
        // The flag is set before the references are cleared. Pending callbacks then return early,
        // and later calls to either entry point fail with -10011.
        mHasRelease = true;
        mActivity = null;
        mAuthnHelper = null;
    }
}
