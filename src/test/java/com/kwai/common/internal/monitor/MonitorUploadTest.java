/*
 * Starts the real application lazily, after the stub server is up. It reports one URL cost and
 * polls the monitor content provider until that cost is stored. It then moves the main looper's
 * clock five minutes, so the timer set at start-up posts the batch. Finally it polls the server's
 * "monitor.infos" list for the posted entry.
 */
package com.kwai.common.internal.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.kwai.common.internal.report.SDKReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The app starts (AllInApplication, with the manifest's providers made first, as on a device); an
 * HTTP cost lands in the monitor provider and the five-minute timer posts it, in a batch, to the
 * monitor path of the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
// The app is made on first use, so the server stand-in is up before AllInApplication starts.
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MonitorUploadTest {

    /** The provider's query wants all ten columns, in this order. */
    private static final String[] COLUMNS = {MonitorHelper.COLUMN_CALL_ID, MonitorHelper.COLUMN_TIME_STAMP,
            MonitorHelper.COLUMN_UID, MonitorHelper.COLUMN_PATH, MonitorHelper.COLUMN_CODE,
            MonitorHelper.COLUMN_COST, MonitorHelper.COLUMN_APP_VERSION, MonitorHelper.COLUMN_SDK_VERSION,
            MonitorHelper.COLUMN_APN_TYPE, MonitorHelper.COLUMN_REMOTE_IP};

    /**
     * The cost is identified by its path, because start-up stores costs of its own in the same
     * table.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void costIsStoredThenPosted() throws Exception {
        // Getting the server first also makes the lazy application start only after the server is
        // running.
        StubServer server = StubServer.get();
        Application app = RuntimeEnvironment.getApplication();

        SDKReport.reportUrlCost("monitor/test_cmd", 7);
        // The provider's authority is the package name plus ".monitor", and the table is tb_cost.
        Uri uri = Uri.parse("content://" + app.getPackageName() + ".monitor/tb_cost");
        int stored = 0;
        // Polls up to 50 × 100 ms, since the cost may be written to the provider asynchronously.
        for (int i = 0; i < 50 && stored == 0; i++) {
            Thread.sleep(100);
            // the app's start stores costs of its own
            Cursor cursor = app.getContentResolver().query(uri, COLUMNS, MonitorHelper.COLUMN_PATH + "=?",
                    new String[]{"monitor%2Ftest_cmd"}, null);
            stored = cursor == null ? 0 : cursor.getCount();
            if (cursor != null) {
                cursor.close();
            }
        }
        // Exactly one row shows the single report was stored once.
        assertEquals("cost stored in the provider", 1, stored);

        // the timer the monitor set at the app's start
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
        JSONObject posted = null;
        // Polls up to 10 s, keeping the last matching entry found, because the post runs off the
        // test thread after the timer fires.
        for (int i = 0; i < 100 && posted == null; i++) {
            Thread.sleep(100);
            List<JSONObject> infos = (List<JSONObject>) server.state.get("monitor.infos");
            if (infos != null) {
                for (JSONObject info : infos) {
                    if ("monitor%2Ftest_cmd".equals(info.optString("cmd"))) {
                        posted = info;
                    }
                }
            }
        }
        assertNotNull("cost posted", posted);
        // The 7 passed to reportUrlCost is expected back in the posted errorCode field.
        assertEquals(7, posted.optInt("errorCode"));
    }
}
