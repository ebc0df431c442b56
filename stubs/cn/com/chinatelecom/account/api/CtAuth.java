// Stand-in for the CTCC one-click login SDK.
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

/**
 * Pre-login always answers that one-click login is unavailable (no carrier gateway here);
 * isMobileDataEnabled reports whether a mobile network is connected.
 */
public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private Context context;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, Object config) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public boolean isMobileDataEnabled() {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public void requestPreLogin(Object config, ResultListener listener) {
        if (listener == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("result", -8001);
            result.put("msg", "carrier gateway unreachable");
        } catch (Exception e) {
            // Cannot fail for these values.
        }
        listener.onResult(result.toString());
    }
}
