/*
 * Singleton created lazily through a holder class. It keeps only the app id, the account-change
 * flag and the temporary scopes in memory and reads the rest from elsewhere: the market through
 * GlobalData, the channel and its version from KwaiGameSDK, the live settings from the developer
 * properties, and the display switches from PreferenceUtil. The static
 * getPublishAppMarketFromProfile reads the developer config without the instance.
 */
package com.kwai.common.internal.config;

import android.text.TextUtils;

import com.kwai.common.GameEnvConfig;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.utils.PreferenceUtil;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's own settings: app id, channel, publish market, login scope and the account display
 * switches (copied into preferences by SdkClient.initAccountOptions).
 */
public class CommonConfig {

    /**
     * The OAuth state and response type of the partner-app login.
     */
    public static final String STATE = "kwai_game_login";
    /**
     * The response type that goes with STATE.
     */
    public static final String TYPE = "code";

    /**
     * The scope every login asks for; a temporary scope is added to it.
     */
    private static final String BASE_SCOPE = "user_info";

    /**
     * The market returned when the developer config names none or an empty one.
     */
    private static final String DEFAULT_MARKET = "default";

    /**
     * Null or empty means unset, and getAppId then falls back to the developer config.
     */
    private volatile String appId;
    private volatile boolean hasChange;
    /**
     * As a set it drops duplicate scopes and keeps insertion order. Its copy-on-write iteration
     * lets getTempScope join a snapshot while another thread adds to it.
     */
    private final Collection<String> scope = new CopyOnWriteArraySet<>();

    /**
     * Created on the first getInstance call; class initialisation gives exactly one instance
     * without locking.
     */
    private static class Holder {
        private static final CommonConfig INSTANCE = new CommonConfig();
    }

    public static CommonConfig getInstance() {
        return Holder.INSTANCE;
    }

    private CommonConfig() {
    }

    /**
     * The publish market named in the developer config ("distribution-channels"), else "default".
     * Never null.
     */
    public static String getPublishAppMarketFromProfile() {
        // The "" default makes a missing key and an empty value both fall back to DEFAULT_MARKET.
        String market = GlobalData.getPropertieByKey(KwaiGameConstant.PUBLISH_APP_MARKET, "");
        return TextUtils.isEmpty(market) ? DEFAULT_MARKET : market;
    }

    /**
     * The app id set at start, else the developer config's kwai_app_id; "" when neither.
     */
    public String getAppId() {
        if (!TextUtils.isEmpty(appId)) {
            return appId;
        }
        return GlobalData.getPropertieByKey(KwaiGameConstant.KEY_APP_ID, "");
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The channel of the loaded ISdk plugin ("" without one).
     */
    public String getChannel() {
        String channel = KwaiGameSDK.getChannel();
        return channel == null ? "" : channel;
    }

    public String getChannelSdkVersion() {
        return KwaiGameSDK.getChannelVersion();
    }

    /**
     * One value with GlobalData's publish market.
     */
    public String getPublishAppMarket() {
        return GlobalData.getPublishAppMarket();
    }

    public void setPublishAppMarket(String market) {
        GlobalData.setPublishAppMarket(market);
    }

    /**
     * The temporary scopes the game asks for besides the base one; a live collection.
     */
    public Collection<String> getScope() {
        return scope;
    }

    /**
     * The temporary scopes joined with ","; "" when there are none.
     */
    public String getTempScope() {
        // Example: the scopes "a" and "b" added in that order give "a,b".
        return TextUtils.join(",", scope);
    }

    /**
     * The base scope, followed by the temporary ones.
     */
    public String getLoginScope() {
        String temp = getTempScope();
        // Example: temporary scopes "a,b" give "user_info,a,b", and no temporary scopes give
        // "user_info".
        return TextUtils.isEmpty(temp) ? BASE_SCOPE : BASE_SCOPE + "," + temp;
    }

    public boolean isShowBlackTagLogin() {
        // parseBoolean is true only for "true" in any case, so a missing preference ("") reads as
        // false.
        return Boolean.parseBoolean(PreferenceUtil.get(KwaiGameConstant.KEY_BLACK_TAG_ACCOUNT_SWITCH, ""));
    }

    public boolean isShowKwaiLogin() {
        return Boolean.parseBoolean(PreferenceUtil.get(KwaiGameConstant.KEY_KWAI_ACCOUNT_SWITCH, ""));
    }

    /**
     * A white-label build: its tag type is set and is not the SDK's own brand (1), so the brand logo
     * is hidden.
     */
    public boolean isBlackTag() {
        String tagType = PreferenceUtil.get(KwaiGameConstant.KEY_TAG_TYPE, "");
        // Example: "1" or " 1 " gives false, "2" gives true, and "" gives false.
        return !TextUtils.isEmpty(tagType) && !"1".equals(tagType.trim());
    }

    /**
     * 1 when the account may be changed (set at init), else 0; sent as the user center's
     * hasChange flag.
     */
    public int getHasChange() {
        return hasChange ? 1 : 0;
    }

    public void setHasChange(boolean hasChange) {
        this.hasChange = hasChange;
    }

    /**
     * The developer config's kwai_live_id; 0 when absent or not a number.
     */
    public int getLiveId() {
        try {
            // Trimmed before parsing: " 42 " gives 42, while "abc" or a value out of int range
            // throws and gives 0.
            return Integer.parseInt(GlobalData.getPropertieByKey(KwaiGameConstant.KEY_LIVE_ID, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getLiveAppName() {
        return GlobalData.getPropertieByKey(KwaiGameConstant.KEY_LIVE_APP_NAME, "");
    }

    /**
     * The same agent as GameEnvConfig's, never null.
     */
    public GameEnvConfig.Agent getKanasAgent() {
        return GameEnvConfig.getKanasAgent();
    }
}
