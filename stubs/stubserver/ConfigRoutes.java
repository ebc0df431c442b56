// Stand-in for the SDK's config server paths (options, ad drift, AB config, user status).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * The config paths. Each answer is for the app id the request names (result 0 without one). A test
 * changes what is served through {@code server.state}:
 * <ul>
 * <li>"config.options" - a Map or JSONObject laid over the options (/game/options, read by ConfigTask
 * and, as GlobalOptionBean, by the global options request);</li>
 * <li>"config.ab" - a JSONObject {key: {"value": v, "policy": code}} served as the AB config;</li>
 * <li>"config.userStatus" - a JSONObject of "actions" served by /game/user-status.</li>
 * </ul>
 */
final class ConfigRoutes {

    private ConfigRoutes() {
    }

    static void register(final StubServer server) {
        server.route("/game/options", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String appId = call.param("app_id");
                if (isEmpty(appId)) {
                    return StubServer.Reply.json(fail("app_id required"));
                }
                JSONObject options = new JSONObject();
                options.put("result", 1);
                options.put("app_id", appId);
                options.put("abtest_enable", true);
                options.put("privacy_remind", false);
                options.put("feedback_enable", true);
                options.put("identifier_collection", false);
                options.put("anti_addiction", false);
                options.put("cert_required", false);
                options.put("cert_force", false);
                options.put("hio_switch", false);
                options.put("tracking_io_switch", false);
                options.put("coupon_switch", false);
                options.put("uncer_recharge_switch", 1);
                options.put("live_mode", 0);
                options.put("ad_show_pay_rate", 0.5);
                options.put("passport_sid", "gamezt_" + appId + ".api");
                options.put("sms_type", "1794");
                options.put("change_bind_phone_sms_type", "2268");
                options.put("pay_unsuited_os", "");
                options.put("communication_operator", new JSONObject());
                overlay(options, server.state.get("config.options"));
                return StubServer.Reply.json(options);
            }
        });

        server.route("/app/ad/drift", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String appId = call.param("app_id");
                if (isEmpty(appId)) {
                    return StubServer.Reply.json(fail("app_id required"));
                }
                // ad SDK channel id -> {ad type: slot id}; 2 is the SDK's own ads, 4 the splash type
                JSONObject drift = new JSONObject();
                drift.put("2", new JSONObject().put("4", "splash_" + appId));
                JSONObject answer = new JSONObject();
                answer.put("result", 1);
                answer.put("ad_product", 2);
                answer.put("ad_priority", new JSONArray().put(2).put(4));
                answer.put("ad_drift", drift.toString());
                return StubServer.Reply.json(answer);
            }
        });

        server.route("/game/abtest/client_conf/all", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String appId = call.param("app_id");
                if (isEmpty(appId)) {
                    return StubServer.Reply.json(fail("app_id required"));
                }
                JSONObject config = new JSONObject();
                Object set = server.state.get("config.ab");
                if (set instanceof JSONObject) {
                    config = new JSONObject(set.toString());
                }
                // a logged-in user (game id given) is told which user the values are for
                String gameId = call.param("game_id");
                JSONObject answer = new JSONObject();
                answer.put("result", 1);
                answer.put("app_id", appId);
                if (!isEmpty(gameId)) {
                    answer.put("game_id", gameId);
                }
                answer.put("config", config);
                return StubServer.Reply.json(answer);
            }
        });

        server.route("/game/user-status", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String appId = call.param("app_id");
                if (isEmpty(appId)) {
                    return StubServer.Reply.json(fail("app_id required"));
                }
                JSONObject actions = new JSONObject();
                actions.put("upload_log", new JSONObject().put("need_upload", false).put("force_upload", false));
                Object set = server.state.get("config.userStatus");
                if (set instanceof JSONObject) {
                    actions = new JSONObject(set.toString());
                }
                // the user's anti-addiction state, from the pay/real-name routes
                PayRoutes.addAddiction(server, call, actions);
                JSONObject answer = new JSONObject();
                answer.put("result", 1);
                // the heartbeat interval in milliseconds: FOR_BACKEND checks once, the others poll
                answer.put("interval", "FOR_BACKEND".equals(call.param("type")) ? 0 : 5 * 60 * 1000);
                answer.put("gid", call.cookies.get("gid"));
                answer.put("actions", actions);
                return StubServer.Reply.json(answer);
            }
        });
    }

    private static void overlay(JSONObject target, Object values) throws JSONException {
        if (values instanceof JSONObject) {
            JSONObject json = (JSONObject) values;
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                target.put(key, json.get(key));
            }
        } else if (values instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) values).entrySet()) {
                target.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("result", 0).put("error_msg", message);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
