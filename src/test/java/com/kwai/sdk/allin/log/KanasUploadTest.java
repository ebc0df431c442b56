/*
 * Checks that events logged through the app's reporting and crash paths reach the stub server as
 * Kanas ReportEvents, and that ActivityPageRecord reports page enters and leaves in the right
 * order. setUp fetches the stub server before it touches the application, so the lazily made app
 * starts against it, then requires Kanas to have a config. Both upload tests use waitFor, which
 * polls the server's "log.batches" list every 100 ms, decodes every payload on each pass, and
 * returns the first event whose text holds a marker. The page test needs no server: it feeds a
 * recording PageEventReporter and compares the strings it collects.
 */
package com.kwai.sdk.allin.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.kuaishou.android.vader.uploader.LogBatch;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.LogImpl;
import com.kwai.common.internal.report.Statics;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.PageEventReporter;
import com.kwai.kanas.ReportEvent;
import com.kwai.kanas.interfaces.Page;
import com.kwai.kanas.page.ActivityPageRecord;
import com.kwai.kanas.page.PageRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * The app starts (AllInApplication), which starts Kanas among the log back ends that LogImpl loads
 * by name. An event reported at the top (Statics) goes through Kanas and vader (SQLite, channel) to
 * the stand-in log server as an upload batch and decodes back to the same event; a crash from the
 * crash path arrives as a crash, while a caught exception (Flog.logException) is not a crash.
 */
@RunWith(RobolectricTestRunner.class)
// The app is made on first use, so the server stand-in is up before AllInApplication starts.
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KanasUploadTest {

    /**
     * Set in setUp; its state map is where the uploaded batches are read from, under the key
     * "log.batches".
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Must come before getApplication: with lazy loading, the first getApplication call
        // creates and starts the app, so the server has to be up by then.
        server = StubServer.get();
        // Called only to force the lazy application into being, which starts Kanas; the return
        // value is not needed.
        RuntimeEnvironment.getApplication();
        // Fails at once if start-up did not bring Kanas up, so the upload tests do not merely time
        // out.
        assertNotNull("Kanas started by the app", Kanas.get().getConfig());
    }

    /** The first uploaded event whose text holds wanted, waiting up to the given time. */
    @SuppressWarnings("unchecked")
    private ReportEvent waitFor(String wanted, long millis) throws Exception {
        // Deadline in wall-clock time; because the loop is a do-while, a millis of 0 still scans
        // once, so waitFor(x, 0) is a single check of what has already arrived.
        long end = System.currentTimeMillis() + millis;
        do {
            // The list is absent until the server has stored a batch; each pass rescans every
            // batch from the start, so the first match in upload order wins.
            List<LogBatch> batches = (List<LogBatch>) server.state.get("log.batches");
            if (batches != null) {
                for (LogBatch batch : batches) {
                    for (LogBatch.Log log : batch.logs) {
                        // Matching is on the parsed event's toString text, so a marker can be
                        // found in any field that toString prints, such as a value inside the
                        // params JSON.
                        ReportEvent event = ReportEvent.parseFrom(log.payload);
                        if (event.toString().contains(wanted)) {
                            return event;
                        }
                    }
                }
            }
            // A match can therefore be seen up to about 100 ms after its batch arrives.
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        // Null once the deadline has passed; the callers assert on it.
        return null;
    }

    @Test
    public void reportedEventReachesTheLogServer() throws Exception {
        // other tests show the login view too: this one's is told by its marker
        String marker = "kanas_test_" + System.nanoTime();
        Map<String, String> params = new HashMap<>();
        params.put("login_type", marker);
        // Nothing here waits for the upload, so the test polls for up to 20 s until the batch
        // reaches the server.
        Statics.logAllinLoginShowOrClickEvent(Statics.ALLIN_SDK_LOGIN_VIEW_SHOW_V2, params);

        ReportEvent task = waitFor(marker, 20000);
        assertNotNull("task event uploaded", task);
        // The event name passed to Statics must come back as the element's action.
        assertEquals(Statics.ALLIN_SDK_LOGIN_VIEW_SHOW_V2, task.eventPackage.taskEvent.elementPackage.action);
        // params is JSON text, so the check is on the quoted pair, e.g.
        // "login_type":"kanas_test_123"; traceId is checked only as a key that is present.
        assertTrue(task.eventPackage.taskEvent.elementPackage.params.contains("\"login_type\":\"" + marker + "\""));
        assertTrue(task.eventPackage.taskEvent.elementPackage.params.contains("\"traceId\""));
        assertEquals("ZT_GAME", task.sdkName);
    }

    @Test
    public void crashIsSentAsCrashAndACaughtExceptionIsNot() throws Exception {
        // A caught exception with its own marker, sent through the non-crash path.
        Flog.logException(new IllegalStateException("kanas_test_caught"));
        // what the crash handler installed by Flog.initCrash hands on (called directly: the
        // handler passes a crash on to the platform's, which would end the run)
        LogImpl.getInstance().unCaughtException(new Thread("worker"), new IllegalStateException("kanas_test_crash"));

        // The later zero-wait check for the caught marker depends on this wait having already let
        // the crash's batch arrive.
        ReportEvent crash = waitFor("kanas_test_crash", 20000);
        assertNotNull("crash uploaded", crash);
        // The crash must carry exceptionType 1 and a message that names the exception class.
        assertEquals(1, crash.exceptionType);
        assertTrue(crash.exceptionMessage.contains("IllegalStateException"));
        // logged first, a caught exception sent as a crash would be in this or an earlier batch
        assertNull(waitFor("kanas_test_caught", 0));
    }

    @Test
    public void screenBackFromAPauseReportsItsLeaveForASubPage() {
        // Filled by the reporter below as "action pageName", in call order.
        final List<String> events = new ArrayList<>();
        // Only the activity object is built, without driving its lifecycle; the record's methods
        // are called by hand below.
        ActivityPageRecord screen = new ActivityPageRecord(Robolectric.buildActivity(Activity.class).get(), null,
                new PageEventReporter() {
                    @Override
                    public void addPageShowEvent(PageRecord page, int showType, int action, Integer actionType,
                                                 Integer status, Long cost, boolean firstLoad, boolean singlePage) {
                        // Only the action and the page name are kept; the other show-event
                        // arguments are ignored.
                        events.add(action + " " + page.name);
                    }
                });
        // as Kanas follows the activity: resumed, paused, resumed again, then a sub-page is shown
        screen.onPageEntered(1);
        screen.onPause();
        screen.onPageEntered(1);
        screen.onPageChanged(Page.builder().name("sub").identity("sub").build());
        // Exactly three reports: the activity page's first enter, its leave, then the sub-page's
        // enter. A second enter after the pause, or a missing leave, changes this list.
        assertEquals(Arrays.asList("1 android.app.Activity", "2 android.app.Activity", "1 sub"), events);
    }
}
