/*
 * Reads the app id, context and game token from KwaiAPIFactory once, in the constructor, so an
 * instance made before login has no user info and a new one must be built after the login changes.
 * A missing app id becomes "".
 */
package com.kwai.opensdk;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.login.GameToken;
import com.kwai.opensdk.kwaigame.client.pay.PayConfig;

/**
 * The pay settings of the current login: app id, device id, channel "ks" and the game token as the
 * user token.
 */
public class PayConfigImpl extends PayConfig {

    public PayConfigImpl() {
        appId = KwaiAPIFactory.getAppId() == null ? "" : KwaiAPIFactory.getAppId();
        updateContext(KwaiAPIFactory.getContext());
        GameToken token = KwaiAPIFactory.getGameToken();
        if (token != null) {
            updateUserInfo("game_token", token.getGameId(), token.getGameToken(), "");
        }
    }

    @Override
    public String getChannel() {
        return "ks";
    }

    @Override
    public String getDeviceID() {
        // Without a context the device id is "", not null.
        return getContext() == null ? "" : CommonConfigManager.getDeviceId(getContext());
    }
}
