/*
 * Runs password-free phone login through the CtAuth SDK and reports results to the caller's
 * listeners. init stores the activity and parameters and initializes CtAuth only when the
 * parameters are valid, so it must run before either request method, which otherwise reject the
 * call with -10010. getPhoneInfo and getToken both start a CtAuth pre-login, parse its JSON reply
 * and cache a PWAuthInfo built from gwAuth and accessCode; getToken returns that cached info while
 * it is not expired instead of making a new request. release sets a flag that makes later calls
 * answer -10011 and makes pending pre-login callbacks drop their replies.
 */
package com.kwai.opensdk.phonelogin.pwfree;

import android.app.Activity;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.ResultListener;

import com.kwai.common.internal.log.Flog;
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

public class CTCCPWFree implements BasePWFree {

    private static final String TAG = "CTCCPWFree";
    /**
     * 是否已经释放了
     */
    private boolean mHasRelease;
    private Activity mActivity;
    private PWFreeParam mPWFreeParam;

    /**
     * Cache shared by both request methods: each successful pre-login overwrites it, getToken
     * reads it, and release clears it.
     */
    private PWAuthInfo pwAuthInfo = null;

    @Override
    public PWFreeParam getParam() {
        return mPWFreeParam;
    }

    @Override
    public void getPhoneInfo(final GetPhoneListener listener) {
        // A released instance has a null activity, so the -10011 message is read from the
        // application context.
        if (mHasRelease) {
            if (listener != null) {
                listener.onError(getType(), 0,
                    -10011,
                    ResourceManager.getString(
                        KwaiAPIFactory.getContext(), "kwai_opensdk_pwfree_has_release"));
            }
            return;
        }

        // A null activity, a null param or a param that isInvalid rejects the call; the log then
        // names what is empty, e.g. a param with an empty app key adds " appkey is null ".
        if (mActivity == null ||
            mPWFreeParam == null || mPWFreeParam.isInvalid()) {
            if (listener != null) {
                // The second argument is 0 for local validation and parse failures and 1 for the
                // mobile-data check and failures reported in the CtAuth reply.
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

        // With no listener this branch is skipped, but the listener check that follows returns
        // anyway, so no pre-login starts.
        if (!CtAuth.getInstance().isMobileDataEnabled() && listener != null)
        { //判断是否有流量
            listener.onError(getType(), 1,
                            -10017,
                    "移动流量未开启");
            return;
        }

        // The success path in the callback calls the listener without a null check, so the request
        // is started only when a listener exists.
        if (listener == null) {
            Flog.e(TAG, "getPhoneInfo()=>listener is null");
            return;
        }

        // The reply arrives later as a JSON string; the release check inside drops it if release
        // ran in the meantime.
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String s) {
                if (mHasRelease) {
                    return;
                }
                JSONObject jsonObject = null;
                int result = -1;
                String msg = "";
                try {
                    jsonObject = new JSONObject(s);
                    // A reply without result falls back to -1 and is reported as an error with
                    // code -1 and type 1.
                    result = jsonObject.optInt("result", -1);
                    msg = jsonObject.optString("msg", "");
                    JSONObject data = jsonObject.optJSONObject("data");

                    if (result == 0 && data != null) {
                        final String accessCode = data.optString("accessCode", "");
                        final String operatorType = data.optString("operatorType", "");
                        final String mobile = data.optString("number", "");
                        final String gwauth = data.optString("gwAuth", "");
                        // The expiry falls back to 3600 when the reply omits expiredTime.
                        final int expiredTime = data.optInt("expiredTime", 3600);
                        // Caching here lets a later getToken reuse this info, skipping a second
                        // pre-login while it is not expired.
                        pwAuthInfo = new PWAuthInfo(gwauth, accessCode);
                        pwAuthInfo.setExpiredTime(expiredTime);
                        listener.onSuccess(getType(), mobile);
                    } else {
                        listener.onError(getType(), 1, result, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(getType(), 0,
                            -10014,
                            "" + e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * Applies the same release and parameter guards as getPhoneInfo, but the token listener's
     * onError takes no error-type argument.
     */
    @Override
    public void getToken(final GetTokenListener listener) {
        if (mHasRelease) {
            if (listener != null) {
                listener.onError(getType(),
                        -10011,
                        ResourceManager.getString(
                                KwaiAPIFactory.getContext(), "kwai_opensdk_pwfree_has_release"));
            }
            return;
        }

        if (mActivity == null ||
                mPWFreeParam == null || mPWFreeParam.isInvalid()) {
            if (listener != null) {
                listener.onError(getType(),
                        -10010, ResourceManager.getString(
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

        // A cached info that is not expired is returned at once, e.g. right after a successful
        // getPhoneInfo, without calling CtAuth.
        if (pwAuthInfo != null && !pwAuthInfo.isDataExpired() && listener != null) {
            listener.onSuccess(getType(), pwAuthInfo);
            return;
        }

        // Otherwise a fresh pre-login runs, and a successful reply replaces the cache, so
        // getPhoneInfo and getToken keep it current for each other.
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String s) {
                if (mHasRelease) {
                    return;
                }
                JSONObject jsonObject = null;
                int result = -1;
                String msg = "";
                try {
                    jsonObject = new JSONObject(s);
                    result = jsonObject.optInt("result", -1);
                    msg = jsonObject.optString("msg", "");
                    JSONObject data = jsonObject.optJSONObject("data");

                    if (result == 0 && data != null) {
                        final String accessCode = data.optString("accessCode", "");
                        final String operatorType = data.optString("operatorType", "");
                        final String mobile = data.optString("number", "");
                        final String gwauth = data.optString("gwAuth", "");
                        final int expiredTime = data.optInt("expiredTime", 3600);
                        pwAuthInfo = new PWAuthInfo(gwauth, accessCode);
                        pwAuthInfo.setExpiredTime(expiredTime);
                        listener.onSuccess(getType(), pwAuthInfo);
                    } else {
                        listener.onError(getType(), result, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // Parse failures on this path are reported with code 0 rather than the
                        // -10014 used by getPhoneInfo.
                        listener.onError(getType(), 0, e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public PWFreeType getType() {
        return PWFreeType.CTCC;
    }

    /**
     * A null or invalid param is still stored but CtAuth is not initialized; the request methods
     * then reject every call with -10010.
     */
    @Override
    public void init(Activity activity, PWFreeParam param) {
        mActivity = activity;
        mPWFreeParam = param;
        if (mPWFreeParam != null && !mPWFreeParam.isInvalid()) {
            CtAuth.getInstance().init(mActivity, mPWFreeParam.getAppId(), mPWFreeParam.getAppKey(),null);
        }
    }

    /**
     * mPWFreeParam is kept, so getParam still returns it after release.
     */
    @Override
    public void release() {
        mHasRelease = true;
        mActivity = null;
        pwAuthInfo = null;
    }
}
