/*
 * Fallback config listener that fetches the drift configuration over HTTP for the current app id.
 * The response callback parses it into a ConfigChannel kept in mChannel. updateConfig starts a
 * request and returns whatever mChannel holds at that moment.
 */
package com.kwai.allin.ad;

import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.allin.ad.base.HttpUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADConfigManagerV2;

import org.json.JSONObject;

public class DefaultConfig extends AdConfigManager.ConfigChangeListener {

    private ConfigChannel mChannel;

    /**
     * The callback may run on another thread, and each response overwrites mChannel, with null
     * when the response is rejected.
     */
    private OnHttpProxy.OnProxyResult mResultCallBack = new OnHttpProxy.OnProxyResult() {
        @Override
        public void onResult(String json) {
            mChannel = parseResult(json);
        }
    };

    /**
     * Only "result" equal to 1 yields a config; for example {"result":0} is logged and gives null,
     * as do empty and unparsable bodies.
     */
    private ConfigChannel parseResult(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int result = jsonObject.optInt("result");
                if (1 == result) {
                    return new ConfigChannel(json);
                }
                Log.d("AdConfig", json);
            } catch (Exception e) {
                Log.e("AdConfig", "" + e.getMessage());
            }
        } else {
            Log.d("AdConfig", "result:null");
        }
        return null;
    }

    @Override
    public ConfigChannel updateConfig(boolean must) {
        // The must flag is not used.
        final String url = "https://ad-config.example/app/ad/drift?app_id=" + ADConfigManagerV2.getInstance().getAppId();

        // The host proxy is used only when it is set and the app id is non-empty; otherwise
        // HttpUtil is used, moved off the main thread when called from it.
        if (ADApi.getApi().getHttpProxy() != null && !TextUtils.isEmpty(ADConfigManagerV2.getInstance().getAppId())) {
            ADApi.getApi().getHttpProxy().onRequest(url, null, mResultCallBack);
        } else {
            // 主线程上不能直接发网络请求
            if (Looper.myLooper() == Looper.getMainLooper()) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.getInstance().onRequest(url, null, mResultCallBack);
                    }
                });
            } else {
                HttpUtil.getInstance().onRequest(url, null, mResultCallBack);
            }
        }
        // Returns the last stored result rather than this request's. When the request completes
        // later, this is an earlier response, and it is null until one succeeds.
        return mChannel;
    }
}
