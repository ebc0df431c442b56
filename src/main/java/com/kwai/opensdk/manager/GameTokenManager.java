/*
 * Sends account, login, token and phone-login requests to remote hosts and turns the JSON replies
 * into result objects or raw strings. Most public methods check their inputs and the network,
 * build a query or form map, send it through NetUtil with default headers from getHeaders, and
 * read the reply's "result" field, where 1 means success. Local failures use their own codes:
 * -1001 for missing input, -1000 when no network type is reported, and -10002 when the reply is
 * empty or cannot be parsed; getErrorMsg turns these and server codes into display text. Anonymous
 * and regular logins store the returned refresh token, and logins and refreshes set the local
 * server time from the reply's ts. The four phone-login calls set one-shot cookies before their
 * request and clear them afterwards.
 */
package com.kwai.opensdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.CertificationInfo;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.net.KwaiHttpRequest;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.KwaiTouristsUserInfo;
import com.kwai.common.mock.user.bean.PlatformAccountBean;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.internal.LocalServerTimeManager;
import com.kwai.opensdk.allin.internal.bind.GameBindKwaiResponse;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.NetUtil;
import com.kwai.opensdk.kwaigame.client.login.model.BlackTagLoginModel;
import com.kwai.opensdk.phonelogin.pwfree.base.PWAuthInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static methods and a log tag, so calls share state only through the singletons, preferences
 * and cookie settings they touch.
 */
public class GameTokenManager {
  private static final String TAG = "GameTokenManager";



  /**
   * Returns true only when a reply arrives, parses, and carries "result" equal to 1; missing
   * input, no network, an empty reply, any other code and a parse error all give false, and the
   * caller cannot tell them apart.
   */
  public static boolean verificationGameToken(Context context, String appId, String gameId,
      String gameToken) {

    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
      // the token itself is not written to the log
      Log.e(TAG, " appId is " + appId + " gameId " + gameId + " gameToken "
          + (TextUtils.isEmpty(gameToken) ? gameToken : "***"));
      return false;
    }

    // A null network type counts as offline, so no request is sent.
    if (NetworkUtil.getNetWorkType(context) == null) {
      return false;
    }

    String host = CommonConstant.getLoginHost() + "/game/verify_token";
    Map<String, String> map = new HashMap<>(3);
    map.put("app_id", appId);
    map.put("game_id", gameId);
    map.put("game_token", gameToken);
    String result = NetUtil.get(host, map, getHeaders(context));

    if (!TextUtils.isEmpty(result)) {
      try {
        JSONObject json = new JSONObject(result);
        // optInt falls back to 0, so a reply without a "result" field counts as a failure.
        int resultCode = json.optInt("result", 0);
        if (resultCode == 1) {

          return true;
        }
      } catch (Throwable e) {
        Log.e(TAG, " verificationGameToken " + e.toString());
      }
    }

    return false;
  }







  /**
   * The LiveInfo result code is -1001 when appId is empty, -1000 when offline, the server's
   * "result" when a reply parses, and -10002 when the reply is empty or fails to parse. Only appId
   * is checked here; gameId and gameToken may be empty. isPush chooses the live auth path, and
   * otherwise the watch-live auth path is used.
   */
  public static LiveInfo getLiveTokenByKwai(Context context, String appId, String gameId,
      String gameToken, String code,boolean isPush) {

    LiveInfo liveInfo = new LiveInfo();
    if (TextUtils.isEmpty(appId)) {
      liveInfo.setResultCode(-1001);
      return liveInfo;
    }

    if (NetworkUtil.getNetWorkType(context) == null) {
      liveInfo.setResultCode(-1000);
      return liveInfo;
    }

    // In parasitic-game mode with a stored token, the caller's appId, gameId and gameToken are all
    // replaced by the factory's values, so the passed ones only matter when no token is stored.
    if (MultiGame.getInstance().isInParasiticGame() && KwaiAPIFactory.getGameToken() != null) {
      appId = KwaiAPIFactory.getAppId();
      gameId = KwaiAPIFactory.getGameToken().getGameId();
      gameToken = KwaiAPIFactory.getGameToken().getGameToken();
    }
    String host = null;
    // The ids and token are joined into the URL query by string concatenation, while the optional
    // code travels in the form body.
    if(isPush){
      host = CommonConstant.getLoginHost() + "/game/live/auth?platform=ks&app_id="
          + appId + "&game_id=" + gameId
          + "&game_token=" + gameToken;

    }else {
      host = CommonConstant.getLoginHost() + "/game/watch-live/auth?platform=ks&app_id="
          + appId + "&game_id=" + gameId
          + "&game_token=" + gameToken;
    }

    Map<String, String> map = new HashMap<>();
    // With an empty code the body map stays empty but the request is still sent.
    if (!TextUtils.isEmpty(code)) {
      map.put("code", code);
    }
    String result = NetUtil.postFormJSON(host, map, getHeaders(context));

    if (!TextUtils.isEmpty(result)) {
      try {
        JSONObject json = new JSONObject(result);
        int resultCode = json.optInt("result", 0);
        String errorMsg = json.optString("error_msg");
        // The code and message are set before the success check, so a failure reply keeps the
        // server's code and text.
        liveInfo.setResultCode(resultCode);
        liveInfo.setErrorMsg(errorMsg);
        if (resultCode == 1) {
          String uid = json.optString("uid");
          String serviceToken = json.optString("service_token");
          String ssecurity = json.optString("ssecurity");
          String userHead = json.optString("user_head");
          String userGender = json.optString("user_gender");
          String userName = json.optString("user_name");
          // Absent certificate fields fall back to false or an empty string instead of failing.
          boolean liveCertificate = json.optBoolean("live_certificate",false);
          String certificateUrl = json.optString("certificate_url","");
          String certificateSid = json.optString("certificate_sid","");
          String certificateToken = json.optString("certificate_token","");
          String certificateKpn = json.optString("certificate_kpn","");
          liveInfo.setUserId(uid);
          liveInfo.setServiceToken(serviceToken);
          liveInfo.setSsecurity(ssecurity);
          liveInfo.setUserIcon(userHead);
          liveInfo.setUserGender(userGender);
          liveInfo.setUserName(userName);
          liveInfo.setLiveCertificate(liveCertificate);
          liveInfo.setCertificateUrl(certificateUrl);
          liveInfo.setCertificateSid(certificateSid);
          liveInfo.setCertificateToken(certificateToken);
          liveInfo.setCertificateKpn(certificateKpn);
        }
        // Any parsed reply returns here, whatever its code. -10002 below is reached only for an
        // empty reply, or when parsing throws, which also overwrites a code already set.
        return liveInfo;
      } catch (Throwable e) {
        Log.e(TAG, " verificationGameToken " + e.toString());
      }
    }
    liveInfo.setResultCode(-10002);
    return liveInfo;
  }

  /**
   * Requests an anonymous game token for appId using the same error codes as the other login
   * calls. On result 1 it builds a GameToken from the reply, with the isPC flag passed both
   * negated and as is, and attaches addiction, tourist account and certification data when those
   * blocks are present.
   */
  public static GameLoginResponse createAnonymous(Context context, String appId, boolean isPC) {

    GameLoginResponse response = new GameLoginResponse();
    if (TextUtils.isEmpty(appId)) {
      response.setErrorCode(-1001);
      return response;
    }

    if (NetworkUtil.getNetWorkType(context) == null) {
      response.setErrorCode(-1000);
      return response;
    }


    String host = CommonConstant.getLoginHost() + "/game/anonymous";

    Map<String, String> map = new HashMap<>(1);

    map.put("app_id", appId);

    String result = NetUtil.postFrom(host, map, getHeaders(context));

    if (!TextUtils.isEmpty(result)) {
      try {
        JSONObject json = new JSONObject(result);
        int resultCode = json.optInt("result", 0);
        String errorMsg = json.optString("error_msg");
        response.setErrorCode(resultCode);
        response.setErrorMsg(errorMsg);
        if (resultCode == 1) {
          long ts = json.optLong("ts");
          String addictionInfo = json.optString("addiction");
          String touristsInfo = json.optString("game_cloud_user");
          // The server time is set before the token is built. ts falls back to 0 when absent.
          LocalServerTimeManager.getInstance().initServerTime(context, ts);
          GameToken gameToken = new GameToken(json.optString("game_id"),
              json.optString("game_token"),json.optString("token_sign",""),!isPC,isPC,false,json.optBoolean("new_user"));
          // The refresh token is saved under the game id before the optional blocks are parsed. If
          // one of those blocks is malformed it stays saved, but the catch then falls through to
          // -10002 and no token is attached to the response.
          PreferenceUtil.saveRefreshToken(context, json.optString("game_id"),
              json.optString("refresh_token"),"kwai");

          if (!TextUtils.isEmpty(addictionInfo)) {
            // The converter may return null, and only a non-null result is attached.
            AddictionInfo info = AddictionInfo.toAddictionInfo(new JSONObject(addictionInfo));
            if (info != null) {
              gameToken.setAddictionInfo(info);
            }
          }
          // Absent user and password fields become empty strings, so a tourist info object is
          // still attached.
          if (!TextUtils.isEmpty(touristsInfo)) {
            JSONObject json1 = new JSONObject(touristsInfo);
            String user = json1.optString("user","");
            String password = json1.optString("password","");
            KwaiTouristsUserInfo touristsUserInfo = new KwaiTouristsUserInfo();
            touristsUserInfo.setUser(user);
            touristsUserInfo.setPassword(password);
            gameToken.setTouristsUserInfo(touristsUserInfo);
          }
            // The certification block is optional; it is attached only when present and converted
            // to a non-null object.
            String certification = json.optString("certification");
            if(!TextUtils.isEmpty(certification)){
                CertificationInfo info = CertificationInfo.toCertificationInfo(new JSONObject(certification));
                if(info != null){
                    gameToken.setCertificationInfo(info); // 防沉迷数据
                }
            }
          response.setGameToken(gameToken);
        }
        return response;
      } catch (Throwable e) {
        Log.e(TAG, " verificationGameToken " + e.toString());
      }
    }
    response.setErrorCode(-10002);
    return response;
  }

  /**
   * Builds the login body from the optional code and, when black-tag login is enabled in
   * CommonConfig, the model's service token. With an empty code and that option off, the map is
   * empty and login returns -1001 without sending anything.
   */
  public static GameLoginResponse loginByKwai(Context context, String platform, String appId,
      String code) {

    Map<String, String> map = new HashMap<>();
    if (!TextUtils.isEmpty(code)) {
      map.put("code", code);
    }
    if(CommonConfig.getInstance().isShowBlackTagLogin()) {
      map.put("service_token", BlackTagLoginModel.getInstance().getServiceToken());

    }

    return login(context, platform, appId, map, false, false);
  }

  /**
   * Posts the map as the form body, with platform and appId in the URL query. The map must be
   * non-null and non-empty, or the result is -1001. tourists and isBind are only passed on to the
   * parser, which copies them into the token.
   */
  public static GameLoginResponse login(Context context, String platform, String appId,
      Map<String, String> map, boolean tourists, boolean isBind) {
    GameLoginResponse response = new GameLoginResponse();
    if (TextUtils.isEmpty(appId) || map == null || map.isEmpty()) {
      response.setErrorCode(-1001);
      return response;
    }

    if (NetworkUtil.getNetWorkType(context) == null) {
      response.setErrorCode(-1000);
      return response;
    }

    String host = CommonConstant.getLoginHost() + "/game/login?platform="
        + platform + "&app_id=" + appId;

    String result = NetUtil.postFormJSON(host, map, getHeaders(context));

    if (!TextUtils.isEmpty(result)) {
      try {
        // parseGameLoginResponse catches its own exceptions and sets -10002 when no game token was
        // attached, so a malformed reply also returns here.
        parseGameLoginResponse(response, result, tourists, isBind);
        return response;
      } catch (Throwable e) {
        Log.e(TAG, " verificationGameToken " + e.toString());
      }
    }

    // Reached when the reply is empty, or when parsing throws an Error, which the parser's
    // Exception catch does not take.
    response.setErrorCode(-10002);
    return response;
  }

  /**
   * Binds an account to the given game token and reports the server code, message, optional
   * certification and any linked platform accounts. code is put into the body without an emptiness
   * check, and black-tag login adds the service token as in the login path.
   */
  public static GameBindKwaiResponse bindKwaiAccount(Context context, String appId, String code, String gameId,
      String gameToken, String platform) {
    GameBindKwaiResponse response = new GameBindKwaiResponse();
    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
      response.setErrorCode(-1001);
      return response;
    }

    if (NetworkUtil.getNetWorkType(context) == null) {
      response.setErrorCode(-1000);
      return response;
    }

    String host = CommonConstant.getLoginHost() + "/game/bind?platform="+platform+"&app_id=" + appId
        + "&game_id=" + gameId
        + "&game_token=" + gameToken;

    Map<String,String > params = new HashMap<>();
    params.put("code",code);
    if(CommonConfig.getInstance().isShowBlackTagLogin()) {
      params.put("service_token", BlackTagLoginModel.getInstance().getServiceToken());
    }


    String result = NetUtil.postFormJSON(host, params, getHeaders(context));
    if (!TextUtils.isEmpty(result)) {
      try {
        JSONObject json = new JSONObject(result);
        int resultCode = json.optInt("result", 0);
        String certification = json.optString("certification");
        String errorMsg = json.optString("error_msg");
        // The code and message are stored before the optional blocks, but a later parse error
        // falls through to -10002 and replaces them.
        response.setErrorCode(resultCode);
        response.setErrorMsg(errorMsg);
        if(!TextUtils.isEmpty(certification)){
          CertificationInfo info = CertificationInfo.toCertificationInfo(new JSONObject(certification));
          if(info != null){
            response.setCertificationInfo(info);
          }
        }

        // getJSONArray and getJSONObject are strict. If "platform_account" is not an array, or an
        // element is not an object, they throw, and the response ends with -10002 instead of the
        // server's code.
        if (json.has("platform_account")) {
          List<PlatformAccountBean> platformAccounts = new ArrayList<>();
          JSONArray platformAccountsBean = json.getJSONArray("platform_account");
          for (int i = 0; i < platformAccountsBean.length(); i++) {
            JSONObject bean = platformAccountsBean.getJSONObject(i);
            String channel = bean.optString("channel");
            String nickname = bean.optString("nickname");
            PlatformAccountBean account = new PlatformAccountBean();
            account.setChannel(channel);
            account.setNickname(nickname);
            platformAccounts.add(account);
          }
          response.setPlatformAccountBeans(platformAccounts);
        }
        return response;
      } catch (Throwable e) {
        Log.e(TAG, " verificationGameToken " + e.toString());
      }
    }

    response.setErrorCode(-10002);
    return response;
  }

  /**
   * Fetches user info and returns its "user_name", or "" on missing input, no network, an empty
   * reply or a parse error. The "result" code is not checked, so any parsable reply gives its
   * user_name or "". Inputs are logged only in the test environment.
   */
  public static String getUserName(Context context, String appId, String gameId, String gameToken) {
    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
      if (CommonConfigManager.isTestEnv()) {
        Log.e(TAG, " appId is " + appId + " gameId " + gameId + " gameToken " + gameToken);
      }
      return "";
    }

    if (NetworkUtil.getNetWorkType(context) == null) {
      return "";
    }

    String host = CommonConstant.getLoginHost() + "/game/user_info";
    Map<String, String> map = new HashMap<>(3);
    map.put("app_id", appId);
    map.put("game_id", gameId);
    map.put("game_token", gameToken);
    String result = NetUtil.get(host, map, getHeaders(context));

    if (!TextUtils.isEmpty(result)) {
      try {
        JSONObject json = new JSONObject(result);
        return json.optString("user_name", "");
      } catch (Throwable e) {
        Log.e(TAG, " verificationGameToken " + e.toString());
      }
    }

    return "";
  }

  /**
   * Uses the same user-info request as getUserName but reads "ks_openid", so calling both sends
   * two separate requests.
   */
  public static String getKwaiOpenId(Context context, String appId, String gameId,
      String gameToken) {
    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
      if (CommonConfigManager.isTestEnv()) {
        Log.e(TAG, " appId is " + appId + " gameId " + gameId + " gameToken " + gameToken);
      }
      return "";
    }

    if (NetworkUtil.getNetWorkType(context) == null) {
      return "";
    }

    String host = CommonConstant.getLoginHost() + "/game/user_info";
    Map<String, String> map = new HashMap<>(3);
    map.put("app_id", appId);
    map.put("game_id", gameId);
    map.put("game_token", gameToken);
    String result = NetUtil.get(host, map, getHeaders(context));

    if (!TextUtils.isEmpty(result)) {
      try {
        JSONObject json = new JSONObject(result);
        return json.optString("ks_openid", "");
      } catch (Throwable e) {
        Log.e(TAG, " verificationGameToken " + e.toString());
      }
    }

    return "";
  }

  /**
   * Fire-and-forget logout. The reply is ignored, and missing input, a null context or no network
   * return silently.
   */
  public static void logoff(Context context, String appId, String gameId,
      String gameToken) {
    if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameId) || TextUtils
        .isEmpty(gameToken)) {
      return;
    }
    if (NetworkUtil.getNetWorkType(context) == null) {
      return;
    }
    String host = CommonConstant.getLoginHost() + "/game/logout";
    Map<String, String> map = new HashMap<>(3);
    map.put("app_id", appId);
    map.put("game_id", gameId);
    map.put("game_token", gameToken);
    NetUtil.postFrom(host, map, getHeaders(context));
  }

  /**
   * Gives null when refreshTokenV2 gives null (missing input, offline, or an empty or unparsable
   * reply), and also when the server's result is not 1, because no token is attached then.
   */
  public static GameToken refreshToken(Context context, String appId, String gameId,
      String refreshToken, boolean tourists, boolean isBind) {
    GameLoginResponse response = refreshTokenV2(context, appId, gameId, refreshToken, tourists,isBind);
    if (response == null) {
      return null;
    }
    return response.getGameToken();
  }

  /**
   * Unlike the other calls, local failures return null instead of a coded response. A parsed reply
   * always returns a response carrying the server's code and message, with a GameToken only on
   * result 1.
   */
  public static GameLoginResponse refreshTokenV2(Context context, String appId, String gameId,
      String refreshToken, boolean tourists, boolean isBind) {
    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameId) || TextUtils
        .isEmpty(refreshToken)) {
      if (CommonConfigManager.isTestEnv()) {
        Log.e(TAG, " appId is " + appId + " gameId " + gameId + " refreshToken " + refreshToken);
      }
      return null;
    }

    if (NetworkUtil.getNetWorkType(context) == null) {
      return null;
    }

    String host = CommonConstant.getLoginHost() + "/game/refresh_token";
    Map<String, String> map = new HashMap<>(3);
    map.put("app_id", appId);
    map.put("game_id", gameId);
    map.put("refresh_token", refreshToken);
    String result = NetUtil.postFrom(host, map, getHeaders(context));

    if (!TextUtils.isEmpty(result)) {
      try {
        JSONObject json = new JSONObject(result);
        GameLoginResponse response = new GameLoginResponse();
        // optInt without a default also yields 0, so the stored code and the success test agree
        // when "result" is missing.
        response.setErrorCode(json.optInt("result"));
        response.setErrorMsg(json.optString("error_msg"));
        if (json.optInt("result", 0) == 1) {
          String game_token = json.optString("game_token");
          String token_sign = json.optString("token_sign");
          long ts = json.optLong("ts");
          String addiction_info = json.optString("addiction");
            String certification = json.optString("certification");
          LocalServerTimeManager.getInstance().initServerTime(context, ts);
          // The token takes the caller's gameId, not a reply field, and the caller's tourists and
          // isBind flags. No new refresh token is saved and the factory is not notified here,
          // unlike parseGameLoginResponse.
          GameToken gameToken = new GameToken(gameId, game_token, token_sign, tourists,isBind);
          if (!TextUtils.isEmpty(addiction_info)) {
            AddictionInfo info = AddictionInfo.toAddictionInfo(new JSONObject(addiction_info));
            if (info != null) {
              gameToken.setAddictionInfo(info);
            }
          }
            if(!TextUtils.isEmpty(certification)){
                CertificationInfo info = CertificationInfo.toCertificationInfo(new JSONObject(certification));
                if(info != null){
                    gameToken.setCertificationInfo(info);
                }
            }

          response.setGameToken(gameToken);
        }
        return response;
      } catch (Throwable e) {
        Log.e(TAG, " verificationGameToken " + e.toString());
      }
    }

    return null;
  }

  /**
   * Each call builds a new KwaiHttpRequest and returns its default header map.
   */
  private static Map<String, String> getHeaders(Context context) {
    KwaiHttpRequest request = new KwaiHttpRequest();
    return request.getDefaultHeaders();
  }

  /**
   * A non-empty server message always wins. Otherwise known codes map to string resources through
   * the factory context, -1 gives an empty string, and any other code fills the generic
   * login-error resource; for example getErrorMsg(7, "") formats that resource with "7", while
   * getErrorMsg(-1000, "busy") returns "busy".
   */
  public static String getErrorMsg(int resultCode,String msg) {
    if (!TextUtils.isEmpty(msg)) {
      return msg;
    }
    if (resultCode == -1000) {
      return ResourceManager
          .getString(KwaiAPIFactory.getContext(), "kwai_opensdk_check_network");
    } else if (resultCode == -1001) {
      return ResourceManager
          .getString(KwaiAPIFactory.getContext(), "kwai_opensdk_http_error_param");
    } else if (resultCode == -10002) {
      return ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_http_timeout");
    } else if (resultCode == 0) {
      return ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_server_error");
    } else if(resultCode == -1003){
      return ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_no_token");
    } else if(resultCode == -1004){
      return ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_token_expired");
    }

    else if(resultCode == 100200100){
      return ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_server_error_param");
    } else if(resultCode == 100200500){
      return ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_server_inner_error");
    } else if(resultCode == 100201000){
      return ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_server_bind_error");
    } else if(resultCode == 100201001){
      return ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_server_login_expired");
    } else if(resultCode == 100201101){
      return ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_bind_fail_has_bind_ther_account");
    } else if(resultCode == 100201102){
      return ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_bind_fail_this_account_has_bind");
    } else if(resultCode == 100202000){
      return ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_login_user_error");
    } else if(resultCode == 100202001){
      return ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_login_user_expired");
    } else if(resultCode == 100201116){
      return ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_login_user_banned");
    } else if(resultCode == -1){
      return "";
    }
    // The code is passed to String.format as a String, not an int.
    return String.format(ResourceManager
        .getString(KwaiAPIFactory.getContext(), "kwai_opensdk_login_error"), resultCode+"");
  }


  /**
   * Fills the response in place and swallows all exceptions. On a failure before a game token is
   * attached, the code becomes -10002; otherwise the response keeps what was already set.
   */
  public static void parseGameLoginResponse(GameLoginResponse response, String result,
      boolean tourists , boolean isBind){
    try{
      Context context = KwaiAPIFactory.getContext();
      JSONObject json = new JSONObject(result);
      int resultCode = json.optInt("result", 0);
      String errorMsg = json.optString("error_msg");
      // The server code and message are stored first, so a non-1 reply leaves them set with no
      // token.
      response.setErrorCode(resultCode);
      response.setErrorMsg(errorMsg);

      if (resultCode == 1) {
        long ts = json.optLong("ts");
        String addiction_info = json.optString("addiction");
        String certification = json.optString("certification");
        LocalServerTimeManager.getInstance().initServerTime(context, ts);
        // Tourist state comes from the caller, and the two following boolean arguments are always
        // false here; new_user falls back to false when absent.
        GameToken gameToken = new GameToken(json.optString("game_id"),
                json.optString("game_token"),json.optString("token_sign",""),tourists,false,false,json.optBoolean("new_user"));
        gameToken.setOpenId(json.optString("open_id"));
        // isBind is recorded on the token as its tourist-with-account flag, and the server message
        // is copied onto the token as well.
        gameToken.setTouristWithAccount(isBind);
        gameToken.setErrorMsg(errorMsg);
        if (!TextUtils.isEmpty(addiction_info)) {
          AddictionInfo info = AddictionInfo.toAddictionInfo(new JSONObject(addiction_info));
          if (info != null) {
            gameToken.setAddictionInfo(info);
          }
        }
          if(!TextUtils.isEmpty(certification)){
              CertificationInfo info = CertificationInfo.toCertificationInfo(new JSONObject(certification));
              if(info != null){
                  gameToken.setCertificationInfo(info);
                  // Certification goes onto both the token and the response, so callers can read
                  // it without the token.
                  response.setCertificationInfo(info);
              }
          }
          // The token is attached before the factory callback and the refresh-token save. If
          // either of those throws an Exception, the catch sees a token and keeps code 1.
          response.setGameToken(gameToken);

        KwaiAPIFactory.onGetGameToken(gameToken);
        PreferenceUtil.saveRefreshToken(context, json.optString("game_id"),
                json.optString("refresh_token"),"kwai");
      }
    } catch (Exception e){
      e.printStackTrace();
      if (response.getGameToken() == null) {
        response.setErrorCode(-10002);
      }
    }
  }

  /**
   * Returns the raw reply string of the quick-login request, or "" when the context, auth info,
   * its token or the type is missing, or when offline. Device id and language go in one-shot
   * cookies, and the empty map set afterwards clears them for later requests.
   */
  public static String phoneQuickLogin(Context context, PWAuthInfo pwAuthInfo, String appId, PWFreeType type) {
    if (context == null || pwAuthInfo == null || TextUtils.isEmpty(pwAuthInfo.getToken()) || type == null) {
      Log.e(TAG, " phoneQuickLogin error " + ((pwAuthInfo == null || TextUtils.isEmpty(pwAuthInfo.getToken())) ? "token is null" : "") + " " + (type == null ? "type is null" : ""));
      return "";
    }

    if (NetworkUtil.getNetWorkType(context) == null) {
      return "";
    }

    String host = CommonConstant.getPhoneQuickLoginHost() + "/pass/kuaishou/login/quick";
    Map cookies = new HashMap<>();
    cookies.put("did", CommonConfigManager.getDeviceId(context));
    // The language tag joins language and country with a hyphen, for example "en" and "US" give
    // "en-US", and an empty country gives "en-".
    cookies.put("language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
    NetworkUtil.setOnceCookie(cookies);
    Map<String, String> map = new HashMap<>(3);
    map.put("sid", "kuaishou.oauth");
    map.put("token", pwAuthInfo.getToken());
    // Only the CTCC type adds the access code to the body.
    if(type == PWFreeType.CTCC){
      map.put("code", pwAuthInfo.getAccessCode());
    }
    map.put("appId", appId);
    // The type is sent as its numeric value, and kpn comes from the factory's app id, not from the
    // appId argument.
    map.put("type", String.valueOf(type.getValue()));
    map.put("createId", "true");
    map.put("kpn", KwaiAPIFactory.getAppId());
    String response = NetUtil.postFrom(host, map, getHeaders(context));
    NetworkUtil.setOnceCookie(new HashMap<>());
    return response;
  }

  /**
   * Returns the raw reply of the multi-user token request, or "" on missing input or when offline.
   * mobileCountryCode is not checked and is put into the body as given. The cookies are set and
   * cleared as in phoneQuickLogin.
   */
  public static String getTokenByTargetId(Context context, String mobileCountryCode, String mobile,
      String multiUserToken, String targetUserId) {
    if (context == null || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(multiUserToken)
        || TextUtils.isEmpty(targetUserId)) {
      Log.e(TAG, " getTokenByTargetId error "
          + (TextUtils.isEmpty(mobile) ? " phone is null " : "") + " "
          + (TextUtils.isEmpty(multiUserToken) ? " multiUserToken is null" : "") + " "
          + (TextUtils.isEmpty(targetUserId) ? " targetUserId is null" : ""));
      return "";
    }

    if (NetworkUtil.getNetWorkType(context) == null) {
      return "";
    }

    String host = CommonConstant.getPhoneQuickLoginHost() + "/pass/kuaishou/login/multiUserToken";
    Map cookies = new HashMap<>();
    cookies.put("did", CommonConfigManager.getDeviceId(context));
    cookies.put("language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
    NetworkUtil.setOnceCookie(cookies);
    Map<String, String> map = new HashMap<>();
    map.put("sid", "kuaishou.oauth");
    map.put("countryCode", mobileCountryCode);
    map.put("phone", mobile);
    map.put("multiUserToken", multiUserToken);
    map.put("targetUserId", targetUserId);
    String response = NetUtil.postFrom(host, map, getHeaders(context));
    NetworkUtil.setOnceCookie(new HashMap<>());

    return response;
  }

  /**
   * Requests an SMS code and returns the raw reply, or "" on a missing context, country code or
   * phone, or when offline. The same one-shot cookie handling as the other phone-login calls
   * applies.
   */
  public static String requestMobileCode(Context context, String mobileCountryCode, String mobile) {
    if (context == null || TextUtils.isEmpty(mobileCountryCode) || TextUtils.isEmpty(mobile)) {
      Log.e(TAG, " requestMobileCode error"
          + (TextUtils.isEmpty(mobileCountryCode) ? " countryCode is null " : "  ") + " "
          + (TextUtils.isEmpty(mobile) ? " phone is null " : ""));
      return "";
    }

    if (NetworkUtil.getNetWorkType(context) == null) {
      return "";
    }

    String host = CommonConstant.getPhoneQuickLoginHost() + "/pass/kuaishou/sms/requestMobileCode";
    Map cookies = new HashMap<>();
    cookies.put("did", CommonConfigManager.getDeviceId(context));
    cookies.put("language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
    NetworkUtil.setOnceCookie(cookies);
    Map<String, String> map = new HashMap<>();
    map.put("sid", "kuaishou.oauth");
    map.put("type", "53");
    map.put("countryCode", mobileCountryCode);
    map.put("phone", mobile);
    String response = NetUtil.postFrom(host, map, getHeaders(context));
    NetworkUtil.setOnceCookie(new HashMap<>());

    return response;
  }

  /**
   * Exchanges an SMS code for a login reply, returned raw. Any missing input or an offline device
   * gives "". createId is sent as "true", as in phoneQuickLogin.
   */
  public static String getTokenByMobileCode(Context context, String mobileCountryCode, String mobile,
      String code) {
    if (context == null || TextUtils.isEmpty(mobileCountryCode) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
      Log.e(TAG, " getTokenByMobileCode error"
          + (TextUtils.isEmpty(mobileCountryCode) ? " countryCode is null " : "  ") + " "
          + (TextUtils.isEmpty(mobile) ? " phone is null " : "") + " "
          + (TextUtils.isEmpty(code) ? " smsCode is null " : ""));
      return "";
    }

    if (NetworkUtil.getNetWorkType(context) == null) {
      return "";
    }

    String host = CommonConstant.getPhoneQuickLoginHost() + "/pass/kuaishou/login/mobileCode";
    Map cookies = new HashMap<>();
    cookies.put("did", CommonConfigManager.getDeviceId(context));
    cookies.put("language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
    NetworkUtil.setOnceCookie(cookies);
    Map<String, String> map = new HashMap<>();
    map.put("sid", "kuaishou.oauth");
    map.put("countryCode", mobileCountryCode);
    map.put("phone", mobile);
    map.put("smsCode", code);
    map.put("createId", "true");
    String response = NetUtil.postFrom(host, map, getHeaders(context));
    NetworkUtil.setOnceCookie(new HashMap<>());

    return response;
  }
}
