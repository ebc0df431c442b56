/*
 * Turns the JSON string returned by a routed account bind or unbind request into a BindResult and
 * passes it to the listener. The "action" field picks the bind or unbind callback, "channel" picks
 * the login type, and the raw errorCode is remapped before delivery. When the string cannot be
 * parsed, the result carries code 2012 and a default failure message.
 */
package com.kwai.opensdk;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;
import com.kwai.common.user.account.BindResult;

import org.json.JSONException;
import org.json.JSONObject;

class AccountBindResponse implements KwaiRouter.RouterResponse {
    private static final String TAG = "AllInSDKClient";
    /**
     * May be null; both the success path and the parse-failure path then skip every callback.
     */
    final AllInUserListener listener;
    final SdkClient client;

    AccountBindResponse(SdkClient client,
                        AllInUserListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void handleResponse(String data) {
        Flog.e(TAG, "showAccountManager: " + data);
        // Defaults to CHANNEL, which is kept when the channel field is missing, empty or
        // unrecognised.
        UserType.Login vType = UserType.Login.CHANNEL;
        BindResult result = new BindResult();
        // Declared outside the try so the catch block can also choose between the two callbacks.
        boolean isBind = false;
        try {
            JSONObject resultObject = new JSONObject(data);
            String action = resultObject.optString("action");
            isBind = "bind".equals(action);
            // A missing errorCode reads as -1, which falls through the mapping below unchanged.
            int resultCode = resultObject.optInt("errorCode", -1);
            String message =
                    resultObject.optString("message", isBind ? "绑定失败" : "解绑失败");
            String login = resultObject.optString("channel", "");
            switch (login) {
                case "ks":
                    vType = UserType.Login.KS;
                    break;
                case "passport":
                    vType = UserType.Login.PHONE;
                    break;
                case "wechat":
                    vType = UserType.Login.WEIXIN;
                    break;
                case "qq":
                    vType = UserType.Login.QQ;
                    break;
                default:
                    break;
            }

            result.setMessage(message);
            result.setChannel(vType);
            // Remaps the server code: 1017 or 1020 become 0, a plain 0 becomes 2012, and anything
            // else, such as -1, passes through. For example, errorCode 1017 is delivered as 0.
            if (resultCode == 1017 || resultCode == 1020) {
                result.setResultCode(0);
            } else {
                result.setResultCode(
                        resultCode == 0 ? 2012 : resultCode);
            }
            if (listener != null) {
                if (isBind) {
                    listener.onBindResult(result.getResultCode(), result);
                } else {
                    listener.onUnBindResult(result.getResultCode(), result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                String message = isBind ? "绑定失败" : "解绑失败";
                result.setResultCode(2012);
                result.setMessage(message);
                result.setChannel(vType);
                if (isBind) {
                    listener.onBindResult(result.getResultCode(), result);
                } else {
                    listener.onUnBindResult(result.getResultCode(), result);
                }
            }
        }

    }
}
