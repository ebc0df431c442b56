/*
 * Singleton holding which game and live room the SDK currently serves when another game runs
 * inside the host app. init copies the app id, live id and live app name from CommonConfig, and
 * switchGame and switchLive change them later. The game counts as parasitic whenever its current
 * app id differs from the configured one. Tokens then come from the cached parasitic token, and
 * otherwise from the host login. The pay-with-certify switch comes from global options fetched for
 * each game.
 */
package com.kwai.opensdk;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.login.GameToken;
import com.kwai.common.option.GlobalOptionBean;
import com.kwai.common.option.GlobalOptionsRequest;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

public class MultiGame {
    private static final String TAG = "MultiGame";

    private GameToken mParasiticGameToken;
    //寄生方appid
    private String mCurrentParasiticAppId = "";
    //寄生方liveid
    private int mCurrentParasiticLiveId = 0;
    //寄生方live app name
    private String mCurrentParasiticLiveAppName = "";
    //宿主缓存的 OAuth code
    private String mHostOauthCode = "";
    /**
     * Package-private so GlobalOptionSubscriber can write it. Null means not fetched, failed or
     * reset, and reads then yield the defaults.
     */
    GlobalOptionBean mParasiticGlobalOptionBean;

    private MultiGame() {
    }

    public static MultiGame getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static MultiGame instance = new MultiGame();
    }

    /**
     * Until this runs the current app id stays empty, so isInParasiticGame reports true whenever
     * the configured id is non-empty.
     */
    public void init() {
        mCurrentParasiticAppId = CommonConfig.getInstance().getAppId();
        mCurrentParasiticLiveId = CommonConfig.getInstance().getLiveId();
        mCurrentParasiticLiveAppName = CommonConfig.getInstance().getLiveAppName();
    }

    public boolean isInParasiticGame() {
        return !mCurrentParasiticAppId.equals(CommonConfig.getInstance().getAppId());
    }

    public int getCurrentParasiticUserId() {
        if (getParasiticGameToken() == null) {
            return 0;
        }
        return getParasiticGameToken().getUid();
    }


    public String getCurrentParasiticGameToken() {
        if (getParasiticGameToken() == null) {
            return "";
        }
        return getParasiticGameToken().getGameToken();
    }

    public String getCurrentParasiticGameId() {
        if (getParasiticGameToken() == null) {
            return "";
        }
        return getParasiticGameToken().getGameId();
    }

    public int getCurrentParasiticLiveId() {
        return mCurrentParasiticLiveId;
    }

    public String getCurrentParasiticAppId() {
        return mCurrentParasiticAppId;
    }

    public String getCurrentParasiticLiveAppName() {
        return mCurrentParasiticLiveAppName;
    }

    /**
     * Returns 0 when no successful options response is held for the current game.
     */
    public int getPayWithCertifySwitch() {
        if (mParasiticGlobalOptionBean == null) {
            return 0;
        } else {
            return mParasiticGlobalOptionBean.getUncer_recharge_switch();
        }
    }

    public void switchGame(String appId) {
        Flog.d(TAG, "switchGame: " + appId);
        if (TextUtils.isEmpty(appId)) {
            Flog.e(TAG, "switch game required app id.");
            return;
        }
        // Only a real change of game clears WebView cookies and refetches options. The bean is
        // nulled first so the old game's switch is not read while the request is pending.
        if (!appId.equals(mCurrentParasiticAppId)) {
            try {
                CookieSyncManager.createInstance(GlobalData.getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mParasiticGlobalOptionBean = null;
            GlobalOptionsRequest requestApi = KwaiHttp.ins().create(GlobalOptionsRequest.class);
            requestApi.requestGlobalOptions(appId)
                    .subscribe(new GlobalOptionSubscriber(this));
        }
        // Switching back to the configured app drops the parasitic token and options and restores
        // the configured live id. The live app name is left as it was.
        if (appId.equals(CommonConfig.getInstance().getAppId())) {
            mParasiticGameToken = null;
            mParasiticGlobalOptionBean = null;
            mCurrentParasiticLiveId = CommonConfig.getInstance().getLiveId();
        }
        mCurrentParasiticAppId = appId;
    }

    public void cacheOAuthCode(String appToken) {
        this.mHostOauthCode = appToken;
    }

    public String getOAuthCode() {
        return mHostOauthCode;
    }

    public void cacheParasiticGameToken(GameToken gtoken) {
        this.mParasiticGameToken = gtoken;
    }

    /**
     * For example, with configured id A and current id B, this returns the token stored by
     * cacheParasiticGameToken; after switchGame(A) it returns the host login token.
     */
    public GameToken getParasiticGameToken() {
        if (isInParasiticGame()) {
            return mParasiticGameToken;
        } else {
            return KwaiUserDispatcher.getInstance().getLoginGameToken();
        }

    }

    /**
     * The live id is always replaced, but an empty or null name keeps the previous live app name.
     */
    public void switchLive(int liveId, String liveAppName) {
        Flog.d(TAG, "switchLive:" + "liveId:\t" + liveId + "\tliveAppName:\t" + liveAppName);
        mCurrentParasiticLiveId = liveId;
        if (!TextUtils.isEmpty(liveAppName)) {
            mCurrentParasiticLiveAppName = liveAppName;
        }
    }
}
