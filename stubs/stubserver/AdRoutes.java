// Stand-in for the ad layer's own servers: ad config, position drift, local-ad promotion list and its downloads.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * The ad paths, each answer computed from the request (app id, position, type). The network used
 * is "bytedance" (channel id 3). Tests steer it through {@link StubServer#state}:
 * {@code ad.config.off} (true: config and drift answer result 0), {@code ad.day_max_limit.<type>}
 * and {@code ad.interval.<type>} (limits of a type), {@code ad.promotion.count} (size of the
 * promotion list, default 1).
 */
final class AdRoutes {

    static final int CHANNEL_ID = 3;

    /** The game's positions and their ad types; other positions get a drift for every type. */
    private static final Map<String, Integer> POSITION_TYPES = new LinkedHashMap<>();

    static {
        POSITION_TYPES.put("kaiping", 4);
        POSITION_TYPES.put("quanping", 2);
        POSITION_TYPES.put("rewardvideo", 3);
    }

    private AdRoutes() {
    }

    static void register(final StubServer server) {
        server.route("/app/ad/drift/config", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                return driftConfig(server, call);
            }
        });
        server.route("/app/ad/drift/v2", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                return driftV2(server, call);
            }
        });
        server.route("/app/ad/promotion/flow", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                return promotionFlow(server, call);
            }
        });
        server.route("/app/ad/promotion/video/*", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return StubServer.Reply.bytes("video/mp4", media("video", call.path));
            }
        });
        server.route("/app/ad/promotion/icon/*", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return StubServer.Reply.bytes("image/png", png(call.path));
            }
        });
        server.route("/app/ad/promotion/apk/*", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return StubServer.Reply.bytes("application/vnd.android.package-archive", media("apk", call.path));
            }
        });
    }

    private static boolean configOff(StubServer server) {
        return Boolean.TRUE.equals(server.state.get("ad.config.off"));
    }

    private static StubServer.Reply refused(String message) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("result", 0).put("error_msg", message));
    }

    /** Channel config: the network's app id for this game, and the strategies. */
    private static StubServer.Reply driftConfig(StubServer server, StubServer.Call call) throws Exception {
        String appId = call.param("app_id");
        if (appId == null || appId.isEmpty()) {
            return refused("app_id is required");
        }
        if (configOff(server)) {
            return refused("no config for app " + appId);
        }
        JSONObject sdkConfig = new JSONObject()
                .put(String.valueOf(CHANNEL_ID), new JSONArray().put(new JSONObject().put("sdk_app_id", "bd_" + appId)));
        return StubServer.Reply.json(new JSONObject()
                .put("result", 1)
                .put("sdk_config", sdkConfig)
                .put("no_internet_strategy", 1)
                .put("local_video_limit", 10)
                .put("show_strategy", 1)
                .put("sdk_clear_exp_cache", new JSONObject().put("4", true)));
    }

    /** The drift of one position: a slot of the network for the position's type, and its limits. */
    private static StubServer.Reply driftV2(StubServer server, StubServer.Call call) throws Exception {
        String appId = call.param("app_id");
        String position = call.param("position_name");
        if (appId == null || appId.isEmpty() || position == null || position.isEmpty()) {
            return refused("app_id and position_name are required");
        }
        if (configOff(server)) {
            return refused("no drift for position " + position);
        }
        Integer known = POSITION_TYPES.get(position);
        int[] types = known != null ? new int[]{known} : new int[]{0, 1, 2, 3, 4, 5, 6};
        JSONObject drift = new JSONObject();
        for (int type : types) {
            drift.put(String.valueOf(type), new JSONArray().put(new JSONObject()
                    .put("ad_sdk", CHANNEL_ID)
                    .put("slot_id", slotId(appId, position, type))));
        }
        int limitType = known != null ? known : -1;
        return StubServer.Reply.json(new JSONObject()
                .put("result", 1)
                .put("ad_drift", drift)
                .put("day_max_limit", intState(server, "ad.day_max_limit." + limitType, 0))
                .put("interval", intState(server, "ad.interval." + limitType, 0))
                .put("hot_reload", true)
                .put("logo_show", false));
    }

    static String slotId(String appId, String position, int type) {
        return "bd_" + appId + "_" + position + "_" + type;
    }

    /** The local-ad promotion list: games with a video, an icon and an APK served here. */
    private static StubServer.Reply promotionFlow(StubServer server, StubServer.Call call) throws Exception {
        String appId = call.param("app_id");
        if (appId == null || appId.isEmpty()) {
            return refused("app_id is required");
        }
        int num = parseInt(call.param("num"), 50);
        String type = call.param("type");
        int count = Math.min(num, intState(server, "ad.promotion.count", 1));
        String base = "http://" + call.headers.get("host");
        JSONArray data = new JSONArray();
        for (int i = 1; i <= count; i++) {
            String id = appId + "_" + i;
            data.put(new JSONObject()
                    .put("app_id", "promo_" + id)
                    .put("act_id", "act_" + id)
                    .put("name", "Promoted game " + i)
                    .put("res_type", parseInt(type, 2))
                    .put("res_url", base + "/app/ad/promotion/video/" + id + ".mp4")
                    .put("download_link", base + "/app/ad/promotion/apk/" + id + ".apk")
                    .put("package_name", "com.example.promo" + i)
                    .put("desc", "A game promoted to players of " + appId)
                    .put("md5", MiscRoutes.md5(media("apk", "/app/ad/promotion/apk/" + id + ".apk")))
                    .put("icon", base + "/app/ad/promotion/icon/" + id + ".png"));
        }
        return StubServer.Reply.json(new JSONObject().put("result", 1).put("data", data));
    }

    private static int intState(StubServer server, String key, int def) {
        Object value = server.state.get(key);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    private static int parseInt(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return def;
        }
    }

    /** Placeholder bytes of a file, the same for the same path. */
    static byte[] media(String kind, String path) {
        byte[] seed = (kind + ":" + path).getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[4096];
        for (int i = 0; i < body.length; i++) {
            body[i] = seed[i % seed.length];
        }
        return body;
    }

    /** A one-colour 16x16 PNG, its colour taken from the path. */
    static byte[] png(String path) {
        int rgb = path.hashCode() & 0xffffff;
        byte[] row = new byte[1 + 16 * 3];
        for (int x = 0; x < 16; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        byte[] raw = new byte[row.length * 16];
        for (int y = 0; y < 16; y++) {
            System.arraycopy(row, 0, raw, y * row.length, row.length);
        }
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = deflater.deflate(buf);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(java.io.ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
