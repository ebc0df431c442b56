/*
 * Covers the real-name and anti-addiction calls of AllInSDKClient against a GameHost whose stub
 * server state the tests set directly. The form test types into UserCertificationView and reads
 * either the toast or the RealName listener. The query test stores a certified record under
 * cert.<gameId> and reads the status string. The heartbeat tests store played minutes, move the
 * game to the background and back, and watch toasts, dialogs, the logout event and the FOR_FRONT
 * calls to /game/user-status. idNumber and wrongCheck build ID numbers whose check character is
 * right or wrong.
 */
package com.kwai.opensdk.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kwai.common.AppForegroundStatusManager;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Real name and anti-addiction from AllInSDKClient: the real-name form, the query of the player's
 * state, and the heartbeat's reminders for a minor.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CertificationTest {

    private GameHost host;

    @Before
    public void setUp() {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void realNameFormRefusesAWrongIdAndAcceptsAValidOne() throws Exception {
        host.loginAsVisitor();
        final RealName listener = new RealName();
        AllInSDKClient.realNameRegister(listener);
        FrameView form = host.waitForTopFrame("UserCertificationView");

        // Same digits as the valid number with only the last character changed, so the refusal can
        // come only from the check character.
        fill(form, "张三", wrongCheck(idNumber(1990)));
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "身份证号码不正确".equals(ShadowToast.getTextOfLatestToast());
            }
        }, "refusal toast");
        // The refusal must not reach the listener, and the same form takes the second try.
        assertEquals("[]", listener.outcomes().toString());

        fill(form, "张三", idNumber(1990));
        listener.await(host);
        assertEquals("[success]", listener.outcomes().toString());
    }

    @Test
    public void queryAntiAddictionTellsAMinorFromAnAdult() throws Exception {
        String gameId = host.loginAsVisitor();
        RealName minor = new RealName();
        // A query answer is the only event this listener gets, so await must accept it.
        minor.waitsForQuery = true;
        host.server.state.put("cert." + gameId, certified(false));
        AllInSDKClient.queryAntiAddiction(minor);
        minor.await(host);
        // A record with adult false gives status 1, and one with adult true gives status 2.
        assertEquals("[query {\"status\":\"1\"}]", minor.events.toString());

        RealName adult = new RealName();
        adult.waitsForQuery = true;
        host.server.state.put("cert." + gameId, certified(true));
        AllInSDKClient.queryAntiAddiction(adult);
        adult.await(host);
        assertEquals("[query {\"status\":\"2\"}]", adult.events.toString());
    }

    @Test
    public void heartbeatRemindsAMinorAndLogsTheMinorOutWhenTheTimeIsUp() throws Exception {
        String gameId = host.loginAsVisitor();
        host.server.state.put("cert." + gameId, certified(false));
        // the heartbeat names no user (only an app and a type): the stand-in is told whose it is
        host.server.state.put("addiction.gameId", gameId);
        try {
            // 80 of a minor's 90 minutes played: the next heartbeat reminds with a toast
            host.server.state.put("addiction.played." + gameId, 80);
            // The trip to the background and back brings the next heartbeat, which must read the
            // played time just stored.
            host.toBackgroundAndBack();
            host.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // With 80 of 90 minutes played, the expected toast tells 10 minutes left.
                    return "今日剩余游戏时间10分钟".equals(ShadowToast.getTextOfLatestToast());
                }
            }, "remind toast");
            // Only the login's success so far: the reminder does not log the player out.
            assertEquals("[success]", host.user.events.toString());

            // the time is up: a dialog that cannot be closed, and its button logs the player out
            host.server.state.put("addiction.played." + gameId, 90);
            host.toBackgroundAndBack();
            final Dialog dialog = host.waitFor(new Callable<Dialog>() {
                @Override
                public Dialog call() {
                    Dialog latest = ShadowDialog.getLatestDialog();
                    // Only a dialog that is still showing counts, so an earlier dialog that is
                    // gone does not end the wait.
                    return latest != null && latest.isShowing() ? latest : null;
                }
            }, "time-up dialog");
            View content = dialog.getWindow().getDecorView();
            assertEquals("今日游戏时间已用完，请注意休息",
                    ((TextView) host.find(content, "tv_dialog_message")).getText().toString());
            host.find(content, "tv_dialog_ok").performClick();
            host.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return host.user.events.contains("logout");
                }
            }, "forced logout");
            // After the forced logout, the dispatcher holds no game id.
            assertEquals("", KwaiUserDispatcher.getInstance().getGameId());
        } finally {
            // Cleared so that heartbeats in later tests see neither a minor's played time nor this
            // game id.
            host.server.state.remove("addiction.played." + gameId);
            host.server.state.remove("addiction.gameId");
        }
    }

    @Test
    public void aForegroundHeartbeatQueuedWhileAHeartbeatIsAnsweredStillGoesOut() throws Exception {
        host.loginAsVisitor();
        // the login's own screen ends: the game is the one activity started
        host.launchStarted();
        // The looper of the HandlerThread named ActionTask. That thread must exist once the game
        // is started, because the test pauses this looper below.
        Looper heartbeats = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "ActionTask".equals(thread.getName())) {
                heartbeats = ((HandlerThread) thread).getLooper();
            }
        }
        // Counted before the switches, so each switch must add exactly one FOR_FRONT call.
        final int before = frontHeartbeats();
        // a quick switch away and back: a foreground heartbeat goes out
        switchAwayAndBack();
        // the heartbeat thread is slow; another quick switch queues a foreground heartbeat there
        shadowOf(heartbeats).pause();
        try {
            switchAwayAndBack();
            // the first one's answer is handled meanwhile
            host.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The first switch's heartbeat reaches the server while the paused looper
                    // holds the second.
                    return frontHeartbeats() == before + 1;
                }
            }, "first foreground heartbeat");
            // A short sleep and a main-looper idle let whatever the first answer posts run while
            // the second heartbeat is still held.
            Thread.sleep(200);
            GameHost.idle();
        } finally {
            // Unpaused in finally, so the thread is never left stopped for the other tests.
            shadowOf(heartbeats).unPause();
        }
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The held heartbeat must still go out once its thread runs, which makes two more
                // calls than before.
                return frontHeartbeats() == before + 2;
            }
        }, "second foreground heartbeat");
    }

    /** The game's stop and start reach the SDK with no turn of the main thread between them. */
    private void switchAwayAndBack() {
        AppForegroundStatusManager.getInstance().onActivityStopped(host.game);
        AppForegroundStatusManager.getInstance().onActivityStarted(host.game);
    }

    private int frontHeartbeats() {
        int count = 0;
        for (StubServer.Call call : host.server.calls("/game/user-status")) {
            // Only the foreground type counts; other heartbeat types to the same route are
            // skipped.
            if ("FOR_FRONT".equals(call.param("type"))) {
                count++;
            }
        }
        return count;
    }

    /** The real name the server keeps after a certificate verify. */
    private static Map<String, Object> certified(boolean adult) {
        Map<String, Object> cert = new HashMap<String, Object>();
        cert.put("name", "李四");
        cert.put("adult", adult);
        return cert;
    }

    private void fill(FrameView form, String name, String id) {
        ((EditText) host.find(form.getView(), "et_name")).setText(name);
        ((EditText) host.find(form.getView(), "et_idcard")).setText(id);
        host.find(form.getView(), "tv_submit").performClick();
    }

    /** A valid 18-character ID number of someone born on 1 January of that year. */
    static String idNumber(int year) {
        // Six fixed digits, then the year, then 0101 for 1 January, then three fixed digits: 17
        // characters before the check character.
        String body = String.format(Locale.ROOT, "110101%04d0101123", year);
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The check character is the weighted digit sum mod 11, mapped through the table. For 1990
        // the body is 11010119900101123, the sum is 126, 126 mod 11 is 5, and index 5 of the table
        // is 7, giving 110101199001011237.
        return body + "10X98765432".charAt(sum % 11);
    }

    static String wrongCheck(String id) {
        char last = id.charAt(17);
        // Always differs from the original: 0 becomes 1, and any other character, X included,
        // becomes 0. For 1990 the final 7 turns to 0.
        return id.substring(0, 17) + (last == '0' ? '1' : '0');
    }

    static int yearsAgo(int years) {
        return Calendar.getInstance().get(Calendar.YEAR) - years;
    }

    /**
     * Records each callback as a string, in order: success, error with its code, or query with the
     * raw result.
     */
    static class RealName implements AllInRealNameListener {
        final List<String> events = new ArrayList<String>();
        boolean waitsForQuery;

        /** The register outcomes, without the adult state the query part also tells. */
        List<String> outcomes() {
            // Query events are left out, so a register listener waits only for success or error.
            List<String> outcomes = new ArrayList<String>();
            for (String event : events) {
                if (!event.startsWith("query")) {
                    outcomes.add(event);
                }
            }
            return outcomes;
        }

        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onError(int code, String msg) {
            events.add("error " + code);
        }

        @Override
        public void onQueryResult(String result) {
            events.add("query " + result);
        }

        void await(GameHost host) throws Exception {
            host.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // && binds tighter than ||, so a register outcome ends the wait, and for a
                    // query listener any event does.
                    return !outcomes().isEmpty() || !events.isEmpty() && waitsForQuery;
                }
            }, "real-name result");
        }
    }
}
