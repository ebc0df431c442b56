/*
 * Keeps A/B test config values and hands them to a fixed chain of policy objects, driven by the
 * task dispatcher's lifecycle callbacks. Config JSON comes from three sources: a stored global
 * copy read at main-process start, a server fetch on delayed foreground, login or reconnect, and a
 * per-game stored copy read after login. Each source goes through onLoadConfigSuccess, which gives
 * each key to the first policy accepting its policy code and tags the source so the policy can
 * react to it. Reads go through getConfig, which asks the policies in that same order, or through
 * getValueFromFile, which reads the stored global copy directly.
 */
package com.kwai.common.ab;

import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.ab.policy.ColdStartPolicy;
import com.kwai.common.ab.policy.EffectiveImmediatelyPolicy;
import com.kwai.common.ab.policy.IPolicy;
import com.kwai.common.ab.policy.LazyLoadPolicy;
import com.kwai.common.ab.policy.LoginStatusChangePolicy;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ABConfigTask extends TaskDespatchManager.Task {
    private static final String PF_KET_AB_TEST_GLOABL_CONFIG = "PF_KET_AB_TEST_GLOABL_CONFIG";
    /**
     * Formatted with the current game id, so game id "123" gives the key "AB_123".
     */
    private static final String PF_KEY_AB_TEST_USER_CONFIG = "AB_%s"; //结合游戏id
    private static final String TAG = "ABConfigManager";
    private static ABConfigTask sInstance = new ABConfigTask();
    private static final int LOAD_CONFIG_FROM_SERVER = 0; //来源服务器
    private static final int LOAD_CONFIG_FROM_APP_START = 1; //来源app启动时本地加载的本地磁盘
    private static final int LOAD_CONFIG_FROM_LOGIN = 2; //来源登录时加载的本地用户数据
    /**
     * Order is priority: onLoadConfigSuccess gives each key to the first policy whose process
     * accepts its code, and getConfig returns the first non-null value, so earlier policies win
     * for both.
     */
    List<IPolicy> mPolicy = new ArrayList<>();
    /**
     * True after a successful HTTP status even if the body's result is not 1, false after an
     * unsuccessful one, unchanged when the call throws; reconnects refetch only while it is false.
     */
    private boolean loadConfigSuccess = false;

    private ABConfigTask() {
        mPolicy.add(new EffectiveImmediatelyPolicy());
        mPolicy.add(new LazyLoadPolicy());
        mPolicy.add(new LoginStatusChangePolicy());
        mPolicy.add(new ColdStartPolicy());
    }

    public static ABConfigTask getInstance() {
        return sInstance;
    }

    /**
     * Returns the "value" of key from a result-1 response only when its stored "policy" matches.
     * Example: with config {"k":{"value":true,"policy":2}}, asking for policy 2 gives true and
     * policy 3 gives null. A missing key gives null; a missing "config" or malformed entry is
     * logged and also gives null.
     */
    private Object getValue(String key, int policy, JSONObject jsonObject) {
        if (null != jsonObject && jsonObject.optInt("result") == 1 && !TextUtils.isEmpty(key)) {
            try {
                JSONObject config = jsonObject.getJSONObject("config");

                if (null != config) {
                    Iterator<String> iterator = config.keys();
                    while (iterator.hasNext()) {
                        String tmpKeyName = iterator.next();
                        if (key.equals(tmpKeyName)) {
                            JSONObject temp = config.getJSONObject(tmpKeyName);
                            Object value = temp.opt("value");
                            int policyCode = temp.optInt("policy");
                            if (policyCode != policy) {
                                return null;
                            }
                            return value;
                        }
                    }
                }
            } catch (Exception e) {
                Flog.e(TAG, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Replays the stored global copy as an app-start load, so policies see the last server config
     * before any fetch this session; nothing stored means nothing happens.
     */
    private void loadConfigFromLocalWhenAppStart() {
        String preDataList = DataUtil.getSPValue(PF_KET_AB_TEST_GLOABL_CONFIG);
        if (TextUtils.isEmpty(preDataList)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(preDataList);
            onLoadConfigSuccess(jsonObject, LOAD_CONFIG_FROM_APP_START);
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
    }

    /**
     * Reads the copy loadConfigFromServer stored for the current game id and replays it as a login
     * load.
     */
    private void loadConfigFromLocalWhenLogin() {
        String key = String.format(PF_KEY_AB_TEST_USER_CONFIG, KwaiUserDispatcher.getInstance().getGameId());
        String preDataList = DataUtil.getSPValue(key);
        if (TextUtils.isEmpty(preDataList)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(preDataList);
            onLoadConfigSuccess(jsonObject, LOAD_CONFIG_FROM_LOGIN);
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
    }

    /**
     * Blocking: execute() runs the call on the calling thread. Skipped when ConfigTask disables
     * A/B testing, which leaves loadConfigSuccess as it was.
     */
    private void loadConfigFromServer(boolean reportException) {
        if (!ConfigTask.isABTestEnable()) {
            return;
        }
        // app_id is always sent, empty when the kwai_app_id property is missing; game_id and
        // game_token only when non-empty, so a fetch before login carries just app_id.
        Map<String, String> map = new HashMap<>();
        Object appId = GlobalData.getProperties().get("kwai_app_id");
        map.put("app_id", appId == null ? "" : appId.toString());
        if (!TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
            map.put("game_id", KwaiUserDispatcher.getInstance().getGameId());
        }
        if (!TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameToken())) {
            map.put("game_token", KwaiUserDispatcher.getInstance().getGameToken());
        }

        Request.Builder builder = OkHttpManager.getDefaultRequestBuild()
                .get()
                .url(OkHttpManager.buildUrl(KwaiGameConstant.getABUrl(), map));

        Response response = null;
        String str = null;
        try {
            OkHttpClient client = OkHttpManager.getOkHttpClient(null);
            response = client.newCall(builder.build()).execute();
            if (response != null && response.isSuccessful()) {
                str = response.body().string();
                loadConfigSuccess = true;
            } else if (response != null) {
                loadConfigSuccess = false;
                Flog.e(TAG, "拉取配置失败:" + response.code() + "  " + response.message());
            }
            if (!TextUtils.isEmpty(str)) {
                JSONObject jsonObject = new JSONObject(str);
                //成功
                if (jsonObject.optInt("result") == 1) {
                    // The body is stored under both the per-game and the global key before
                    // dispatch so later local loads replay it; a body whose result is not 1
                    // overwrites neither.
                    DataUtil.saveSPValue(String.format(PF_KEY_AB_TEST_USER_CONFIG, KwaiUserDispatcher.getInstance().getGameId()), str);
                    DataUtil.saveSPValue(PF_KET_AB_TEST_GLOABL_CONFIG, str);
                    onLoadConfigSuccess(jsonObject, LOAD_CONFIG_FROM_SERVER);
                }
            }
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
            if (reportException) {
                Flog.logException(e);
            }
        }
    }

    /**
     * Exceptions are swallowed per policy so one failing onLogout does not stop the others.
     */
    private void logoff() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (IPolicy p : mPolicy) {
                    try {
                        p.onLogout();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * A key goes to the first policy accepting its code, through the callback matching type; the
     * break keeps later policies from seeing it, and keys no policy accepts are dropped. An
     * exception on one entry, such as a non-object value, is logged and ends the loop, leaving
     * later keys undispatched.
     */
    private void onLoadConfigSuccess(JSONObject jsonObject, int type) {
        if (null != jsonObject && jsonObject.optInt("result") == 1) {
            try {
                JSONObject config = jsonObject.getJSONObject("config");

                if (null != config) {
                    Iterator<String> iterator = config.keys();
                    while (iterator.hasNext()) {
                        String tmpKeyName = iterator.next();
                        JSONObject temp = config.getJSONObject(tmpKeyName);
                        Object value = temp.opt("value");
                        int policyCode = temp.optInt("policy");
                        for (IPolicy p : mPolicy) {
                            if (p.process(policyCode)) {
                                if (type == LOAD_CONFIG_FROM_SERVER) {
                                    p.onLoadConfigFromServer(tmpKeyName, value);
                                } else if (type == LOAD_CONFIG_FROM_APP_START) {
                                    p.onLoadConfigFromFile(tmpKeyName, value);
                                } else if (type == LOAD_CONFIG_FROM_LOGIN) {
                                    p.onLogin(tmpKeyName, value);
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Flog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Null while ABConfigClient is disabled or when no policy holds the key.
     */
    public Object getConfig(String key) {
        if (!ABConfigClient.getInstance().isEnable()) {
            return null;
        }
        for (IPolicy policy : mPolicy) {
            if (policy.getData(key) != null) {
                return policy.getData(key);
            }
        }
        return null;

    }

    /**
     * 从本地保存的全局配置中读取key对应的值，policy不一致时返回null
     */
    public Object getValueFromFile(String key, int policyCode) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // Reads only the global copy and skips the policies, so it reflects the last stored server
        // response whatever the policies hold.
        String preDataList = DataUtil.getSPValue(PF_KET_AB_TEST_GLOABL_CONFIG);
        if (TextUtils.isEmpty(preDataList)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(preDataList);
            return getValue(key, policyCode, jsonObject);
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public void onAppStartMainProcess() {
        Flog.v(TAG, " onAppStartMainProcess ,so loadConfig from local");
        loadConfigFromLocalWhenAppStart();
    }

    @Override
    public void onForegroundDelay20SecondMainProcess() {
        Flog.v(TAG, " onForegroundDelay20SecondMainProcess ,so loadConfig from server");
        loadConfigFromServer(true);
    }

    /**
     * The fetch is synchronous and rewrites the per-game copy first, so the replay after it hands
     * policies fresh data through onLogin; if the fetch fails, the copy stored earlier for this
     * game is replayed.
     */
    @Override
    public void onLoginSuccess() {
        Flog.v(TAG, " onLoginSuccess ,so loadConfig from server then load server local");
        loadConfigFromServer(true);
        loadConfigFromLocalWhenLogin();
    }

    @Override
    public void onLogout() {
        Flog.v(TAG, " onLogout ,so logoff");
        logoff();
    }

    /**
     * Reconnect fetches pass false, so their exceptions are logged but not reported.
     */
    @Override
    public void onNetworkConnectMaiProcess() {
        Flog.v(TAG, " onNetworkConnectMaiProcess ,so loadConfig from server");
        if (!loadConfigSuccess) {
            loadConfigFromServer(false);
        }
    }
}
