/*
 * Checks log upload triggered by the heartbeat's upload_log action. loggedInWithAGameLog logs a
 * user in and writes one game log file. UploadLogProcesser is then fed the action's JSON. The test
 * polls the stub server's shared state until a new saved path appears and unzips the uploaded
 * bytes to find the log. A second test makes the upload route answer with HTML once, restores it,
 * and expects a later request to still succeed. tearDown logs off because the login is
 * process-wide.
 */
package com.kwai.common.internal.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kwai.common.GlobalData;
import com.kwai.common.login.GameToken;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.StubServer;

/**
 * Asked by the heartbeat's "upload_log" action, the local logs are zipped and uploaded (multipart,
 * a plain file name) to the stand-in, which gets a zip holding the log, and the saved path is posted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUploadTest {

    @After
    public void tearDown() {
        // the login is the process's: later tests start logged out
        KwaiUserDispatcher.getInstance().logoff();
    }

    /** A logged-in user (the upload is for one) with one game log file to send. */
    private static void loggedInWithAGameLog() throws Exception {
        // The helper must run before the processor: it sets the context, the logged-in game token
        // and the game log directory.
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        KwaiUserDispatcher.getInstance().handleGameToken(new GameToken("gid-log", "token-log", "sign", false, false));
        File dir = new File(app.getFilesDir(), "game_logs");
        // mkdirs is false when the directory already exists from an earlier test, so isDirectory
        // is accepted too.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        FileOutputStream out = new FileOutputStream(new File(dir, "game.log"));
        out.write("log_upload_test_line".getBytes(StandardCharsets.UTF_8));
        out.close();
        // Points LogReportManager at the directory just written, so the zip is expected to include
        // game.log.
        LogReportManager.setGameLogDir(dir.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void logsReachTheServerAsZip() throws Exception {
        StubServer server = StubServer.get();
        loggedInWithAGameLog();

        // The stub server is shared across tests, so the current list size is taken first and only
        // entries after it are counted.
        List<String> saved = (List<String>) server.state.get("log.saved");
        int before = saved == null ? 0 : saved.size();
        // what the heartbeat's "upload_log" action hands over
        new LogReportManager.UploadLogProcesser().process("{\"need_upload\":true,\"force_upload\":true}");
        // Waits up to 200 × 100 ms (20 s) for the asynchronous upload to post its saved path.
        for (int i = 0; i < 200 && (saved == null || saved.size() <= before); i++) {
            Thread.sleep(100);
            saved = (List<String>) server.state.get("log.saved");
        }
        // Exactly one new entry shows a single ask led to a single saved upload.
        assertTrue("saved path posted", saved != null && saved.size() == before + 1);
        String uri = saved.get(before);
        assertTrue(uri, uri.endsWith("/log.zip"));
        // The server stores each uploaded body under "log.file." plus the saved path.
        byte[] uploaded = (byte[]) server.state.get("log.file." + uri);
        assertNotNull(uploaded);

        boolean found = false;
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(uploaded));
        ZipEntry entry;
        // Every entry is read to the end, so a match in any entry counts.
        while ((entry = zip.getNextEntry()) != null) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = zip.read(buffer)) > 0) {
                content.write(buffer, 0, n);
            }
            // endsWith allows the entry name to carry a directory prefix before game.log.
            if (entry.getName().endsWith("game.log")
                    && content.toString("UTF-8").contains("log_upload_test_line")) {
                found = true;
            }
        }
        assertTrue("zip holds the log", found);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void anUploadAnsweredWithAPageDoesNotBlockTheNext() throws Exception {
        final StubServer server = StubServer.get();
        loggedInWithAGameLog();
        String ask = "{\"need_upload\":true,\"force_upload\":true}";

        // a gateway answers the first upload with a page, not JSON
        Map<String, StubServer.Handler> routes = ReflectionHelpers.getField(server, "exact");
        StubServer.Handler upload = routes.get("/game/upload");
        // The call count before the override marks when the failing upload has been made.
        int uploads = server.calls("/game/upload").size();
        server.route("/game/upload", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                return StubServer.Reply.bytes("text/html", "<html>busy</html>".getBytes(StandardCharsets.UTF_8));
            }
        });
        try {
            new LogReportManager.UploadLogProcesser().process(ask);
            // Waits up to 10 s until the upload route has been called at least once more.
            for (int i = 0; i < 100 && server.calls("/game/upload").size() == uploads; i++) {
                Thread.sleep(100);
            }
        } finally {
            // Restoring the route in finally keeps the HTML reply from leaking into later steps or
            // tests, even if waiting throws.
            server.route("/game/upload", upload);
        }

        // a later request still uploads
        List<String> saved = (List<String>) server.state.get("log.saved");
        int before = saved == null ? 0 : saved.size();
        // The ask is repeated every 100 ms, up to 100 times, so the test passes once any later
        // request is saved after the failed one.
        for (int i = 0; i < 100 && (saved == null || saved.size() <= before); i++) {
            new LogReportManager.UploadLogProcesser().process(ask);
            Thread.sleep(100);
            saved = (List<String>) server.state.get("log.saved");
        }
        assertTrue("later upload saved", saved != null && saved.size() > before);
    }
}
