// Stand-in for the device-id server's paths (egid, cloud did fetch and correction, event logs).
package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The device-id paths. Each answer is computed from the request's JSON body:
 * <ul>
 * <li>/rest/infra/sdk/dfp/egid - {"egid": "DFP" + 61 upper-case hex characters of the digest of
 * the package and the collected fields}; no fields gives an empty egid;</li>
 * <li>/rest/infra/sdk/dfp/did/lite - {"action": 1, "cloud_did", "did_tag": "3"} with the did
 * derived from the local id field k66, or {"action": 2} (use the local did) when it is absent;</li>
 * <li>/rest/infra/sdk/dfp/did/correct - {"action": 2} (keep) when the did sent already is the one
 * derived from k66, else {"action": 1} with the derived did;</li>
 * <li>/rest/infra/sdk/dfp/log - {"result": 1}; the events are in the server's call list.</li>
 * </ul>
 * A test changes what is served through {@code server.state}: "dfp.fail" (Boolean.TRUE) makes the
 * egid and did paths answer 503; "dfp.liteAction" (Integer 2) makes the lite fetch answer
 * action 2.
 */
final class DfpRoutes {
    static final String EGID = "/rest/infra/sdk/dfp/egid";
    static final String LITE = "/rest/infra/sdk/dfp/did/lite";
    static final String CORRECT = "/rest/infra/sdk/dfp/did/correct";
    static final String LOG = "/rest/infra/sdk/dfp/log";

    private DfpRoutes() {
    }

    static void register(final StubServer server) {
        server.route(EGID, new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                if (failing(server)) {
                    return StubServer.Reply.status(503);
                }
                JSONObject body = new JSONObject(call.bodyText());
                JSONObject fields = body.optJSONObject("fields");
                JSONObject answer = new JSONObject();
                if (fields == null || fields.length() == 0) {
                    answer.put("egid", "");
                } else {
                    String digest = sha256(body.optString("pkg") + "|" + canonical(fields)).toUpperCase();
                    answer.put("egid", "DFP" + digest.substring(0, 61));
                }
                return StubServer.Reply.json(answer);
            }
        });

        server.route(LITE, new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                if (failing(server)) {
                    return StubServer.Reply.status(503);
                }
                JSONObject body = new JSONObject(call.bodyText());
                String did = derivedDid(body);
                Object forced = server.state.get("dfp.liteAction");
                if (did == null || Integer.valueOf(2).equals(forced)) {
                    return StubServer.Reply.json(new JSONObject().put("action", 2));
                }
                return StubServer.Reply.json(new JSONObject().put("action", 1).put("cloud_did", did).put("did_tag", "3"));
            }
        });

        server.route(CORRECT, new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                if (failing(server)) {
                    return StubServer.Reply.status(503);
                }
                JSONObject body = new JSONObject(call.bodyText());
                String did = derivedDid(body);
                if (did == null || did.equals(body.optString("did"))) {
                    return StubServer.Reply.json(new JSONObject().put("action", 2));
                }
                return StubServer.Reply.json(new JSONObject().put("action", 1).put("cloud_did", did).put("did_tag", "3"));
            }
        });

        server.route(LOG, new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                JSONObject body = new JSONObject(call.bodyText());
                if (body.optString("code").isEmpty()) {
                    return StubServer.Reply.json(new JSONObject().put("result", 0).put("error_msg", "code required"));
                }
                return StubServer.Reply.json(new JSONObject().put("result", 1));
            }
        });
    }

    private static boolean failing(StubServer server) {
        return Boolean.TRUE.equals(server.state.get("dfp.fail"));
    }

    /**
     * The cloud did for the local id field k66: "ANDROID_" and 16 hex characters of its digest;
     * null when the request carries no local id.
     */
    static String derivedDid(JSONObject body) throws Exception {
        JSONObject fields = body.optJSONObject("fields");
        String localId = fields == null ? "" : fields.optString("k66", "");
        if (localId.isEmpty()) {
            return null;
        }
        return "ANDROID_" + sha256(localId).substring(0, 16);
    }

    private static String canonical(JSONObject fields) {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = fields.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append('=').append(fields.optString(key)).append('&');
        }
        return sb.toString();
    }

    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
