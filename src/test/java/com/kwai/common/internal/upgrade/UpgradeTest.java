package com.kwai.common.internal.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.DataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import stubserver.StubServer;

/**
 * An upgrade offered by the stand-in reaches the upgrade listener, the APK served for it passes
 * the MD5 check and gives an install intent through the FileProvider; a bad MD5 is refused and a
 * version equal to the app's is no upgrade. The APK offered is the app's own resource APK (same
 * package). (The download itself goes through FileDownloader's service, which is not run here: the
 * test fetches the APK from the same URL.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeTest {
    private StubServer server;
    private Activity activity;
    private RecordingListener listener;

    static class RecordingListener implements AllInApkUpgradeListener {
        VersionInfo needDownload;
        int withoutForce;

        @Override
        public void onApkNeedDownload(VersionInfo versionInfo) {
            needDownload = versionInfo;
        }

        @Override
        public void onApkDownloadComplete(VersionInfo versionInfo) {
        }

        @Override
        public void onDownloadWaiting() {
        }

        @Override
        public void onDownloadProgress(int percent) {
        }

        @Override
        public void onDownloadFaild() {
        }

        @Override
        public void onForceUpgradeFailNoStorePermission(VersionInfo versionInfo) {
        }

        @Override
        public void onWithoutForceUpgrade() {
            withoutForce++;
        }
    }

    @Before
    public void setUp() {
        server = StubServer.get();
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        KwaiGameSDK.setApplicationContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KwaiGameSDK.initMain(activity);
        listener = new RecordingListener();
        UpdateManager.getInstance().setAllinApkUpgradeListener(listener);
        listener.withoutForce = 0;
    }

    @After
    public void tearDown() {
        server.state.remove("misc.upgrade");
    }

    private void offer(int versionCode, boolean badMd5) throws Exception {
        Map<String, Object> upgrade = new HashMap<>();
        upgrade.put("version_code", versionCode);
        upgrade.put("bad_md5", badMd5);
        upgrade.put("apk", appApk());
        server.state.put("misc.upgrade", upgrade);
    }

    /** An APK of this app's package: the resource APK the build made for these tests. */
    private static byte[] appApk() throws Exception {
        Properties config = new Properties();
        try (InputStream in = UpgradeTest.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return Files.readAllBytes(new File(config.getProperty("android_resource_apk")).toPath());
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private File download(VersionInfo info) throws Exception {
        File file = new File(UpdateManager.getInstance().getApkDownloadPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(fetch(info.getUrl()));
        }
        return file;
    }

    @Test
    public void offeredUpgradeIsCheckedAndInstalled() throws Exception {
        offer(DataUtil.getAppVersionCode() + 1, false);
        UpdateManager.getInstance().checkUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        VersionInfo info = listener.needDownload;
        assertNotNull(info);
        assertEquals(DataUtil.getAppVersionCode() + 1, info.getVersion());

        File apk = download(info);
        UpdateManager.getInstance().installApp(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(activity.getPackageName() + ".allin.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(apk.getName()));
    }

    @Test
    public void badMd5IsRefused() throws Exception {
        offer(DataUtil.getAppVersionCode() + 2, true);
        UpdateManager.getInstance().checkUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(listener.needDownload);

        File apk = download(listener.needDownload);
        UpdateManager.getInstance().installApp(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(apk.exists());
    }

    @Test
    public void sameVersionIsNoUpgrade() throws Exception {
        offer(DataUtil.getAppVersionCode(), false);
        UpdateManager.getInstance().checkUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(listener.needDownload);
        assertTrue(listener.withoutForce > 0);
    }
}
