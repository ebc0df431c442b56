package com.kwai.common.internal.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.login.GameToken;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.StubServer;

/**
 * The local logs are zipped and uploaded (multipart, a plain file name) to the stand-in, which gets
 * a zip holding the log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUploadTest {

    @SuppressWarnings("unchecked")
    @Test
    public void logsReachTheServerAsZip() throws Exception {
        StubServer server = StubServer.get();
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        // the upload is for a logged-in user
        KwaiUserDispatcher.getInstance().handleGameToken(new GameToken("gid-log", "token-log", "sign", false, false));
        File dir = new File(app.getFilesDir(), "game_logs");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        FileOutputStream out = new FileOutputStream(new File(dir, "game.log"));
        out.write("log_upload_test_line".getBytes(StandardCharsets.UTF_8));
        out.close();
        LogReportManager.setGameLogDir(dir.getAbsolutePath());

        final String[] result = new String[2];
        final CountDownLatch done = new CountDownLatch(1);
        LogReportManager.gotoUploadLogFile(new OkHttpManager.UploadListener() {
            @Override
            public void onComplete(String domain, String uri) {
                result[0] = uri;
                done.countDown();
            }

            @Override
            public void onResponseProgress(long responseSize, long contentLength, boolean isDone) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                result[1] = errorCode + " " + errorMsg;
                done.countDown();
            }
        });
        assertTrue("upload answered", done.await(20, TimeUnit.SECONDS));
        assertEquals(null, result[1]);
        assertNotNull(result[0]);
        assertTrue(result[0].endsWith("/log.zip"));

        List<byte[]> files = (List<byte[]>) server.state.get("log.files");
        assertNotNull(files);
        boolean found = false;
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(files.get(files.size() - 1)));
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = zip.read(buffer)) > 0) {
                content.write(buffer, 0, n);
            }
            if (entry.getName().endsWith("game.log")
                    && content.toString("UTF-8").contains("log_upload_test_line")) {
                found = true;
            }
        }
        assertTrue("zip holds the log", found);
    }
}
