/*
 * Holds one game login session: ids, the token and its signature, tourist and standalone flags,
 * anti-addiction data and result status. Instances are built from explicit values, from a parsed
 * GameLoginBean, or from the JSON text that toJSON produces, and toJSON writes them back out. The
 * JSON round trip carries only the keyed fields. uid, openId, errorMsg, certification and tourist
 * user info are not written. resultCode is written as "result" but not read back, so after
 * reloading these fields hold their defaults.
 */
package com.kwai.common.login;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.CertificationInfo;
import com.kwai.common.mock.login.bean.GameLoginBean;

import org.json.JSONObject;

public class GameToken {
    private static final String TAG = "GameToken";

    /**
     * The JSON constructor and toJSON both use these keys, so renaming one stops previously saved
     * strings from restoring that field.
     */
    private static final String KEY_GAME_ID = "game_id";
    private static final String KEY_GAME_TOKEN = "game_token";
    private static final String KEY_TOKEN_SIGN = "token_sign";
    private static final String KEY_TOURIST = "tourist";
    private static final String KEY_STANDALONE = "standalone";
    private static final String KEY_LOGIN_TYPE_BY_REFRESH_TOKEN = "loginByRefreshToken";
    private static final String KEY_ADDICTION_INFO = "addictionInfo";
    private static final String KEY_LOGIN_SCOPE = "loginScope";
    private static final String KEY_NEW_USER = "new_user";
    private static final String KEY_TOURIST_WITH_ACCOUNT = "tourist_with_account";
    private int resultCode;
    private String errorMsg = "";//错误描述

    private boolean isNewUser = false;

    private String gameToken;
    private String gameId;
    private String scope;
    private String tokenSign;

    /**
     * uid and openId are set only through their setters, never by a constructor.
     */
    private int uid;
    private boolean isTourist;
    private boolean isStandAlone;
    private String openId = "";
    private boolean loginByRefreshToken;//是否通过refresh token登录

    private KwaiTouristsUserInfo touristsUserInfo;
    private CertificationInfo certificationInfo;

    private AddictionInfo addictionInfo;

    private boolean isTouristWithAccount;

    /**
     * The shorter constructors delegate to the full one, defaulting loginByRefreshToken and
     * isNewUser to false and addictionInfo to null.
     */
    public GameToken(String gameId, String gameToken, String tokenSign, boolean isTourist, boolean isStandAlone) {
        this(gameId, gameToken, tokenSign, isTourist, isStandAlone, false, false, null);
    }

    public GameToken(String gameId, String gameToken, String tokenSign, boolean isTourist, boolean isStandAlone, boolean loginByRefreshToken) {
        this(gameId, gameToken, tokenSign, isTourist, isStandAlone, loginByRefreshToken, false, null);
    }

    public GameToken(String gameId, String gameToken, String tokenSign
            , boolean isTourist, boolean isStandAlone, boolean loginByRefreshToken, boolean isNewUser) {
        this(gameId, gameToken, tokenSign, isTourist, isStandAlone, loginByRefreshToken, isNewUser, null);
    }

    public GameToken(String gameId, String gameToken, String tokenSign
            , boolean isTourist, boolean isStandAlone, boolean loginByRefreshToken, boolean isNewUser, AddictionInfo addictionInfo) {
        // resultCode stays 0 and scope stays null unless set later.
        this.gameId = gameId;
        this.gameToken = gameToken;
        this.tokenSign = tokenSign;
        this.isTourist = isTourist;
        this.isStandAlone = isStandAlone;
        this.loginByRefreshToken = loginByRefreshToken;
        this.addictionInfo = addictionInfo;
        this.isNewUser = isNewUser;
    }

    public GameToken(GameLoginBean gameLoginBean, boolean isTourist, boolean isStandAlone, boolean loginByRefreshToken) {

        // gameLoginBean must be non-null because it is dereferenced at once.
        this.gameId = gameLoginBean.getGame_id();
        this.gameToken = gameLoginBean.getGame_token();
        this.tokenSign = gameLoginBean.getToken_sign();
        this.isTourist = isTourist;
        this.isStandAlone = isStandAlone;
        this.loginByRefreshToken = loginByRefreshToken;

        GameLoginBean.AddictionBean addictionBean = gameLoginBean.getAddiction();
        // Unlike the value constructors, this one never leaves addictionInfo null; with no
        // addiction bean it holds an empty AddictionInfo, so toJSON writes the addictionInfo key
        // for tokens built this way.
        AddictionInfo addictionInfo = new AddictionInfo();
        if (null != addictionBean) {
            addictionInfo.setAnonymous(addictionBean.isAnonymous());
            addictionInfo.setCanClose(addictionBean.isCanClose());
            addictionInfo.setGameTimeLeft(addictionBean.getGameTimeLeft());
            addictionInfo.setInterval(addictionBean.getInterval());
            addictionInfo.setMessage(addictionBean.getMessage());
            addictionInfo.setRemindStatus(addictionBean.getRemind_status());
            // The remind way is dereferenced without a check, so it must be present whenever an
            // addiction bean is.
            addictionInfo.setRemindWay(addictionBean.getRemind_way().getType());
            addictionInfo.setStatus(addictionBean.getStatus());
        }
        this.addictionInfo = addictionInfo;
        this.isNewUser = gameLoginBean.isNew_user();
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getTokenSign() {
        return tokenSign;
    }

    public void setTokenSign(String tokenSign) {
        this.tokenSign = tokenSign;
    }

    public boolean isTourist() {
        return isTourist;
    }

    public void setTourist(boolean tourist) {
        isTourist = tourist;
    }

    public boolean isStandAlone() {
        return isStandAlone;
    }

    public void setStandAlone(boolean standAlone) {
        isStandAlone = standAlone;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public AddictionInfo getAddictionInfo() {
        return addictionInfo;
    }

    public void setAddictionInfo(AddictionInfo addictionInfo) {
        this.addictionInfo = addictionInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * 获取用户授权的scope
     */
    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }


    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public boolean isLoginByRefreshToken() {
        return loginByRefreshToken;
    }

    public void setLoginByRefreshToken(boolean loginByRefreshToken) {
        this.loginByRefreshToken = loginByRefreshToken;
    }

    /**
     * After binding, the session is neither tourist nor standalone; isTouristWithAccount and every
     * other field keep their values.
     */
    public void bindSuccess() {
        isTourist = false;
        isStandAlone = false;
    }

    public boolean isTouristWithAccount() {
        return isTouristWithAccount;
    }

    public void setTouristWithAccount(boolean touristWithAccount) {
        isTouristWithAccount = touristWithAccount;
    }

    public KwaiTouristsUserInfo getTouristsUserInfo() {
        return touristsUserInfo;
    }

    public void setTouristsUserInfo(KwaiTouristsUserInfo touristsUserInfo) {
        this.touristsUserInfo = touristsUserInfo;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public CertificationInfo getCertificationInfo() {
        return certificationInfo;
    }

    public void setCertificationInfo(CertificationInfo certificationInfo) {
        this.certificationInfo = certificationInfo;
    }

    public GameToken(String jsonGameToken) {
        try {
            // Each string field tries the snake_case key first and falls back to camelCase; for
            // example {"gameId":"g1"} gives gameId "g1", and if both keys are missing optString
            // yields "". Absent booleans read as false.
            JSONObject json = new JSONObject(jsonGameToken);
            gameId = json.optString(KEY_GAME_ID);
            if (TextUtils.isEmpty(gameId)) {
                gameId = json.optString("gameId");
            }
            gameToken = json.optString(KEY_GAME_TOKEN);
            if (TextUtils.isEmpty(gameToken)) {
                gameToken = json.optString("gameToken");
            }
            tokenSign = json.optString(KEY_TOKEN_SIGN);
            if (TextUtils.isEmpty(tokenSign)) {
                tokenSign = json.optString("tokenSign");
            }
            isTourist = json.optBoolean(KEY_TOURIST);
            isStandAlone = json.optBoolean(KEY_STANDALONE);
            isNewUser = json.optBoolean(KEY_NEW_USER);
            loginByRefreshToken = json.optBoolean(KEY_LOGIN_TYPE_BY_REFRESH_TOKEN);
            scope = json.optString(KEY_LOGIN_SCOPE);
            if (json.has(KEY_ADDICTION_INFO)) {
                // getJSONObject throws if the value is not an object; the catch then skips
                // isTouristWithAccount, which keeps its default.
                JSONObject addictionJson = json.getJSONObject(KEY_ADDICTION_INFO);
                if (addictionJson != null) {
                    addictionInfo = AddictionInfo.toAddictionInfo(addictionJson);
                }
            }
            isTouristWithAccount = json.optBoolean(KEY_TOURIST_WITH_ACCOUNT, false);
        } catch (Exception e) {
            // Parse errors are only logged: fields assigned before the failure are kept, later
            // ones keep their defaults, and a partly filled object is returned.
            Log.e(TAG, "GameToken parse " + e.getMessage());
        }
    }

    public String toJSON() {
        try {
            // If any put throws, the method logs the error and returns "".
            JSONObject json = new JSONObject();
            json.put(KEY_GAME_ID, gameId);
            json.put(KEY_GAME_TOKEN, gameToken);
            json.put(KEY_TOKEN_SIGN, tokenSign);
            json.put(KEY_TOURIST, isTourist);
            json.put(KEY_LOGIN_TYPE_BY_REFRESH_TOKEN, loginByRefreshToken);
            json.put(KEY_STANDALONE, isStandAlone);
            // Putting a null value removes the key, so a null scope or token is left out, and
            // reading it back yields "" rather than null.
            json.put(KEY_LOGIN_SCOPE, scope);
            json.put(KEY_NEW_USER, isNewUser);
            if (null != addictionInfo) {
                json.put(KEY_ADDICTION_INFO, addictionInfo.toJSONObject());
            }
            json.put(KEY_TOURIST_WITH_ACCOUNT, isTouristWithAccount);
            // "result" is written for readers of this JSON, but the JSON constructor does not read
            // it back.
            json.put("result", getResultCode());
            return json.toString();
        } catch (Exception e) {
            Log.e(TAG, " toJson error " + e.getMessage());
        }
        return "";
    }
}
