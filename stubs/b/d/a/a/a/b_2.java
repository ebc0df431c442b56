// Stand-in for the CUCC one-click login SDK's helper (scrambled name as its callers use it).
package b.d.a.a.a;

import android.content.Context;

import org.json.JSONObject;

/**
 * init (d) records the app keys; the number (c) and token (e) requests answer that one-click
 * login is unavailable here (no carrier gateway), or that the helper was never set up.
 */
public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private String appId;

    public static b_2 b() {
        return INSTANCE;
    }

    public void d(Context context, String appId, String appKey) {
        this.appId = appId;
    }

    public void c(Context context, a_2 callback) {
        answer(callback);
    }

    public void e(Context context, a_2 callback) {
        answer(callback);
    }

    private void answer(a_2 callback) {
        if (callback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            boolean ready = appId != null && appId.length() > 0;
            result.put("resultCode", ready ? 1 : 2);
            result.put("resultMsg", ready ? "carrier gateway unreachable" : "not initialised");
        } catch (Exception e) {
            // Left empty: resultCode then reads as 0 only if put failed, which it cannot here.
        }
        callback.onResult(result.toString());
    }
}
