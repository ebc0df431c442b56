/*
 * Queries and drives real-name certification against the login host: a synchronous status query, a
 * gift-pack config request, a heartbeat that returns addiction info, and a name and ID-number
 * verification post, plus opening the certification view through KwaiRouter.
 * checkUserCertification runs on an AsyncTask thread and either opens the view at once or first
 * calls queryUserCertification, posting its direct results to the main looper. Request headers
 * come from getHeaders, which reads the channel name and SDK version from CertificationGlobalData.
 * queryUserCertification also writes its result into CertificationGlobalData and PreferenceUtil,
 * and reports an adult value of 1, 2 or 0 to CommonConfigManager.
 */
package com.kwai.opensdk.kwaigame.client.certification;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInAntiAddictDelegate;
import com.kwai.common.antiaddict.KwaiAntiAddictionDispatcher;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.utils.DeviceUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.PackageUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.internal.utils.BuzNetUtil;
import com.kwai.opensdk.kwaigame.client.certification.antiaddiction.HeartBeatType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证和获取认证状态功能
 * 1. 获取当前用户是否实名认证
 * 2. 实名认证流程
 * 3. 实名认证弹框回调处理
 * <p>
 */

public class CertificationManager {

  private static final String TAG = "CertificationManager";

  public static final String TYPE_GAME_GIFT_ACTIVITY = "1";


  /**
   * 调起 实名认证
   * @param activity
   * @param certificationCallback
   * @param appId
   * @param gameId
   * @param gameToken
   * @param needCheckInfoAgain
   */
  public static void checkUserCertification(final Activity activity,
      final CertificationCallback certificationCallback, final String appId,
      final String gameId, final String gameToken, final boolean needCheckInfoAgain) {
    // Work starts on an AsyncTask pool thread because queryUserCertification blocks on a network
    // request; anything touching callbacks or the view is posted back through the main-looper
    // handler created next.
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {

        final Handler handler = new Handler(Looper.getMainLooper());

        // 网关是否需要检查一下实名认证信息，如果需要调接口，如果不需要，直接调起实名认证
        if (!needCheckInfoAgain) {
          // On the main thread, a one-shot wrapper is registered in CertificationGlobalData before
          // the view opens. It forwards the first success or failure to the caller, if one was
          // given, and then unregisters itself.
          handler.post(new Runnable() {
            @Override
            public void run() {
              CertificationGlobalData.registerCertificationCallback(new CertificationCallback() {
                @Override
                public void onCertificationFailure(int code, String message) {
                  if (certificationCallback != null) {
                    certificationCallback.onCertificationFailure(code, message);
                  }
                  CertificationGlobalData.unRegisterCertificationCallback(this);
                }

                @Override
                public void onCertificationSuccess() {
                  if (certificationCallback != null) {
                    certificationCallback.onCertificationSuccess();
                  }
                  CertificationGlobalData.unRegisterCertificationCallback(this);
                }
              });
              // The certification view gets the app id, game token and game id as extras; its
              // outcome reaches the caller only through the registered wrapper, not through this
              // router response.
              KwaiRouter.getInstance()
                  .get(KwaiRouterCatalog.VIEW_CERTIFICATION)
                  .with("extra_appid", appId)
                  .with("extra_game_token", gameToken)
                  .with("extra_game_id", gameId)
                  .request(new KwaiRouter.RouterResponse() {
                    @Override
                    public void handleResponse(String routerUri) {

                      try {
                        JSONObject jsonObject = new JSONObject(routerUri);
                        // The router answer is a JSON string; any "code" other than "1", including
                        // a missing one (optString gives ""), counts as not certified. That
                        // triggers forceLogout on the anti-addiction delegate only when
                        // ConfigTask.isCertRequired() is true and a delegate exists.
                        if (!jsonObject.optString("code")
                            .equals("1")) {
                          if (ConfigTask.isCertRequired()) {// 当前是强制模式还是弹窗模式
                            AllInAntiAddictDelegate allInAntiAddictDelegate =
                                KwaiAntiAddictionDispatcher.getIns().getDelegate();
                            if (allInAntiAddictDelegate != null) {
                              allInAntiAddictDelegate.forceLogout();
                            }
                          }
                        }
                      } catch (JSONException e) {
                        // An unparsable router answer is only logged, so no logout happens in that
                        // case.
                        Flog.e(TAG, Log.getStackTraceString(e));
                      }
                    }
                  });
            }
          });
          // Skips the status query, since the view has already been requested.
          return;
        }

        // Blocking call, allowed here because this runs off the main thread.
        final CertificationResponse certificationResponse = queryUserCertification(
            CertificationGlobalData.getContext(), appId, gameId, gameToken);
        // isSuccess reflects only the server's certificated flag, so a server result of 1 with
        // certificated false falls through to the last branch.
        if (certificationResponse != null && certificationResponse.isSuccess()) {
          //成功
          if (certificationCallback != null) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                certificationCallback.onCertificationSuccess();
              }
            });
          }
        } else if (certificationResponse == null) {
          //网络异常
          if (certificationCallback != null) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                certificationCallback.onCertificationFailure(-102, ResourceManager
                    .getString(CertificationGlobalData.getContext(), "kwai_certification_error_no_network"));
              }
            });
          }
        } else if (certificationResponse != null && certificationResponse.getCode() != 1) {
          // Covers local failures from queryUserCertification (-1001 missing parameters, -1000 no
          // network, -10002 empty or unparsable reply) and any non-1 server result. For a server
          // result such as 0, codeMsg was never set, so the caller receives a null message.
          if (certificationCallback != null) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                certificationCallback
                    .onCertificationFailure(certificationResponse.getCode(), certificationResponse.getCodeMsg());
              }
            });
          }
        } else {
          // The query succeeded (code 1) but the user is not certified, so the certification view
          // opens exactly as on the direct path; keep both copies of this block in step when
          // changing the flow.
          handler.post(new Runnable() {
            @Override
            public void run() {
              CertificationGlobalData.registerCertificationCallback(new CertificationCallback() {
                @Override
                public void onCertificationFailure(int code, String message) {
                  if (certificationCallback != null) {
                    certificationCallback.onCertificationFailure(code, message);
                  }
                  CertificationGlobalData.unRegisterCertificationCallback(this);
                }

                @Override
                public void onCertificationSuccess() {
                  if (certificationCallback != null) {
                    certificationCallback.onCertificationSuccess();
                  }
                  CertificationGlobalData.unRegisterCertificationCallback(this);
                }
              });
              KwaiRouter.getInstance()
                  .get(KwaiRouterCatalog.VIEW_CERTIFICATION)
                  .with("extra_appid", appId)
                  .with("extra_game_token", gameToken)
                  .with("extra_game_id", gameId)
                  .request(new KwaiRouter.RouterResponse() {
                    @Override
                    public void handleResponse(String routerUri) {

                      try {
                        JSONObject jsonObject = new JSONObject(routerUri);
                        if (!jsonObject.optString("code")
                            .equals("1")) {
                          if (ConfigTask.isCertRequired()) {// 当前是强制模式还是弹窗模式
                            AllInAntiAddictDelegate allInAntiAddictDelegate =
                                KwaiAntiAddictionDispatcher.getIns().getDelegate();
                            if (allInAntiAddictDelegate != null) {
                              allInAntiAddictDelegate.forceLogout();
                            }
                          }
                        }
                      } catch (JSONException e) {
                        Flog.e(TAG, Log.getStackTraceString(e));
                      }
                    }
                  });
            }
          });
        }
      }
    });
  }


  /**
   * 为请求准备 cookie headers
   *
   * @param cookie
   * @return
   */
  public static Map<String, String> getCookieWithDefaultHeaders(Context context,
      Map<String, String> cookie) {
    // Starts from the default headers and joins the cookie entries as key=value pairs separated by
    // ";". For example, {game_id=g, game_token=t} gives "game_id=g;game_token=t", with the order
    // following HashMap iteration. A null or empty map adds no Cookie header.
    Map<String, String> headers = getHeaders(context);
    if (cookie == null) {
      cookie = new HashMap<>();
    }
    if (cookie != null && cookie.size() > 0) {
      StringBuilder cookieStringBuilder = new StringBuilder();
      for (Map.Entry<String, String> entry : cookie.entrySet()) {
        cookieStringBuilder.append(entry.getKey());
        cookieStringBuilder.append("=");
        cookieStringBuilder.append(entry.getValue());
        cookieStringBuilder.append(";");
      }
      // Drops the trailing ";"; the size check above guarantees the builder is not empty here.
      cookieStringBuilder.deleteCharAt(cookieStringBuilder.length() - 1);
      headers.put("Cookie", cookieStringBuilder.toString());
    }
    return headers;
  }

  /**
   * 为请求准备默认headers
   *
   * @return
   */
  private static Map<String, String> getHeaders(Context context) {
    // A new map is built on every call, so callers may add entries to it without affecting other
    // requests.
    Map<String, String> headers = new HashMap<>();
    headers.put("device-id",
        CommonConfigManager.getDeviceId(context));
    headers.put("os-version", Build.VERSION.RELEASE);
    headers.put("device-model", DeviceUtil.getDeviceModel());
    headers.put("network-type", NetworkUtil.getNetWorkType(context));
    headers.put("sdk-version", CertificationGlobalData.sChannelSdkVersion);
    headers.put("app-version", PackageUtil.getPackageVersion(context));
    headers.put("package", context.getPackageName() + "");
    headers.put("app-version-code", PackageUtil.getVersionCode(context) + "");
    headers.put("os", "android");
    headers.put("user-agent", "game-cloud-sdk");
    // The channel header is "sogame_oauth" only when the channel name is exactly "sogame_game";
    // any other value, including null or empty, gives "ks".
    if (!TextUtils.isEmpty(CertificationGlobalData.sChannelName) && CertificationGlobalData.sChannelName.equals("sogame_game")) {
      headers.put("channel", "sogame_oauth");
    } else {
      headers.put("channel", "ks");
    }
    // The gid header is sent only when a global id is available.
    if (!TextUtils.isEmpty(CommonConfigManager.getGlobalId())) {
      headers.put("gid", CommonConfigManager.getGlobalId());
    }
    // Formatted as language_country, e.g. "zh_CN"; a locale without a country gives "en_".
    headers.put("locale", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
    return headers;
  }

  /**
   * 用户实名认证状态查询
   * 1. 在网络连接条件下，获取用户实名认证状态，
   * 2. 认证状态信息由CertificationResponse返回
   * 3. 该接口是同步接口， 内部会进行网络请求
   *
   * @param context
   * @param appId
   * @param kwaiGameId
   * @param gameToken
   */
  public static CertificationResponse queryUserCertification(Context context, String appId, String kwaiGameId, String gameToken) {
    // Always returns a response object, never null. Code 1 means the server answered with result
    // 1, -1001 means missing arguments, -1000 means no network, -10002 means an empty or
    // unparsable reply, and any other value is the server's own result.
    CertificationResponse certificationResponse = new CertificationResponse();

    // Rejects missing arguments before any network access; the test-environment log shows appId
    // and gameId but reports the token only as empty or not.
    if (TextUtils.isEmpty(appId)
        || TextUtils.isEmpty(kwaiGameId)
        || TextUtils.isEmpty(gameToken)) {
      if (CommonConfigManager.isTestEnv()) {
        com.kwai.opensdk.allin.internal.log.Log.e(TAG, " appId is " + appId + " gameId " + kwaiGameId + " gameToken empty " + TextUtils.isEmpty(gameToken));
      }
      certificationResponse.setCode(-1001);
      certificationResponse.setCodeMsg(ResourceManager.getString(context, "kwai_certification_error_no_param"));
      return certificationResponse;
    }

    // A null network type is treated as offline.
    String netWorkType = NetworkUtil.getNetWorkType(context);
    if (netWorkType == null) {
      certificationResponse.setCode(-1000);
      certificationResponse.setCodeMsg(ResourceManager.getString(context, "kwai_certification_error_no_network"));
      return certificationResponse;
    }
    String getUrl = CommonConstant.getLoginHost() + "/game/user_info";

    Map<String, String> queryParams = new HashMap<>(3);
    queryParams.put("app_id", appId);
    queryParams.put("game_id", kwaiGameId);
    queryParams.put("game_token", gameToken);

    // Blocking GET with the ids as query parameters; an empty or null body falls through to the
    // -10002 path below.
    String certificationInfo = BuzNetUtil.get(getUrl, queryParams, getHeaders(context));
    if (!TextUtils.isEmpty(certificationInfo)) {
      try {
        JSONObject jsonObject = new JSONObject(certificationInfo);
        // optInt yields 0 when "result" is absent or not numeric, so such a reply is handled as a
        // server failure rather than as a success.
        int code = jsonObject.optInt("result");
        if (code == 1) {
          certificationResponse.setCode(1);
          certificationResponse.setCertification(jsonObject.optBoolean("certificated"));
          certificationResponse.setAdult(jsonObject.optBoolean("adult"));
        } else {
          // On a non-1 result the certificated and adult flags stay false; the adult flag is not
          // persisted and the cached adult value, if present, is reported below.
          certificationResponse.setCode(jsonObject.optInt("result"));
        }
        if (certificationResponse.isCertification()) {
          /*已经实名认证过,则增加一个 KEY 为游戏 ID ，Value 为 true 的 本地缓存，避免先支付后认证*/
          PreferenceUtil.saveRealNameRegisterAsTrue(context, kwaiGameId, CertificationGlobalData.sChannelName);
        }
        // The adult flag is persisted only on a server success, so a failed query never overwrites
        // a cached value.
        if (code == 1) {
          PreferenceUtil.saveIsAdults(context, kwaiGameId, certificationResponse.isAdult(), CertificationGlobalData.sChannelName);
        }
        // Cached per game id even for a non-1 result; the -10002 path below never reaches this
        // line, so a timeout leaves the previous cached entry in place.
        CertificationGlobalData.putUserCertificationResponse(kwaiGameId, certificationResponse);

        // Adult status is reported as 1 for adult and 2 for minor; on a non-1 result it comes from
        // the persisted flag when one exists, and 0 means unknown.
        if (code == 1) {
          CommonConfigManager.onGetAdultResult(certificationResponse.isAdult() ? 1 : 2);
        } else if (PreferenceUtil.hasAdultKey(context, kwaiGameId, CertificationGlobalData.sChannelName)) {
          CommonConfigManager.onGetAdultResult(
              PreferenceUtil.isAdults(context, kwaiGameId, CertificationGlobalData.sChannelName) ? 1 : 2);
        } else {
          CommonConfigManager.onGetAdultResult(0);
        }

        return certificationResponse;
      } catch (Throwable e) {
        com.kwai.opensdk.allin.internal.log.Log.e(TAG, " queryUserCertification " + e.toString());
      }
    }
    // Empty-reply and parse-failure path: the code becomes -10002 with the timeout message, and
    // adult status is reported from the persisted flag or as 0, the same as for a failed server
    // result.
    certificationResponse.setCode(-10002);
    certificationResponse.setCodeMsg(ResourceManager.getString(context, "kwai_certification_error_timeout"));
    boolean hasAdultKey = PreferenceUtil.hasAdultKey(context, kwaiGameId, CertificationGlobalData.sChannelName);
    if (hasAdultKey) {
      CommonConfigManager.onGetAdultResult(
          PreferenceUtil.isAdults(context, kwaiGameId, CertificationGlobalData.sChannelName) ? 1 : 2);
    } else {
      CommonConfigManager.onGetAdultResult(0);
    }
    return certificationResponse;
  }

  /**
   * 请求礼包
   * @param context
   * @param appId
   * @param type
   * @param gameId
   * @param gameToken
   */
  public static CertificationGameGiftsResponse requestCertificationGameGiftsSync(
      Context context, String appId, String type, String gameId, String gameToken) {
    // The result is -1000 when any argument is empty and 1 once the reply parses as JSON, whatever
    // the server put in it. If the reply is empty or unparsable, the result keeps the object's
    // default.
    CertificationGameGiftsResponse certificationGameGiftsResponse = new CertificationGameGiftsResponse();

    if (TextUtils.isEmpty(appId)
        || TextUtils.isEmpty(type)
        || TextUtils.isEmpty(gameId)
        || TextUtils.isEmpty(gameToken)) {
      certificationGameGiftsResponse.setResult(-1000);
      return certificationGameGiftsResponse;
    }

    // Here, unlike the status query, only app_id and type go in the query string; game id and
    // token are handed to BuzNetUtil.setOnceCookie just before the GET.
    String getUrl = CommonConstant.getLoginHost() + "/game/gift-pack/activity/config";
    Map<String, String> params = new HashMap<>();
    params.put("app_id", appId);
    params.put("type", type);

    Map<String, String> cookie = new HashMap<>();
    cookie.put("game_id", gameId);
    cookie.put("game_token", gameToken);

    BuzNetUtil.setOnceCookie(cookie);
    String certificationGameGiftsInfo = BuzNetUtil.get(getUrl, params, getHeaders(context));
    if (!TextUtils.isEmpty(certificationGameGiftsInfo)) {
      try {
        JSONObject jsonObject = new JSONObject(certificationGameGiftsInfo);
        certificationGameGiftsResponse.setResult(1);
        // The activity list is set only when the key is present; each entry is copied into a bean
        // with icon, id and name, using optString so that missing fields become "".
        if (jsonObject.has("cert_activity_config")) {
          final JSONArray certActivityConfigArray = jsonObject.optJSONArray("cert_activity_config");
          List<CertificationGameGiftsResponse.CertActivityConfigBean> list = new ArrayList<>();

          for (int i = 0; i < certActivityConfigArray.length(); i++) {
            JSONObject activityConfigJsonObject = certActivityConfigArray.optJSONObject(i);
            CertificationGameGiftsResponse.CertActivityConfigBean certActivityConfigBean = new CertificationGameGiftsResponse.CertActivityConfigBean();
            certActivityConfigBean.setIcon(activityConfigJsonObject.optString("icon"));
            certActivityConfigBean.setId(activityConfigJsonObject.optString("id"));
            certActivityConfigBean.setName(activityConfigJsonObject.optString("name"));

            list.add(certActivityConfigBean);
          }
          certificationGameGiftsResponse.setCertActivityConfig(list);
        }
      } catch (JSONException e) {
        com.kwai.opensdk.allin.internal.log.Log.e(TAG, Log.getStackTraceString(e));
      }
    }
    return certificationGameGiftsResponse;
  }

  /**
   * Returns null on invalid arguments, no network, an empty reply, a result other than 1, or any
   * parse exception. Otherwise it returns the AddictionInfo built from actions.addiction.
   */
  public static AddictionInfo sendHeartBeat(Context context, String appId, HeartBeatType heartBeatType, GameToken gameToken) {
    if (context == null || TextUtils.isEmpty(appId) || gameToken == null || TextUtils.isEmpty(gameToken.getGameId()) || TextUtils.isEmpty(gameToken.getGameToken())) {
      com.kwai.opensdk.allin.internal.log.Log.e(TAG, " send heart beat fail" + context + " " + appId + " " + heartBeatType + " " + gameToken);
      return null;
    }
    String netWorkType = NetworkUtil.getNetWorkType(context);
    if (netWorkType == null) {
      com.kwai.opensdk.allin.internal.log.Log.e(TAG, " send heart beat fail, has no network");
      return null;
    }
    // app_id and, when given, type are written straight into the URL, so the query-parameter map
    // passed to BuzNetUtil.get below is null.
    String getUrl = CommonConstant.getLoginHost() + "/game/user-status" + "?app_id=" + appId;
    if (heartBeatType != null) {
      getUrl = getUrl + "&type=" + heartBeatType.getValue();
    }
    Map<String, String> cookie = new HashMap<>();
    cookie.put("game_id", gameToken.getGameId());
    cookie.put("game_token", gameToken.getGameToken());

    // Unlike the other requests, the game id and token travel as an explicit Cookie header built
    // by getCookieWithDefaultHeaders.
    String heartBeat = BuzNetUtil.get(getUrl, null, getCookieWithDefaultHeaders(context, cookie));

    if (!TextUtils.isEmpty(heartBeat)) {
      try {
        JSONObject jsonObject = new JSONObject(heartBeat);
        int code = jsonObject.optInt("result");

        if (code == 1) {
          // getJSONObject throws when "actions" or "addiction" is missing; the catch below turns
          // that into a null return.
          JSONObject actionsJsonObject = jsonObject.getJSONObject("actions");
          if (actionsJsonObject != null) {
            JSONObject addictionJsonObject = actionsJsonObject.getJSONObject("addiction");
            AddictionInfo addictionInfo = AddictionInfo.toAddictionInfo(addictionJsonObject);
            // The top-level interval replaces the AddictionInfo value only when it is positive, so
            // a missing or zero interval leaves what toAddictionInfo produced.
            if (addictionInfo != null && jsonObject.optLong("interval") > 0) {
              addictionInfo.setInterval(jsonObject.optLong("interval"));
            }
            return addictionInfo;
          }
        }
      } catch (Exception e) {
        com.kwai.opensdk.allin.internal.log.Log.e(TAG, "send heart beat error:" + e.getMessage());
      }
    }

    return null;
  }

  /**
   * Runs on the calling thread and takes the app id from MultiGame's current parasitic app id. A
   * router code of "1" reports success; "-1" reports failure when the certification info says the
   * dialog can close, and otherwise forces a logout without calling the callback; any other code
   * is parsed to an int and reported as a failure.
   */
  public static void showCertificationView(final GameLoginResponse gameLoginResponse, final CertificationCallback certificationCallback) {
    KwaiRouter.getInstance()
        .get(KwaiRouterCatalog.VIEW_CERTIFICATION)
        .with("extra_appid", MultiGame.getInstance().getCurrentParasiticAppId())
        .with("extra_game_token", gameLoginResponse.getGameToken().getGameToken())
        .with("extra_game_id", gameLoginResponse.getGameToken().getGameId())
        .with("message", gameLoginResponse.getCertificationMsg())
        .request(new KwaiRouter.RouterResponse() {
          @Override
          public void handleResponse(String routerUri) {
            try {
              JSONObject jsonObject = new JSONObject(routerUri);
              String resultCode = jsonObject.optString("code");
              // getString throws when "message" is absent, so such a reply is only logged and the
              // callback never fires.
              String resultMessage = jsonObject.getString("message");
              if (resultCode.equals("1")) {
                certificationCallback.onCertificationSuccess();
              } else {
                if (resultCode.equals("-1")) {
                  if (gameLoginResponse.getCertificationInfo().isCanClose()) {// 当前是强制模式还是弹窗模式
                    certificationCallback.onCertificationFailure(Integer.parseInt(resultCode), resultMessage);
                  } else {
                    AllInAntiAddictDelegate allInAntiAddictDelegate = KwaiAntiAddictionDispatcher.getIns().getDelegate();
                    if (allInAntiAddictDelegate != null) {
                      allInAntiAddictDelegate.forceLogout();
                    }
                  }
                } else {
                  certificationCallback.onCertificationFailure(Integer.parseInt(resultCode), resultMessage);
                }
              }
            } catch (JSONException e) {
              Flog.e(TAG, Log.getStackTraceString(e));
            }
          }
        });
  }

  /**
   * Returns the raw server reply from the verify endpoint, or null when arguments are missing or
   * there is no network. appId is not among the values checked and is sent as given.
   */
  public static String verifyCertificate(Context context, String appId, String kwaiGameId, String gameToken, String name, String identityNumber) {
    if (context == null || TextUtils.isEmpty(kwaiGameId) || TextUtils.isEmpty(gameToken)
        || TextUtils.isEmpty(identityNumber) || TextUtils.isEmpty(name)) {
      com.kwai.opensdk.allin.internal.log.Log.e(TAG, " verifyCertificate fail" + context + " " + appId + " " + kwaiGameId
          + " tokenEmpty " + TextUtils.isEmpty(gameToken) + " idNumberEmpty " + TextUtils.isEmpty(identityNumber)
          + " nameEmpty " + TextUtils.isEmpty(name));
      return null;
    }

    String netWorkType = NetworkUtil.getNetWorkType(context);
    if (netWorkType == null) {
      com.kwai.opensdk.allin.internal.log.Log.e(TAG, " verifyCertificate fail, has no network");
      return null;
    }

    String verifyUrl = CommonConstant.getLoginHost() + "/game/certificate/verify";
    Map<String, String> cookie = new HashMap<>();
    cookie.put("app_id", appId);
    cookie.put("game_id", kwaiGameId);
    cookie.put("game_token", gameToken);

    // The ID number and real name go in the form body, while app, game id and token go through the
    // once-cookie set just before the post.
    Map<String, String> body = new HashMap<>();
    body.put("id_number", identityNumber);
    body.put("real_name", name);

    BuzNetUtil.setOnceCookie(cookie);

    String verifyResult = BuzNetUtil.postFrom(verifyUrl, body, getHeaders(context));
    // After the post, the once-cookie is set to an empty map.
    BuzNetUtil.setOnceCookie(new HashMap<String, String>());
    return verifyResult;
  }
}
