/*
 * Runs the upgrade flow the SDK starts after init. offer puts an upgrade description with the
 * app's own resource APK into the stub server's state, and UpdateTask.onInitSuccess checks it. The
 * main looper is then stepped until the update dialog, found by its tip text, appears. Clicking
 * its button downloads through FileDownloader until the install dialog appears, and clicking again
 * installs. The tests check the install intent, refusal on a bad MD5, and that an equal version
 * code shows nothing.
 */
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
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.kwaigame.internal.task.UpdateTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.cocos2dx.javascript.HostServices;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import stubserver.StubServer;

/**
 * An upgrade offered by the stand-in, checked as the SDK does once init succeeds (UpdateTask):
 * the SDK's own update dialog is shown, its download button fetches the APK through FileDownloader
 * (its service bound in-process), the install dialog follows, and installing checks the MD5 and
 * starts the install intent through the FileProvider; a bad MD5 is refused and the file deleted;
 * a version equal to the app's is no upgrade. The APK offered is the app's own resource APK (same
 * package).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeTest {
    /**
     * activity is the one passed to initMain, so install intents are looked for as started from
     * it.
     */
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = StubServer.get();
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        KwaiGameSDK.setApplicationContext(app);
        // Storage permission is granted up front so the download is not blocked on a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a connection an earlier test made to its own app's downloader service is let go first;
        // then what the app does at start (SdkClient.onAppCreate) and the host does for its services
        if (FileDownloadHelper.getAppContext() != null) {
            FileDownloader.getImpl().unBindService();
        }
        // setup must come before bindDownloaderServices, so the download service binds in-process
        // for the new application.
        FileDownloader.setup(app);
        HostServices.bindDownloaderServices(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // initMain runs on a fully set-up activity, so the dialogs have a host window.
        KwaiGameSDK.initMain(activity);
        // free space on the device for the APK
        ShadowStatFs.registerStats(activity.getFilesDir(), 100000, 100000, 100000);
        // The default listener is set for each test, so the SDK's own dialogs drive the flow.
        UpdateManager.getInstance().setAllinApkUpgradeListener(new DefaultApkUpgradeListener());
    }

    @After
    public void tearDown() {
        // Unbinding and removing the offer keep a binding or an upgrade from leaking into the next
        // test.
        FileDownloader.getImpl().unBindService();
        server.state.remove("misc.upgrade");
    }

    /**
     * The keys set here are the ones the server's upgrade route reads. bad_md5 asks it to
     * advertise a wrong checksum.
     */
    private void offer(int versionCode, boolean badMd5) throws Exception {
        Map<String, Object> upgrade = new HashMap<>();
        upgrade.put("version_code", versionCode);
        upgrade.put("bad_md5", badMd5);
        upgrade.put("description", "offered " + versionCode);
        upgrade.put("apk", appApk());
        server.state.put("misc.upgrade", upgrade);
    }

    /** An APK of this app's package: the resource APK the build made for these tests. */
    private static byte[] appApk() throws Exception {
        // The build's test_config.properties names the resource APK. Its package matches the app,
        // so the offered file is a real APK of this app.
        Properties config = new Properties();
        try (InputStream in = UpgradeTest.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return Files.readAllBytes(new File(config.getProperty("android_resource_apk")).toPath());
    }

    /** Runs the main looper, its clock moving on (FileDownloader posts its callbacks with a delay). */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until a dialog showing a view tagged "tip_tv" with the given text appears. */
    private static Dialog awaitDialog(String text) throws Exception {
        // Up to 400 rounds of 50 ms of looper time plus a 50 ms sleep, about 20 s in all. The
        // sleep lets download threads run.
        for (int i = 0; i < 400; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                // Dialogs are recognised by a view tagged "tip_tv" whose text matches exactly, not
                // by dialog class.
                View tip = dialog.getWindow().getDecorView().findViewWithTag("tip_tv");
                if (tip instanceof TextView
                        && ((TextView) tip).getText().toString().equals(text)) {
                    return dialog;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static String string(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // Strings are looked up by name at runtime through getIdentifier, so no generated R class
        // is needed.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** Offer, update dialog, download through FileDownloader, install dialog, install click. */
    private File downloadAndInstall(int versionCode, boolean badMd5) throws Exception {
        offer(versionCode, badMd5);
        // Calls the same entry point the SDK uses after a successful init.
        new UpdateTask().onInitSuccess();
        Dialog update = awaitDialog("offered " + versionCode);
        assertNotNull("update dialog shown", update);

        // The update dialog's "bottom_tv" view is its confirm button; clicking it starts the
        // download.
        update.getWindow().getDecorView().findViewWithTag("bottom_tv").performClick();
        Dialog install = awaitDialog(string("allin_install_tip_message"));
        assertNotNull("download completed, install dialog shown", install);
        File apk = new File(UpdateManager.getInstance().getApkDownloadPath());
        // The downloaded name is expected to carry the version between underscores; for version 5,
        // "_5_".
        assertTrue(apk.getName().contains("_" + versionCode + "_"));
        // A byte-for-byte comparison shows the whole APK arrived intact.
        assertTrue(Arrays.equals(appApk(), Files.readAllBytes(apk.toPath())));

        install.getWindow().getDecorView().findViewWithTag("bottom_tv").performClick();
        // Runs the main-looper work posted by the install click before the caller checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
        return apk;
    }

    @Test
    public void offeredUpgradeIsDownloadedCheckedAndInstalled() throws Exception {
        // One above the app's version code, so the offer counts as an upgrade.
        int version = DataUtil.getAppVersionCode() + 1;
        File apk = downloadAndInstall(version, false);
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
        // Plus 2 gives a version, and so a file name, distinct from the successful test's
        // download.
        File apk = downloadAndInstall(DataUtil.getAppVersionCode() + 2, true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(apk.exists());
        // After refusal the file is deleted and the toast text mentions the checksum.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("checksum"));
    }

    @Test
    public void sameVersionIsNoUpgrade() throws Exception {
        // An offer equal to the app's version code must produce neither a dialog nor an install.
        offer(DataUtil.getAppVersionCode(), false);
        new UpdateTask().onInitSuccess();
        // the check is over once the version it got is saved
        for (int i = 0; i < 400 && savedVersion() != DataUtil.getAppVersionCode(); i++) {
            Thread.sleep(25);
        }
        // Reaching here proves the check finished, so the following absence checks are not passing
        // merely from being early.
        assertEquals(DataUtil.getAppVersionCode(), savedVersion());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static int savedVersion() throws Exception {
        // The checked version is read back from shared preferences as JSON; an unset or empty
        // value yields -1.
        String saved = DataUtil.getSPValue("PREF_KEY_UPDATE_VERSION");
        return saved == null || saved.isEmpty() ? -1 : new VersionInfo(new org.json.JSONObject(saved)).getVersion();
    }
}

