// Stand-in for the SDK's log servers: the log upload (vader batches), the HTTP monitor, the log file upload and save, and the pay report.
package stubserver;

import com.kuaishou.android.vader.uploader.LogBatch;
import com.kuaishou.android.vader.uploader.LogUploader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The log paths. What each accepted is kept in {@code server.state} for tests to read:
 * <ul>
 * <li>"log.batches": a List of the {@link LogBatch}es received (each log's payload is the
 * serialized event, a com.kwai.kanas.ReportEvent);</li>
 * <li>"monitor.infos": a List of the JSONObjects of every monitorInfos entry posted;</li>
 * <li>"log.files": a List of the uploaded files' bytes, "log.file.&lt;uri&gt;" the bytes of one,
 * "log.saved": a List of the uris saved through the log-save path;</li>
 * <li>"pay.reports": a List of the pay report JSONObjects.</li>
 * </ul>
 */
final class LogRoutes {

    private LogRoutes() {
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(StubServer server, String key) {
        synchronized (server.state) {
            Object value = server.state.get(key);
            if (value == null) {
                value = new CopyOnWriteArrayList<T>();
                server.state.put(key, value);
            }
            return (List<T>) value;
        }
    }

    private static StubServer.Reply json(JSONObject object) {
        return StubServer.Reply.json(object);
    }

    static void register(final StubServer server) {
        // the vader upload: a protobuf LogBatch; a body that does not parse is refused
        server.route(LogUploader.UPLOAD_PATH, new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                LogBatch batch;
                try {
                    batch = LogBatch.parseFrom(call.body);
                } catch (Exception e) {
                    return new StubServer.Reply(400, "application/json",
                            "{\"result\":0,\"error_msg\":\"bad batch\"}".getBytes(StandardCharsets.UTF_8));
                }
                if (batch.logs.length == 0) {
                    return json(new JSONObject().put("result", 0).put("error_msg", "empty batch"));
                }
                LogRoutes.<LogBatch>list(server, "log.batches").add(batch);
                return json(new JSONObject().put("result", 1).put("logPolicy", "NORMAL"));
            }
        });

        // the HTTP monitor: a JSON with a monitorInfos array; status 0 means received
        server.route("/rest/gamecloud/gw/monitor", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                JSONArray infos = new JSONObject(call.bodyText()).optJSONArray("monitorInfos");
                if (infos == null || infos.length() == 0) {
                    return json(new JSONObject().put("status", 1).put("result", 0));
                }
                List<JSONObject> kept = list(server, "monitor.infos");
                for (int i = 0; i < infos.length(); i++) {
                    kept.add(infos.getJSONObject(i));
                }
                return json(new JSONObject().put("status", 0).put("result", 1));
            }
        });

        // the log file upload: multipart with a "file" part; a plain file name is required
        server.route("/game/upload", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String type = call.headers.get("content-type");
                int b = type == null ? -1 : type.indexOf("boundary=");
                if (b < 0) {
                    return json(new JSONObject().put("result", 0).put("error_msg", "not multipart"));
                }
                Part part = filePart(call.body, type.substring(b + "boundary=".length()).replace("\"", ""));
                if (part == null || part.fileName.isEmpty() || part.fileName.contains("/")) {
                    return json(new JSONObject().put("result", 0).put("error_msg", "bad file name"));
                }
                String uri = "/logs/" + (call.param("app_id") == null ? "" : call.param("app_id") + "/") + part.fileName;
                list(server, "log.files").add(part.data);
                server.state.put("log.file." + uri, part.data);
                return json(new JSONObject().put("result", 1).put("cdnDomain", server.url()).put("uri", uri));
            }
        });

        // the log save: the uri of an uploaded file
        server.route("/game/log", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String uri = new JSONObject(call.bodyText()).optString("log_file_path");
                if (!server.state.containsKey("log.file." + uri)) {
                    return json(new JSONObject().put("result", 0).put("error_msg", "unknown file"));
                }
                LogRoutes.<String>list(server, "log.saved").add(uri);
                return json(new JSONObject().put("result", 1));
            }
        });

        // the pay report
        server.route("/app/ad/action/pay", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                JSONObject report = new JSONObject(call.bodyText());
                LogRoutes.<JSONObject>list(server, "pay.reports").add(report);
                return json(new JSONObject().put("result", 1));
            }
        });
    }

    private static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** The part named "file" of a multipart body, or null. */
    private static Part filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length() + 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = text.substring(headersStart, headersEnd);
            if (headers.contains("name=\"file\"")) {
                int f = headers.indexOf("filename=\"");
                String name = f < 0 ? "" : headers.substring(f + 10, headers.indexOf('"', f + 10));
                return new Part(name, text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            start = next + 2;
        }
        return null;
    }
}
