/*
 * Drives one run of the game under Robolectric for ad tests. start resets the Pangolin switches,
 * seeds the stub server's state, sets the SDK's global contexts, builds AppActivity and then
 * consents through the remind dialog. The other methods are the shared tools. settle and waitFor
 * interleave main-looper idling with real sleeps so the app's background threads can answer.
 * advance moves only the virtual clock. newScript and nextScript consume the script bridge's
 * evaluated list through mScriptSeen. launch picks out started activity intents, and event
 * searches the log batches the server collected for an ad report.
 */
package com.kwai.allin.ad.jobs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.kuaishou.android.vader.uploader.LogBatch;
import com.kwai.allin.ad.api.Pangolin;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.kanas.ReportEvent;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.HostServices;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One run of the game for the ad tests: the server stand-in up, the app started from its manifest
 * (Application, then AppActivity, whose onCreate runs MySDKWrapper.init), and the privacy consent
 * given the way a player gives it, by agreeing in the SDK's remind dialog. The ad layer keeps its
 * config, caches and exposure counters for the life of the process, so each test class stands for
 * one run (each runs in a JVM of its own). Time is moved on with {@link #advance}; where a test class
 * instruments the ad layer (a sandbox of its own), the ad layer's clock moves with it.
 */
final class AdSession {

    /** A condition polled while the app's threads run. */
    interface Condition {
        boolean holds();
    }

    final StubServer server;
    final Application app;
    final ActivityController<AppActivity> game;
    /**
     * This counts the entries of Cocos2dxJavascriptJavaBridge.getEvaluated() already handed out.
     * Only newScript moves it, to the list's size.
     */
    private int mScriptSeen;

    private AdSession(StubServer server, Application app, ActivityController<AppActivity> game) {
        this.server = server;
        this.app = app;
        this.game = game;
    }

    /**
     * Starts the game. {@code serverState} is laid over the stand-in's state first (pairs of key
     * and value), so the ad config the app fetches on start already reflects it.
     */
    static AdSession start(Object... serverState) throws Exception {
        // The Pangolin switches are reset before anything starts, so the run begins with loads
        // that succeed and rewards that are not closed early. Tests may change them afterwards.
        Pangolin.closeBeforeReward = false;
        Pangolin.silent = false;
        Pangolin.loadErrorCode = 0;
        StubServer server = StubServer.get();
        // the game's config asks for the privacy remind, so ads wait for the player's consent
        server.state.put("config.options", new JSONObject().put("privacy_remind", true));
        // The bound i + 1 < length drops a trailing key that has no value. A key that is not a
        // String fails the cast.
        for (int i = 0; i + 1 < serverState.length; i += 2) {
            server.state.put((String) serverState[i], serverState[i + 1]);
        }
        Application app = RuntimeEnvironment.getApplication();
        // These globals must be set before setup() drives AppActivity's onCreate and the SDK init
        // it runs.
        GlobalData.setContext(app);
        KwaiGameSDK.setApplicationContext(app);
        HostServices.bindDownloaderServices(app);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        AdSession session = new AdSession(server, app, game);
        session.agreeToPrivacy();
        return session;
    }

    private void agreeToPrivacy() throws Exception {
        waitFor("the privacy remind dialog", new Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        // The dialog is fetched again because the condition only reports a boolean.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getIdentifier returns 0 for an unknown name and findViewById(0) finds nothing, so a
        // renamed button fails at assertNotNull rather than with an NPE.
        View agree = dialog.findViewById(app.getResources().getIdentifier("tv_positive", "id", app.getPackageName()));
        assertNotNull(agree);
        agree.performClick();
        // after consent the ad layer creates its networks and registers the game's positions
        // (3 s later), then fetches their config and preloads
        advance(4000);
        settle();
    }

    /** Runs what the main looper has queued and gives the app's own threads time to answer. */
    void settle() throws InterruptedException {
        // This is about 25 × 20 ms = 0.5 s of real time. Each pass runs what background threads
        // have posted, and the final idle catches posts made during the last sleep.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves Robolectric's clock on, running what falls due on the main looper. */
    void advance(long millis) {
        // idleFor moves only the virtual clock. It does not wait for the app's own threads, so
        // pair it with settle or waitFor when they must answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Polls the condition for up to 20 s of real time while the main looper runs. */
    void waitFor(String what, Condition condition) throws InterruptedException {
        // This is 1000 × 20 ms = 20 s. The condition is checked right after idling, so one made
        // true by queued main-looper work is seen without sleeping.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The script strings evaluated since the last call. */
    List<String> newScript() {
        List<String> all = Cocos2dxJavascriptJavaBridge.getEvaluated();
        // The copy is needed because subList is a view of the bridge's list. Math.min keeps the
        // start in range if the list has shrunk below mScriptSeen, which gives an empty result and
        // resets the count.
        List<String> fresh = new ArrayList<String>(all.subList(Math.min(mScriptSeen, all.size()), all.size()));
        mScriptSeen = all.size();
        return fresh;
    }

    /** Waits for the script to be handed one string and returns it. */
    String nextScript() throws InterruptedException {
        waitFor("a script call", new Condition() {
            @Override
            public boolean holds() {
                // The condition only notices growth. newScript then takes all new entries, so two
                // calls arriving together fail the assertion below.
                return Cocos2dxJavascriptJavaBridge.getEvaluated().size() > mScriptSeen;
            }
        });
        List<String> fresh = newScript();
        assertTrue("one script call, got " + fresh, fresh.size() == 1);
        return fresh.get(0);
    }

    /** The next start of an activity of this type the app asked for (others are passed over), or null. */
    Intent nextStarted(Class<? extends Activity> type) {
        Intent intent;
        // getNextStartedActivity consumes intents, so starts of other types skipped here are lost
        // to later calls.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits for the app to start an activity of this type and starts it, as the system would. */
    <T extends Activity> ActivityController<T> launch(final Class<T> type) throws InterruptedException {
        // A one-element array carries the intent out of the anonymous Condition, which can capture
        // only effectively final locals.
        final Intent[] started = new Intent[1];
        waitFor("a start of " + type.getSimpleName(), new Condition() {
            @Override
            public boolean holds() {
                started[0] = nextStarted(type);
                return started[0] != null;
            }
        });
        // The activity is built from the app's own intent, so its extras reach the started
        // activity.
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** Waits for an ad event (an SDKReport action) to reach the log server and returns its params. */
    JSONObject event(final String action, final String containing) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        waitFor("event " + action + " with " + containing, new Condition() {
            @Override
            public boolean holds() {
                found[0] = findEvent(action, containing);
                return found[0] != null;
            }
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    private JSONObject findEvent(String action, String containing) {
        // log.batches is filled by the stub server as logs are uploaded. It stays null until the
        // first upload.
        List<LogBatch> batches = (List<LogBatch>) server.state.get("log.batches");
        if (batches == null) {
            return null;
        }
        for (LogBatch batch : batches) {
            for (LogBatch.Log log : batch.logs) {
                try {
                    // Payloads are parsed as ReportEvent in list order, so the oldest match is
                    // returned. A payload that fails to parse is skipped by the catch below.
                    ReportEvent event = ReportEvent.parseFrom(log.payload);
                    if (event.eventPackage == null || event.eventPackage.taskEvent == null
                            || event.eventPackage.taskEvent.elementPackage == null) {
                        continue;
                    }
                    if (action.equals(event.eventPackage.taskEvent.elementPackage.action)) {
                        String params = event.eventPackage.taskEvent.elementPackage.params;
                        // containing is a plain substring test on the raw params text, not a JSON
                        // field match.
                        if (params != null && params.contains(containing)) {
                            // Params that are not valid JSON throw into the same catch, and the
                            // search moves on to the next log.
                            return new JSONObject(params);
                        }
                    }
                } catch (Exception e) {
                    // a log that is not a task event
                }
            }
        }
        return null;
    }
}
