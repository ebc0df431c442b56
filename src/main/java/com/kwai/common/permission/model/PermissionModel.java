/*
 * Keeps one shared instance holding the last PermissionBean the server answered with result 1.
 * requestPermissionsInfo does the GET inside a Runnable given to ThreadUtil.execute and calls the
 * listener from that Runnable. findPermissionHint reads the stored bean, so lookups made before
 * any successful request return null.
 */
package com.kwai.common.permission.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.KwaiNetwork;
import com.kwai.common.permission.bean.PermissionBean;
import com.kwai.common.utils.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the app's permission hint texts and looks them up by permission name. The listener is
 * called when the request ends, whether or not it succeeded.
 */
public class PermissionModel {
    private static final String TAG = "PermissionModel";
    private static final String PATH = "/game/permission/info";
    private static final PermissionModel INSTANCE = new PermissionModel();
    /**
     * Volatile so a bean stored by the request's thread is seen by findPermissionHint on other
     * threads. Only a successful answer replaces it, so a failed later request keeps the earlier
     * hints.
     */
    private volatile PermissionBean permissionBean;

    public interface PermissionInfoListener {
        void permissionInfoCallback();
    }

    public static PermissionModel getInstance() {
        return INSTANCE;
    }

    public void requestPermissionsInfo(final String appId, final PermissionInfoListener listener) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    // A null appId becomes an empty string so the map never holds null.
                    params.put("app_id", appId == null ? "" : appId);
                    String body = KwaiNetwork.get(KwaiHttpHost.GAME.value() + PATH, params, KwaiNetwork.getDefaultHeaders());
                    if (!TextUtils.isEmpty(body)) {
                        PermissionBean bean = new Gson().fromJson(body, PermissionBean.class);
                        // Only result 1 replaces the stored bean; any other result, an empty body
                        // or a parse error leaves it unchanged.
                        if (bean != null && bean.getResult() == 1) {
                            permissionBean = bean;
                        }
                    }
                } catch (Exception e) {
                    Flog.e(TAG, "permission info failed " + e.getMessage());
                }
                // Outside the try, so the listener is told even when the request or the parsing
                // threw.
                if (listener != null) {
                    listener.permissionInfoCallback();
                }
            }
        });
    }

    public PermissionBean.PermissionsBean findPermissionHint(String permission) {
        // Read into a local once, so the null checks and the loop see the same bean even if a
        // request replaces it meanwhile.
        PermissionBean bean = permissionBean;
        if (bean == null || bean.getPermissions() == null || permission == null) {
            return null;
        }
        for (PermissionBean.PermissionsBean item : bean.getPermissions()) {
            // equals is called on the argument, so an entry with a null name just fails to match;
            // if names repeat, the first entry wins.
            if (permission.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }
}
