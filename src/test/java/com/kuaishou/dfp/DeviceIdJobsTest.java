package com.kuaishou.dfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.kwai.common.GlobalData;
import com.kuaishou.android.vader.uploader.LogBatch;
import com.kuaishou.dfp.collector.DeviceInfoCollector;
import com.kuaishou.dfp.core.executor.TaskExecutor;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.internal.task.DeviceReportTask;
import com.kwai.opensdk.kwaigame.internal.task.IdentifierCollectionTask;
import com.kwai.kanas.ReportEvent;
import com.kwai.opensdk.kwaigame.internal.task.SecurityTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The device-id module as the SDK's start-up tasks drive it (IdentifierCollectionTask and
 * DeviceReportTask through KDfp, SecurityTask through the security loader), against the server
 * stand-in. A restart ends the module's threads and memory and keeps what it saved.
 */
@RunWith(RobolectricTestRunner.class)
// The app is made on first use, so the server stand-in is up before AllInApplication starts.
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceIdJobsTest {

    private static final String EGID = "/rest/infra/sdk/dfp/egid";
    private static final String LITE = "/rest/infra/sdk/dfp/did/lite";
    private static final String CORRECT = "/rest/infra/sdk/dfp/did/correct";
    private static final long WAIT_MILLIS = 10000;

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.get();
        server.state.remove("dfp.fail");
        server.state.remove("dfp.liteAction");
        boolean started = ReflectionHelpers.getStaticField(AllInSDKClient.class, "isOnAppCreateInvoke");
        if (!started) {
            // This test makes the process's app, whose start-up (on a thread of its own) then
            // finds the module started and leaves it alone; each test starts it itself.
            DfpProcess.initialized().set(true);
        }
        app = RuntimeEnvironment.getApplication();
        if (!started) {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // the served options ask for no privacy dialog: the start-up asks the egid too
                    return DfpProcess.didRequested().get() && DfpProcess.egidRequested().get();
                }
            }, "the app's start-up passed the module");
        }
        GlobalData.setContext(app);
        KwaiGameSDK.setApplicationContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        DfpProcess.restart();
    }

    @After
    public void tearDown() throws Exception {
        DfpProcess.restart();
        server.state.remove("dfp.fail");
        server.state.remove("dfp.liteAction");
    }

    @Test
    public void startUpGetsTheEgidAndReadsItBackAfterARestart() throws Exception {
        int asked = server.calls(EGID).size();
        startUp(true);
        String egid = waitForGlobalId();
        assertEquals("the device fields were collected", 2, DeviceInfoCollector.cachedCount);
        assertTrue(egid, egid.startsWith("DFP"));
        assertEquals(64, egid.length());
        assertEquals(asked + 1, server.calls(EGID).size());

        DfpProcess.restart();
        assertNull(DataUtil.getGlobalId());
        startUp(true);
        assertEquals(egid, waitForGlobalId());
        assertEquals("answered from the saved egid", asked + 1, server.calls(EGID).size());
    }

    @Test
    public void egidIsFetchedWhenTheServedOptionsAskForNoPrivacyDialog() throws Exception {
        int asked = server.calls(EGID).size();
        // the config task first, as in the SDK's start: the stand-in's options ask for no dialog
        new ConfigTask().onAppStartMainProcess();
        startUp(false);
        assertTrue(waitForGlobalId().startsWith("DFP"));
        assertEquals(asked + 1, server.calls(EGID).size());
    }

    @Test
    public void cloudDidIsDeliveredOnceThenCorrectedAfterConsent() throws Exception {
        int lite = server.calls(LITE).size();
        int correct = server.calls(CORRECT).size();
        Dids dids = new Dids();
        KDfp.init(app, CommonConfig.getInstance().getChannel(), DataUtil.getDeviceId(), false);
        KDfp.requestDid(dids);
        waitFor(dids.count(1), "cloud did");
        String did = dids.events.get(0);
        assertTrue(did, did.startsWith("ANDROID_") && did.endsWith(" 3 8"));
        assertEquals(lite + 1, server.calls(LITE).size());
        assertEquals("no correction before consent", correct, server.calls(CORRECT).size());

        KDfp.onPrivacyAgreed(app);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.calls(CORRECT).size() > 0;
            }
        }, "correction");
        drain();
        List<StubServer.Call> corrections = server.calls(CORRECT);
        assertEquals(correct + 1, corrections.size());
        String cloudDid = did.substring(0, did.indexOf(' '));
        assertEquals(cloudDid, new JSONObject(corrections.get(corrections.size() - 1).bodyText()).getString("did"));
        KDfp.requestDid(dids);
        assertEquals("delivered once", 1, dids.count());
        assertTrue(dids.events.toString(), dids.events.get(1).startsWith("error -3"));

        // the corrected did is kept: the next start hands it over without asking the server
        DfpProcess.restart();
        Dids next = new Dids();
        KDfp.init(app, CommonConfig.getInstance().getChannel(), DataUtil.getDeviceId(), true);
        KDfp.requestDid(next);
        waitFor(next.count(1), "saved did");
        drain();
        assertEquals(cloudDid + " 3 11", next.events.get(0));
        assertEquals(lite + 1, server.calls(LITE).size());
        assertEquals(correct + 1, server.calls(CORRECT).size());
    }

    @Test
    public void failedCorrectionIsRetriedAtMostTheDayLimit() throws Exception {
        server.state.put("dfp.fail", Boolean.TRUE);
        int correct = server.calls(CORRECT).size();
        KDfp.init(app, CommonConfig.getInstance().getChannel(), DataUtil.getDeviceId(), true);
        Dids dids = new Dids();
        KDfp.requestDid(dids);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.calls(CORRECT).size() > 0;
            }
        }, "first correction");
        drain();
        // each return of the app to the foreground retries the failed correction
        for (int i = 0; i < 13; i++) {
            showAndLeave();
        }
        assertEquals("the first request and 10 retries", correct + 11, server.calls(CORRECT).size());

        // the day's count is kept: after a restart only the first request goes out
        DfpProcess.restart();
        KDfp.init(app, CommonConfig.getInstance().getChannel(), DataUtil.getDeviceId(), true);
        KDfp.requestDid(new Dids());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DfpProcess.pool().getCompletedTaskCount() > 0;
            }
        }, "restarted did flow");
        drain();
        for (int i = 0; i < 3; i++) {
            showAndLeave();
        }
        assertEquals(correct + 12, server.calls(CORRECT).size());
    }

    @Test
    public void localIdIsStableAcrossRestarts() throws Exception {
        // while the server is down each start asks again, with the local id
        server.state.put("dfp.fail", Boolean.TRUE);
        int lite = server.calls(LITE).size();
        String first = null;
        for (int start = 0; start < 3; start++) {
            KDfp.init(app, CommonConfig.getInstance().getChannel(), DataUtil.getDeviceId(), false);
            KDfp.requestDid(new Dids());
            final int expected = lite + start + 1;
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return server.calls(LITE).size() >= expected;
                }
            }, "lite request");
            List<StubServer.Call> calls = server.calls(LITE);
            String localId = new JSONObject(calls.get(calls.size() - 1).bodyText()).getJSONObject("fields").getString("k66");
            assertFalse(localId.isEmpty());
            if (first == null) {
                first = localId;
            }
            assertEquals(first, localId);
            DfpProcess.restart();
        }
    }

    @Test
    public void assistProcessIsTheDeclaredServiceProcessOnly() {
        String pkg = app.getPackageName();
        // the main process: the SDK was set up
        assertFalse(KDfp.isDfpAssistProcess(app));
        assertTrue((Boolean) ReflectionHelpers.getStaticField(AllInSDKClient.class, "isOnAppCreateInvoke"));
        try {
            ShadowApplication.setProcessName(pkg + ":filedownloader");
            assertFalse(KDfp.isDfpAssistProcess(app));
            ShadowApplication.setProcessName(pkg + ":dfp");
            assertTrue(KDfp.isDfpAssistProcess(app));
        } finally {
            ShadowApplication.setProcessName(pkg);
        }
        assertFalse(KDfp.isDfpAssistProcess(app));
    }

    @Test
    public void securityLoaderReportsTheMissingLibraryAndStartUpGoesOn() throws Exception {
        int egid = server.calls(EGID).size();
        // the security task comes first in the start-up, the device-id tasks after it
        new SecurityTask().onAppStartMainProcess();
        startUp(true);
        assertTrue(waitForGlobalId().startsWith("DFP"));
        assertEquals(egid + 1, server.calls(EGID).size());
        final ReportEvent[] report = new ReportEvent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            @SuppressWarnings("unchecked")
            public Boolean call() throws Exception {
                List<LogBatch> batches = (List<LogBatch>) server.state.get("log.batches");
                for (LogBatch batch : batches == null ? new ArrayList<LogBatch>() : batches) {
                    for (LogBatch.Log log : batch.logs) {
                        ReportEvent event = ReportEvent.parseFrom(log.payload);
                        if (event.toString().contains(SDKReport.ALLIN_SDK_SECURITY)) {
                            report[0] = event;
                        }
                    }
                }
                return report[0] != null;
            }
        }, "security report", 20000);
        String params = report[0].eventPackage.taskEvent.elementPackage.params;
        assertTrue(params, params.contains("\"security_lib_loaded\":\"false\""));
    }

    @Test
    public void egidArrivesWhileTheConsentWaitHoldsOneOfTwoThreads() throws Exception {
        // a host with one core: the module's executor has two threads
        ThreadPoolExecutor small = new ThreadPoolExecutor(2, 4, 120, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());
        ThreadPoolExecutor made = DfpProcess.pool();
        ReflectionHelpers.setField(TaskExecutor.getInstance(), "executor", small);
        made.shutdownNow();
        Dids dids = new Dids();
        KDfp.init(app, CommonConfig.getInstance().getChannel(), DataUtil.getDeviceId(), false);
        KDfp.requestDid(dids);
        waitFor(dids.count(1), "cloud did");
        final List<String> egids = new CopyOnWriteArrayList<String>();
        KDfp.requestEgid(new ResponseDfpCallback() {
            @Override
            public void onSuccess(String egid) {
                egids.add(egid);
            }

            @Override
            public void onFailed(int code, String message) {
                egids.add("error " + code);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !egids.isEmpty();
            }
        }, "egid");
        assertTrue(egids.toString(), egids.get(0).startsWith("DFP"));
    }

    /** The two device-id start-up tasks, in the order the SDK registers them. */
    private static void startUp(boolean agreed) {
        PermissionRemindManager.getInstance().setPrivacyAgreeState(agreed);
        new IdentifierCollectionTask().onAppStartMainProcess();
        new DeviceReportTask().onAppStartMainProcess();
    }

    /** A screen of the app comes to the foreground, then the app goes to the background. */
    private static void showAndLeave() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create().start();
        idle();
        drain();
        screen.stop().destroy();
        idle();
    }

    private static String waitForGlobalId() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String id = DataUtil.getGlobalId();
                return id != null && !id.isEmpty();
            }
        }, "egid as the global id");
        return DataUtil.getGlobalId();
    }

    /** Waits until the module's executor has nothing running or queued. */
    private static void drain() throws Exception {
        final ThreadPoolExecutor pool = DfpProcess.pool();
        for (int quiet = 0; quiet < 3; ) {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
                }
            }, "executor idle");
            quiet++;
            Thread.sleep(20);
            if (pool.getActiveCount() != 0 || !pool.getQueue().isEmpty()) {
                quiet = 0;
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition, String what) throws Exception {
        waitFor(condition, what, WAIT_MILLIS);
    }

    private static void waitFor(Callable<Boolean> condition, String what, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** What the did callback was told, in order: "did tag decision" or "error code". */
    private static class Dids implements ResponseDidCallback {
        final List<String> events = new CopyOnWriteArrayList<String>();

        @Override
        public void onGetDid(String did, int tag, String decision) {
            events.add(did + " " + tag + " " + decision);
        }

        @Override
        public void onError(int code, String message) {
            events.add("error " + code);
        }

        int count() {
            int n = 0;
            for (String event : events) {
                n += event.startsWith("error") ? 0 : 1;
            }
            return n;
        }

        Callable<Boolean> count(final int n) {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return count() >= n;
                }
            };
        }
    }
}
