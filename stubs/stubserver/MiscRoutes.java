// Stand-in for the SDK's server paths of upgrade, festival tasks, live tokens, push, permissions and feedback.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Paths of the common layer's small jobs. What is served follows the request and {@code server.state}:
 * <ul>
 * <li>"misc.upgrade" - a Map with "version_code" (int, required), optional "version_name",
 * "force" (Boolean), "description", "bad_md5" (Boolean: the checksum served does not match the
 * APK), "apk" (byte[]: the APK to serve, e.g. one built for the app's package). Without it the
 * version check offers version 0 (no upgrade). The APK is served at
 * /app/channel/apk/&lt;version_code&gt;.apk; without "apk" its bytes are computed from the version
 * code.</li>
 * <li>"misc.permissions" - a Map permission name -&gt; hint text served by /game/permission/info.</li>
 * <li>"misc.feedback.hasNew" - Boolean answer of /game/feedback/has-new.</li>
 * </ul>
 * Push register/ack calls are recorded in state "misc.push.&lt;type&gt;" (last token / message id).
 */
final class MiscRoutes {

    private MiscRoutes() {
    }

    static void register(final StubServer server) {
        server.route("/app/channel/version", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                if (isEmpty(call.param("app_id"))) {
                    return StubServer.Reply.json(fail("app_id required"));
                }
                Map<?, ?> upgrade = (Map<?, ?>) server.state.get("misc.upgrade");
                JSONObject reply = new JSONObject();
                reply.put("result", 1);
                int versionCode = upgrade == null ? 0 : ((Number) upgrade.get("version_code")).intValue();
                reply.put("latest_version_code", versionCode);
                if (upgrade != null) {
                    byte[] apk = apkBytes(server, versionCode);
                    String md5 = md5(apk);
                    if (Boolean.TRUE.equals(upgrade.get("bad_md5"))) {
                        md5 = md5(("other" + versionCode).getBytes(StandardCharsets.UTF_8));
                    }
                    Object name = upgrade.get("version_name");
                    Object description = upgrade.get("description");
                    reply.put("latest_version_name", name == null ? "v" + versionCode : name.toString());
                    reply.put("description", description == null ? "" : description.toString());
                    reply.put("force_update", Boolean.TRUE.equals(upgrade.get("force")));
                    reply.put("download_url", server.url() + "/app/channel/apk/" + versionCode + ".apk");
                    reply.put("file_size", apk.length);
                    reply.put("checksum", md5);
                }
                return StubServer.Reply.json(reply);
            }
        });

        server.route("/app/channel/apk/*", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                String name = call.path.substring(call.path.lastIndexOf('/') + 1);
                if (!name.endsWith(".apk")) {
                    return StubServer.Reply.status(404);
                }
                int versionCode;
                try {
                    versionCode = Integer.parseInt(name.substring(0, name.length() - 4));
                } catch (NumberFormatException e) {
                    return StubServer.Reply.status(404);
                }
                return StubServer.Reply.bytes("application/vnd.android.package-archive", apkBytes(server, versionCode));
            }
        });

        server.route("/game/sf/task/report", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                if (isEmpty(call.param("app_id")) || isEmpty(call.param("task_token"))) {
                    return StubServer.Reply.json(fail("app_id and task_token required"));
                }
                JSONObject reply = new JSONObject();
                reply.put("result", 1);
                reply.put("task_token", call.param("task_token"));
                return StubServer.Reply.json(reply);
            }
        });

        StubServer.Handler liveToken = new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String appId = call.param("app_id");
                String gameId = call.param("game_id");
                String gameToken = call.param("game_token");
                if (isEmpty(appId) || isEmpty(gameId) || isEmpty(gameToken)) {
                    return StubServer.Reply.json(fail("app_id, game_id and game_token required"));
                }
                boolean anchor = call.path.endsWith("/game/live/token");
                JSONObject reply = new JSONObject();
                reply.put("result", 1);
                reply.put("uid", gameId);
                reply.put("service_token", (anchor ? "live-" : "watch-") + gameToken);
                reply.put("ssecurity", md5((appId + gameId).getBytes(StandardCharsets.UTF_8)).substring(0, 16));
                reply.put("user_name", "player_" + gameId);
                reply.put("user_head", "");
                reply.put("user_gender", "U");
                reply.put("live_certificate", anchor);
                return StubServer.Reply.json(reply);
            }
        };
        server.route("/game/live/token", liveToken);
        server.route("/game/watch-live/token", liveToken);

        for (final String type : new String[]{"register", "ack_arrive", "ack_click"}) {
            server.route("/game/push/" + type, new StubServer.Handler() {
                @Override
                public StubServer.Reply handle(StubServer.Call call) throws Exception {
                    String key = "register".equals(type) ? "token" : "message_id";
                    String value = call.param(key);
                    if (isEmpty(call.param("app_id")) || isEmpty(value)) {
                        return StubServer.Reply.json(fail("app_id and " + key + " required"));
                    }
                    server.state.put("misc.push." + type, value);
                    JSONObject reply = new JSONObject();
                    reply.put("result", 1);
                    return StubServer.Reply.json(reply);
                }
            });
        }

        server.route("/game/permission/info", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                if (isEmpty(call.param("app_id"))) {
                    return StubServer.Reply.json(fail("app_id required"));
                }
                JSONArray permissions = new JSONArray();
                Map<?, ?> hints = (Map<?, ?>) server.state.get("misc.permissions");
                if (hints != null) {
                    for (Map.Entry<?, ?> entry : hints.entrySet()) {
                        JSONObject item = new JSONObject();
                        item.put("name", String.valueOf(entry.getKey()));
                        item.put("desc", String.valueOf(entry.getValue()));
                        permissions.put(item);
                    }
                }
                JSONObject reply = new JSONObject();
                reply.put("result", 1);
                reply.put("permissions", permissions);
                return StubServer.Reply.json(reply);
            }
        });

        server.route("/game/passport/token", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String gameId = call.param("game_id");
                String gameToken = call.param("game_token");
                if (isEmpty(gameId) || isEmpty(gameToken)) {
                    return StubServer.Reply.json(fail("game_id and game_token required"));
                }
                String uid = call.param("uid");
                JSONObject reply = new JSONObject();
                reply.put("result", 1);
                reply.put("service_token", "passport-" + gameToken);
                reply.put("sid", "feedback.api");
                reply.put("user_id", isEmpty(uid) ? gameId : uid);
                return StubServer.Reply.json(reply);
            }
        });

        server.route("/game/feedback/has-new", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                if (isEmpty(call.param("game_id"))) {
                    return StubServer.Reply.json(fail("game_id required"));
                }
                JSONObject reply = new JSONObject();
                reply.put("result", 1);
                reply.put("has_new", Boolean.TRUE.equals(server.state.get("misc.feedback.hasNew")));
                return StubServer.Reply.json(reply);
            }
        });
    }

    /** The APK of a version: the one a test gave, else bytes computed from its version code. */
    static byte[] apkBytes(StubServer server, int versionCode) {
        Map<?, ?> upgrade = (Map<?, ?>) server.state.get("misc.upgrade");
        if (upgrade != null && upgrade.get("apk") instanceof byte[]
                && ((Number) upgrade.get("version_code")).intValue() == versionCode) {
            return (byte[]) upgrade.get("apk");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] line = ("stand-in apk version " + versionCode + "\n").getBytes(StandardCharsets.UTF_8);
        while (out.size() < 4096) {
            out.write(line, 0, line.length);
        }
        return out.toByteArray();
    }

    static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject fail(String message) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("result", 0);
        reply.put("error_msg", message);
        return reply;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
