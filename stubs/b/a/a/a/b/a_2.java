// Stand-in for the CMCC one-click login SDK's helper (scrambled name as its callers use it).
package b.a.a.a.b;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

/**
 * Answers every pre-fetch (h) and token (i) request that one-click login is unavailable: no SIM,
 * or no carrier gateway to reach from here. The caller then falls back to SMS login.
 */
public class a_2 {
    private final Context context;

    private a_2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static a_2 g(Context context) {
        return new a_2(context);
    }

    public void h(String appId, String appKey, b_2 callback) {
        answer(callback);
    }

    public void i(String appId, String appKey, b_2 callback) {
        answer(callback);
    }

    private void answer(b_2 callback) {
        if (callback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            boolean hasSim = tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
            result.put("resultCode", hasSim ? 200023 : 200010);
            result.put("desc", hasSim ? "carrier gateway unreachable" : "no SIM card");
        } catch (Exception e) {
            // JSONObject.put only fails on bad numbers; the empty result still reads as a failure.
        }
        callback.onGetTokenComplete(result);
    }
}
