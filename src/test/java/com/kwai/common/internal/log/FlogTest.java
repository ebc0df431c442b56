/*
 * Drives the log facade end to end in Robolectric. setUp initialises Flog with the application and
 * registers a fresh RecordingLog with LogImpl, so every test sees what the back ends receive. Pay
 * events go through Statics and must arrive as LogData carrying the pay trace id. A back end that
 * throws twice must still get the report once after the main looper's clock moves on. Custom
 * events go to the back ends, and debug lines must end up in a file under the SDK log directory.
 */
package com.kwai.common.internal.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.log.model.LogType;
import com.kwai.common.internal.report.IReportData;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.pay.TraceIdManager;
import com.kwai.common.utils.DataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports and events written through the log facade reach the log back ends as LogData, and log
 * lines reach the local file log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlogTest {

    /**
     * A back end that keeps what it is given.
     */
    static class RecordingLog implements ILog {
        /**
         * Filled only by report; lastReport searches it from the end, because other code may also
         * report to this back end.
         */
        final List<IReportData> reports = new ArrayList<>();
        /**
         * Holds only the event names passed to logCustom; the maps are dropped.
         */
        final List<String> customs = new ArrayList<>();

        @Override
        public int getMinSupport() {
            // Returning 0 keeps this back end eligible for any minimum-support level LogImpl
            // compares against.
            return 0;
        }

        @Override
        public void initSdk(boolean initSuccess) {
        }

        @Override
        public void logCustom(String eventName, Map<String, String> msg) {
            customs.add(eventName);
        }

        @Override
        public void logLogin(String eventName, Map<String, String> msg) {
        }

        @Override
        public void logPay(String eventName, Map<String, String> msg) {
        }

        @Override
        public void logException(Thread thread, Throwable exception) {
        }

        @Override
        public void onAppCreate(Application application, String channel) {
        }

        @Override
        public void onLogin(String account) {
        }

        @Override
        public void report(IReportData reportData) {
            reports.add(reportData);
        }
    }

    private Application app;
    private RecordingLog backEnd;

    /**
     * GlobalData gets the context before Flog.init and before registration, so the facade and
     * LogImpl find an application when they start.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        Flog.init(app);
        backEnd = new RecordingLog();
        // A new recorder is registered before each test, so counts start at zero even though
        // LogImpl is a process-wide singleton.
        LogImpl.getInstance().registerLogImpl(backEnd);
    }

    @Test
    public void payEventCarriesThePayTraceId() {
        // Calling logPayFuncCall first makes TraceIdManager produce a pay trace id; the test then
        // expects the pay event to carry that same id.
        Statics.logPayFuncCall(null);
        String traceId = TraceIdManager.getInstance().getPayTraceId();
        assertTrue(traceId.length() > 0);

        Map<String, String> params = new HashMap<>();
        params.put("productId", "gold_100");
        Statics.logAllinPayEvent("allin_sdk_pay_button_click", params);

        LogData data = lastReport("allin_sdk_pay_button_click");
        assertNotNull(data);
        // Pay events are expected to be reported with the TASK kind.
        assertEquals(LogType.TASK, data.getKanasType());
        assertEquals(traceId, data.getParams().getString("traceId"));
        assertEquals("gold_100", data.getParams().getString("productId"));
        assertTrue(data.toJson().contains("allin_sdk_pay_button_click"));
    }

    @Test
    public void aReportABackEndRefusesTwiceIsSentLater() {
        // This anonymous subclass keeps its own counter: calls 1 and 2 throw (refusals 0 and 1 are
        // below 2), and call 3 records the report.
        RecordingLog busy = new RecordingLog() {
            int refusals;

            @Override
            public void report(IReportData reportData) {
                // The post-increment compares the old value, so exactly two refusals happen before
                // success.
                if (refusals++ < 2) {
                    throw new IllegalStateException("back end busy");
                }
                super.report(reportData);
            }
        };
        LogImpl.getInstance().registerLogImpl(busy);
        Statics.logAllinPayEvent("allin_sdk_retry_test", new HashMap<String, String>());
        // Five one-second steps of the main looper's clock give any delayed resend time to run.
        // Doing it in steps lets resends that reschedule themselves run again.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Exactly one report shows the event was neither dropped after the failures nor sent more
        // than once.
        assertEquals(1, busy.reports.size());
    }

    @Test
    public void customEventsReachTheBackEnds() {
        Flog.logCustom("APP_START", null);
        assertEquals("APP_START", backEnd.customs.get(backEnd.customs.size() - 1));
    }

    @Test
    public void linesReachTheFileLog() throws Exception {
        // The nanoTime suffix makes the line unique, so text left in log files by earlier runs
        // cannot match it.
        String line = "file-log-line-" + System.nanoTime();
        Flog.d("FlogTest", line);

        File written = null;
        // Polls up to 50 times, 50 ms apart (about 2.5 s), because the line may reach disk after
        // Flog.d returns.
        for (int i = 0; i < 50 && written == null; i++) {
            written = findFileContaining(DataUtil.getSDKLogDir(app), line);
            if (written == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("no log file holds the line", written);
    }

    /**
     * Walks backwards so the newest LogData with the given action wins. Returns null when none
     * matches.
     */
    private LogData lastReport(String action) {
        for (int i = backEnd.reports.size() - 1; i >= 0; i--) {
            IReportData data = backEnd.reports.get(i);
            if (data instanceof LogData && action.equals(((LogData) data).getAction())) {
                return (LogData) data;
            }
        }
        return null;
    }

    private static File findFileContaining(File dir, String text) throws Exception {
        // listFiles returns null when the directory does not exist or cannot be read, and that is
        // treated as no match.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            // The buffer is sized from the file length at this moment, so bytes appended later are
            // not read.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                // read may return fewer bytes than asked, so this loops until the buffer is full
                // or the stream ends.
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
            // The bytes are decoded as UTF-8 and any file containing the text is returned.
            // Subdirectories are not searched.
            if (new String(bytes, Charset.forName("UTF-8")).contains(text)) {
                return file;
            }
        }
        return null;
    }
}
