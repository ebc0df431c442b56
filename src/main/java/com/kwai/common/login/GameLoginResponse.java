/*
 * Carries one login result both ways across an intent. toIntent writes each field under its key,
 * and the Bundle constructor reads the same keys back. The game token and the certification info
 * are written as JSON strings and rebuilt on reading. extras is never written to or read from the
 * intent, so it is lost in that round trip. getCertificationInfo always answers: it uses its own
 * certification info, then the token's, then a default that can be closed. isForceCertification
 * and getCertificationMsg build on that answer.
 */
package com.kwai.common.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.antiaddict.CertificationInfo;

import java.util.Map;

/**
 * The result of a game login: error code (1 = success) and message, the game token, the channel
 * the user logged in with, and the certification state the server sent. It travels as intent
 * extras to the host's KwaiHandlerActivity (toIntent / the Bundle constructor) and as Gson JSON
 * through the router.
 */
public class GameLoginResponse extends Response {
    /**
     * The only public keys, so other code can read the command and error straight from an intent's
     * extras.
     */
    public static final String KEY_COMMAND = "kwai_command";
    public static final String KEY_ERROR_CODE = "kwai_response_error_code";
    public static final String KEY_ERROR_MSG = "kwai_response_error_msg";
    private static final String KEY_GAME_TOKEN = "kwai_response_game_token";
    private static final String KEY_SWITCH_ACCOUNT = "kwai_response_switch_account";
    private static final String KEY_CHANNEL = "kwai_response_channel";
    private static final String KEY_SERVICE_TOKEN = "kwai_response_service_token";
    private static final String KEY_OAUTH_CODE = "kwai_response_oauth_code";
    private static final String KEY_CERTIFICATION = "kwai_response_certification";

    /**
     * Travels through the intent as gameToken.toJSON() and is rebuilt with new GameToken(String).
     */
    private GameToken gameToken;
    private boolean switchAccount;
    private String command;
    private String channel;
    private String serviceToken;
    private String oauthCode;
    private CertificationInfo certificationInfo;
    /**
     * Only the setter fills this field. toIntent does not write it and the Bundle constructor does
     * not read it.
     */
    private Map<String, String> extras;

    public GameLoginResponse() {
    }

    public GameLoginResponse(Bundle bundle) {
        // A null bundle leaves every field at its default, so the error code is 0 and isSuccess is
        // false.
        if (bundle == null) {
            return;
        }
        command = bundle.getString(KEY_COMMAND);
        // A missing error code reads as 0, which is not success.
        setErrorCode(bundle.getInt(KEY_ERROR_CODE, 0));
        setErrorMsg(bundle.getString(KEY_ERROR_MSG));
        switchAccount = bundle.getBoolean(KEY_SWITCH_ACCOUNT, false);
        channel = bundle.getString(KEY_CHANNEL);
        serviceToken = bundle.getString(KEY_SERVICE_TOKEN);
        oauthCode = bundle.getString(KEY_OAUTH_CODE);
        String token = bundle.getString(KEY_GAME_TOKEN);
        // A missing or empty token leaves gameToken null instead of parsing an empty string.
        if (!TextUtils.isEmpty(token)) {
            gameToken = new GameToken(token);
        }
        String certification = bundle.getString(KEY_CERTIFICATION);
        if (!TextUtils.isEmpty(certification)) {
            // Any failure, whether from malformed JSON or thrown by toCertificationInfo, drops the
            // certification to null, so getCertificationInfo falls back to the token or the
            // default.
            try {
                certificationInfo = CertificationInfo.toCertificationInfo(new org.json.JSONObject(certification));
            } catch (Exception e) {
                certificationInfo = null;
            }
        }
    }

    /** Writes this response into the intent's extras, where the Bundle constructor reads it. */
    public void toIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.putExtra(KEY_COMMAND, command);
        intent.putExtra(KEY_ERROR_CODE, getErrorCode());
        intent.putExtra(KEY_ERROR_MSG, getErrorMsg());
        intent.putExtra(KEY_SWITCH_ACCOUNT, switchAccount);
        intent.putExtra(KEY_CHANNEL, channel);
        intent.putExtra(KEY_SERVICE_TOKEN, serviceToken);
        intent.putExtra(KEY_OAUTH_CODE, oauthCode);
        // Null objects are skipped, so the reader's empty checks leave them null again.
        if (gameToken != null) {
            intent.putExtra(KEY_GAME_TOKEN, gameToken.toJSON());
        }
        if (certificationInfo != null) {
            intent.putExtra(KEY_CERTIFICATION, CertificationInfo.toJson(certificationInfo));
        }
    }

    public boolean isSuccess() {
        return getErrorCode() == 1;
    }

    public GameToken getGameToken() {
        return gameToken;
    }

    public void setGameToken(GameToken gameToken) {
        this.gameToken = gameToken;
    }

    public boolean isSwitchAccount() {
        return switchAccount;
    }

    public void setSwitchAccount(boolean switchAccount) {
        this.switchAccount = switchAccount;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public String getOAuthCode() {
        return oauthCode;
    }

    public void setOAuthCode(String oauthCode) {
        this.oauthCode = oauthCode;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    /**
     * Never null: a reply without certification data reads as "nothing to remind, may close".
     * The login's game token carries the same information when the server sent it.
     */
    public CertificationInfo getCertificationInfo() {
        // Example of the order: with no certification extra but a token that has certification
        // info, the token's info is returned. With neither, a new default with canClose true is
        // returned, so isForceCertification reports false.
        if (certificationInfo != null) {
            return certificationInfo;
        }
        if (gameToken != null && gameToken.getCertificationInfo() != null) {
            return gameToken.getCertificationInfo();
        }
        // A fresh object is made on each call, so changes made to the returned default are not
        // kept.
        CertificationInfo none = new CertificationInfo();
        none.setCanClose(true);
        return none;
    }

    public void setCertificationInfo(CertificationInfo certificationInfo) {
        this.certificationInfo = certificationInfo;
    }

    public String getCertificationMsg() {
        return getCertificationInfo().getCertificateMessage();
    }

    /** Certification is forced when its prompt may not be closed. */
    public boolean isForceCertification() {
        return !getCertificationInfo().isCanClose();
    }
}
