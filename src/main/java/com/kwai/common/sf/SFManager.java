/*
 * Parses a task token from an incoming deep-link Intent and reports it to a server. init must run
 * first: it stores the scheme and handler in the single shared instance and calls initSuccess at
 * once. Until then mScheme stays empty and every Intent is rejected. doTask then parses the Intent
 * and, when a token is found, sends it with the current parasitic app id through an asynchronous
 * request whose outcome is only logged.
 */
package com.kwai.common.sf;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.sf.bean.SFReportResultBean;
import com.kwai.common.sf.reqeust.SFReportRequest;
import com.kwai.opensdk.MultiGame;

public class SFManager {
    private static final String TAG = "SFManager";
    /**
     * The URI path must equal this exactly: "/gameCenter" matches, but "/gameCenter/" does not.
     */
    private static final String SDK_PATH = "/gameCenter";
    private static final String KEY_TASK_TOKEN = "taskParamToken";
    private static final String VALUE_ACTION = "springFestival";
    /**
     * 存SDK注册的scheme
     */
    private String mScheme = "";

    private InitHandler mInitHandler;

    private SFManager() {
    }

    /**
     * The JVM initialises this holder class on the first getInstance call, which creates exactly
     * one instance.
     */
    private static class SFManagerHolder {
        private static SFManager INSTANCE = new SFManager();
    }

    public static SFManager getInstance() {
        return SFManagerHolder.INSTANCE;
    }

    /**
     * 从跳转intent中解析任务token
     *
     * @param intent intent
     * @return taskToken
     */
    private String parseTokenFromIntent(Intent intent) {
        String taskToken = "";

        if (intent == null || intent.getData() == null) {
            return taskToken;
        }
        //获取传入的参数
        Uri uri = intent.getData();

        if (TextUtils.isEmpty(mScheme)) {
            Flog.e(TAG, "parseTokenFromIntent=>registered scheme is empty");
            return taskToken;
        }

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Flog.e(TAG, "parseTokenFromIntent=>path is empty");
            return taskToken;
        }

        String sUri = uri.toString();

        Flog.d(TAG, "parseTokenFromIntent=>uri = " + sUri);
        if (sUri.startsWith(mScheme) && path.equals(SDK_PATH)) {
            String action = uri.getQueryParameter("action");
            if (!TextUtils.isEmpty(action) && action.equals(VALUE_ACTION)) {
                taskToken = uri.getQueryParameter(KEY_TASK_TOKEN);
            } else {
                Flog.e(TAG, "parseTokenFromIntent=>action = " + action);
            }
        }

        return taskToken;
    }

    /**
     * A null or empty token stops here, before any network call; otherwise the call returns before
     * the report completes.
     */
    public void doTask(Intent intent) {
        String taskToken = parseTokenFromIntent(intent);
        Flog.d(TAG, "doTask=>parse intent taskToken is " + taskToken);

        if (TextUtils.isEmpty(taskToken)) {
            Flog.e(TAG, "doTask=>token is empty");
            return;
        }

        KwaiHttp.ins().create(SFReportRequest.class).report(MultiGame.getInstance().getCurrentParasiticAppId(), taskToken).subscribe(new KwaiHttp.KwaiHttpSubscriber<SFReportResultBean>() {
            @Override
            public void onFailure(Exception e) {
                Flog.e(TAG, "doTask=>report failed");
            }

            @Override
            public void onResponse(SFReportResultBean sfReportResultBean) {
                // Only result 1 is logged as success; any other value is ignored.
                if (sfReportResultBean.getResult() == 1) {
                    Flog.d(TAG, "doTask=>report success");
                }
            }
        });
    }

    public InitHandler getInitHandler() {
        return mInitHandler;
    }

    /**
     * An empty scheme or a null handler returns early and leaves any earlier registration
     * unchanged. Otherwise both values are overwritten and initSuccess runs synchronously on the
     * caller's thread.
     */
    public void init(final String scheme, final InitHandler initHandler) {
        if (TextUtils.isEmpty(scheme)) {
            return;
        }
        if (initHandler == null) {
            Flog.e(TAG,"init=>initHandler is null");
            return;
        }

        mScheme = scheme;
        mInitHandler = initHandler;
        if (mInitHandler != null) {
            mInitHandler.initSuccess();
        }
        Flog.d(TAG, "init=>register scheme is " + scheme);

    }

    public interface InitHandler {
        /**
         * 初始化成功
         */
        void initSuccess();
    }
}
