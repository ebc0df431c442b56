package com.kwai.common.internal.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.report.SDKReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/**
 * An HTTP cost lands in the monitor provider and is posted to the monitor path of the stand-in,
 * which removes it from the provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonitorUploadTest {

    /** The provider's query wants all ten columns, in this order. */
    private static final String[] COLUMNS = {MonitorHelper.COLUMN_CALL_ID, MonitorHelper.COLUMN_TIME_STAMP,
            MonitorHelper.COLUMN_UID, MonitorHelper.COLUMN_PATH, MonitorHelper.COLUMN_CODE,
            MonitorHelper.COLUMN_COST, MonitorHelper.COLUMN_APP_VERSION, MonitorHelper.COLUMN_SDK_VERSION,
            MonitorHelper.COLUMN_APN_TYPE, MonitorHelper.COLUMN_REMOTE_IP};

    @SuppressWarnings("unchecked")
    @Test
    public void costIsStoredThenPosted() throws Exception {
        StubServer server = StubServer.get();
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        Robolectric.setupContentProvider(MonitorProvider.class, app.getPackageName() + ".monitor");
        MonitorHelper.init(app);
        // the worker thread makes its handler when its looper starts; an insert before that fails
        Thread.sleep(500);

        SDKReport.reportUrlCost("monitor/test_cmd", 7);
        Uri uri = Uri.parse("content://" + app.getPackageName() + ".monitor/tb_cost");
        int stored = 0;
        for (int i = 0; i < 50 && stored == 0; i++) {
            Thread.sleep(100);
            Cursor cursor = app.getContentResolver().query(uri, COLUMNS, null, null, null);
            stored = cursor == null ? 0 : cursor.getCount();
            if (cursor != null) {
                cursor.close();
            }
        }
        assertEquals("cost stored in the provider", 1, stored);

        MonitorHelper.report();
        JSONObject posted = null;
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
        assertEquals(7, posted.optInt("errorCode"));
    }
}
