/*
 * Routes third-party login for the QQ and WEIXIN login types to ILoginRequest implementations
 * loaded by reflection. init must run before execute or isSupport. It instantiates each
 * implementation from a class name in CommonConstants, then reads the app ids from the
 * application's manifest meta-data and drops any implementation whose id comes out empty. execute
 * wraps the caller's callback in ProxyLoginResponse, which sends cancel and failure to the global
 * login handler before passing events on. The app ids are static and shared, while the loaded
 * implementations live on the instance held in manager.
 */
package com.kwai.opensdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;

public class PlatformManager {
    private ILoginRequest qq;
    private ILoginRequest wx;
    /**
     * Eagerly created instance returned by getInstance; its qq and wx fields stay null until init
     * runs on it.
     */
    private static PlatformManager manager = new PlatformManager();
    /**
     * Static, filled by init from meta-data and read by getAppID; once it holds a non-empty value,
     * init does not read the QQ key again.
     */
    private static String mQQAppId;
    private static String mWxAppId;

    /**
     * Returns null for any other login type, and also for either type before init has set its id.
     */
    public static String getAppID(KwaiLoginType type) {
        if (type == KwaiLoginType.QQ) {
            return mQQAppId;
        } else if (type == KwaiLoginType.WEIXIN) {
            return mWxAppId;
        }
        return null;
    }

    public static PlatformManager getInstance() {
        return manager;
    }

    /**
     * Precondition: init has run and isSupport returned true for this type, because qq or wx is
     * null when its class was not loaded or its app id is empty. Any other login type returns
     * false without a callback.
     */
    public boolean execute(ThirdLoginRequest request, ILoginResponse response) {
        if (request.getLoginType() == KwaiLoginType.QQ) {
            return qq.execute(request.getActivity(), request.getScope(), new ProxyLoginResponse(request.getLoginType(), response));
        } else if (request.getLoginType() == KwaiLoginType.WEIXIN) {
            return wx.execute(request.getActivity(), request.getScope(), new ProxyLoginResponse(request.getLoginType(), response));
        }
        return false;
    }

    public void init(Context context) {
        ILoginRequest qq = null;
        try {
            Class clazz = null;
            // The implementation is optional, so any failure (class absent, no usable no-arg
            // constructor, not an ILoginRequest) leaves qq null instead of aborting init.
            clazz = Class.forName(CommonConstants.QQ_LOGIN);
            qq = (ILoginRequest) clazz.newInstance();
        } catch (Exception e) {
            qq = null;
        }
        this.qq = qq;
        if (qq == null) {
            Flog.d("third_login", "qq is not fount");
        }

        ILoginRequest wx = null;
        try {
            Class clazz = Class.forName(CommonConstants.WX_LOGIN);
            wx = (ILoginRequest) clazz.newInstance();
        } catch (Exception e) {
            wx = null;
        }
        this.wx = wx;
        if (wx == null) {
            Flog.d("third_login", "qq is not fount");
        }
        // If the package lookup fails, metaData stays null and neither id is checked, so whatever
        // implementations were loaded stay active.
        Bundle metaData = null;
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (metaData != null) {
            // A missing key or an empty stored value disables QQ here; an app id already set is
            // kept and never re-read.
            if (TextUtils.isEmpty(mQQAppId) && TextUtils.isEmpty(mQQAppId = metaData.get("QQ_APP_ID") == null ? null : "" + metaData.get("QQ_APP_ID"))) {
                this.qq = null;
                Flog.d("third_login", "qq_app_id is null");
            }
        } else {
            Flog.d("platform", "metadata qq is null");
        }

        if (metaData != null) {
            // getString falls back to the current mWxAppId when the key is absent, so a previously
            // set id survives. Unlike QQ, the value is read as a String only, without the "" +
            // conversion.
            if (TextUtils.isEmpty(mWxAppId = metaData.getString("WX_APP_ID", mWxAppId))) {
                this.wx = null;
                Flog.d("third_login", "wx_app_id is null");
            }
        } else {
            Flog.d("platform", "metadata wx is null");
        }
    }

    /**
     * False when the implementation was never loaded or was disabled by an empty app id; otherwise
     * the implementation's own appInstalled check decides. Other types are always false.
     */
    public boolean isSupport(KwaiLoginType type, Context context) {
        if (type == KwaiLoginType.QQ) {
            if (qq == null) {
                return false;
            }
            return qq.appInstalled(context);
        } else if (type == KwaiLoginType.WEIXIN) {
            if (wx == null) {
                return false;
            }
            return wx.appInstalled(context);
        }
        return false;
    }

    /**
     * Uses neither qq nor wx, so it does not depend on init having loaded anything; the bind
     * request handles the activity and the response itself.
     */
    public void thirdBindKwai(Activity activity, String type, IBindResponse response) {
        ThirdBindRequest request = new ThirdBindRequest(type, response);
        request.execute(activity);
    }

    /**
     * Wraps the caller's ILoginResponse and tags results with a channel string derived from the
     * login type. Cancel and failure go to KwaiAPIFactory's login handler as a GameLoginResponse,
     * then to the wrapped response if non-null. Success is only logged and forwarded.
     */
    public static class ProxyLoginResponse implements ILoginResponse {
        private ILoginResponse response;
        private String channel;

        /**
         * channel stays null for any type other than QQ or WEIXIN; execute only builds the proxy
         * for those two.
         */
        ProxyLoginResponse(KwaiLoginType type, ILoginResponse response) {
            this.response = response;
            if (KwaiLoginType.QQ == type) {
                channel = "qq";
            }
            if (KwaiLoginType.WEIXIN == type) {
                channel = "wechat";
            }

        }


        @Override
        public void onCancel(String channel) {
            Log.d("login-cancel", "");
            GameLoginResponse loginResponse = new GameLoginResponse();
            // Cancel is reported with the fixed error code 1002 and message, while onFailed passes
            // through the implementation's own code and message.
            loginResponse.setErrorCode(1002);
            loginResponse.setErrorMsg("login cancel by user");
            // The field, not the parameter of the same name: the login view compares it with
            // "qq"/"wechat".
            loginResponse.setChannel(this.channel);
            if (KwaiAPIFactory.getLoginHandler() != null) {
                KwaiAPIFactory.getLoginHandler().onLoginResponse(loginResponse);
            } else {
                Log.e("Login", "getLoginHandler == null ");
            }

            if (response != null) {
                // Here channel resolves to the parameter, not the field, so the wrapped response
                // receives whatever the implementation passed in.
                response.onCancel(channel);
            }
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            Log.d("login-fail", errCode + "-" + errCode);
            GameLoginResponse loginResponse = new GameLoginResponse();
            loginResponse.setChannel(channel);
            loginResponse.setErrorCode(errCode);
            loginResponse.setErrorMsg(errMsg);
            if (KwaiAPIFactory.getLoginHandler() != null) {
                KwaiAPIFactory.getLoginHandler().onLoginResponse(loginResponse);
            } else {
                Log.e("Login", "getLoginHandler == null ");
            }
            if (response != null) {
                response.onFailed(errCode, errMsg);
            }
        }

        @Override
        public void onSuccess(String action, Bundle data) {
            // data.toString() is unguarded, so data must be non-null. Success is not sent to the
            // login handler here; only the wrapped response gets it.
            Log.d("login-success", data.toString());

            if (response != null) {
                response.onSuccess(action, data);
            }
        }
    }
}
