// Stand-in for the CMCC one-click login SDK's token listener (scrambled name as its callers use it).
package b.a.a.a.b;

import org.json.JSONObject;

public interface b_2 {
    void onGetTokenComplete(JSONObject jsonObject);
}
