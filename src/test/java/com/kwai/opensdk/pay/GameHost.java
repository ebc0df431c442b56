/*
 * Sets up a Robolectric device for the pay tests and drives the activity lifecycle the SDK expects
 * around the game. The constructor resets process-wide static state, registers the activity
 * trackers on the fresh Application, grants permissions, installs a connected Wi-Fi network,
 * launches AppActivity and initialises AllInSDKClient, which must report channel "ks". Tests then
 * poll through waitFor, which idles the main looper and calls launchStarted so that each activity
 * the SDK asked for is built from its recorded intent. The game stays paused while any of those is
 * live and resumes once they have all ended. back, toBackgroundAndBack and close share gamePaused
 * so that each lifecycle step reaches the game once, and close must end every test.
 */
package com.kwai.opensdk.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AppForegroundStatusManager;
import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.cloudgame.CloudRunMode;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.user.UserType;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.login.ChainTestBase;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.HostServices;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What the device does for the pay-area tests: starts the app from its manifest with the server
 * stand-in up and a Wi-Fi network, starts the activities the SDK asks for, and hands an activity's
 * result back to the one that asked for it.
 */
final class GameHost {

    /**
     * The process-wide StubServer; the tests read its recorded calls, and waitFor quotes the
     * newest paths when it times out.
     */
    final StubServer server;
    final Application app;
    /**
     * The AppActivity built by gameController; tests pass it to SDK calls that need an activity.
     */
    final Activity game;
    private final ActivityController<AppActivity> gameController;
    /**
     * True while SDK activities cover the game. It keeps pause and resume paired, so the game is
     * paused once however many activities start and is resumed only after it was paused.
     */
    private boolean gamePaused;
    /** The activities started for the SDK, newest last, with the intent each was started with. */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** Intents for other apps' screens, oldest first. */
    final List<Intent> outside = new ArrayList<Intent>();
    /** The game's user listener of the last login. */
    ChainTestBase.Listener user;

    GameHost() {
        // Sends Log output to standard out, so the SDK's logs appear in the test output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = StubServer.get();
        // The client starts once a process; each later test gets a fresh Application, which the
        // process-wide activity trackers are registered with here, as the one process would have them.
        boolean started = ReflectionHelpers.getStaticField(AllInSDKClient.class, "isOnAppCreateInvoke");
        // An app launched by a cloud host stays so for its process; these tests are a plain
        // launch, whatever an earlier test in this process was.
        ReflectionHelpers.setStaticField(CloudRunMode.class, "sMode", 0);
        // Inside the constructor, the local `started` shadows the field of the same name and
        // refers to whether the client has already started, not to the started activities.
        app = RuntimeEnvironment.getApplication();
        if (started) {
            app.registerActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());
            app.registerActivityLifecycleCallbacks(AppForegroundStatusManager.getInstance());
            app.registerActivityLifecycleCallbacks(AppForegroundStatusTracker.getInstance());
        }
        // Lets this app's checks of these two permissions succeed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Robolectric's default network has no type name, which the SDK reads as offline.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is written straight into NetworkInfo's private mTypeName field.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // The context must reach GlobalData, KwaiGameSDK and the downloader services before the
        // activity is built and init runs.
        GlobalData.setContext(app);
        KwaiGameSDK.setApplicationContext(app);
        HostServices.bindDownloaderServices(app);
        if (started) {
            // each test's preferences start empty: the app start's config sync runs again
            ReflectionHelpers.callStaticMethod(ConfigTask.class, "syncConfig");
        }
        // setup() takes the activity through create, start and resume, so the game begins resumed
        // and gamePaused is false.
        gameController = Robolectric.buildActivity(AppActivity.class).setup();
        game = gameController.get();
        // Runs the work the activity start posted before init begins.
        idle();
        final List<String> init = new ArrayList<String>();
        AllInSDKClient.init(true, new AllInInitListener() {
            @Override
            public void onSuccess(String channel) {
                init.add(channel);
            }

            @Override
            public void onError(int code, String msg) {
                init.add("error " + code);
            }
        }, "部落吃鸡", new int[0]);
        // The init callbacks are posted to the main looper, so they only run here.
        idle();
        // Exactly one success with channel "ks" is expected; an error, a second callback or no
        // callback fails the constructor.
        assertEquals("[ks]", init.toString());
    }

    /** Logs in as a visitor (the login that needs no screen) and returns the game id. */
    String loginAsVisitor() throws Exception {
        final ChainTestBase.Listener listener = new ChainTestBase.Listener();
        // Kept so close can log off if this login produced an account.
        user = listener;
        AllInSDKClient.login(listener, UserType.Login.VISITOR);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.account != null;
            }
        }, "visitor login");
        // The SDK user id; PayTest uses it to key per-user server state.
        return listener.account.getSdkUserId();
    }

    /**
     * Starts the activities the SDK asked for since the last call (the game pauses under them),
     * and ends those that finished (the game resumes when none is left).
     */
    void launchStarted() {
        // Set when this pass destroys an activity; only then is resuming the game considered.
        boolean ended = false;
        for (ActivityController<? extends Activity> controller : started) {
            Activity activity = controller.get();
            // An activity that called finish() is not torn down by Robolectric by itself, so its
            // remaining lifecycle is driven here.
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
                ended = true;
            }
        }
        Intent next;
        // getNextStartedActivity removes the oldest recorded intent, so each started intent is
        // handled once.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // No component means an implicit intent, such as ACTION_VIEW for a page.
            if (next.getComponent() == null) {
                // another app's screen (a browser, a wallet): only noted
                outside.add(next);
                continue;
            }
            try {
                // A component class missing from the test classpath fails the test.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                if (!gamePaused) {
                    gameController.pause();
                    gamePaused = true;
                }
                // Built with its own intent, so getIntent returns it; controllers are appended,
                // which keeps the newest last.
                started.add(Robolectric.buildActivity(type, next).setup());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        // Example: with two SDK activities open and one of them finishing, liveCount is 1, so the
        // game stays paused until the second one ends.
        if (ended && gamePaused && liveCount() == 0) {
            gameController.resume();
            gamePaused = false;
        }
    }

    /**
     * Activities that are finishing but not yet destroyed still count as live.
     */
    private int liveCount() {
        int live = 0;
        for (ActivityController<? extends Activity> controller : started) {
            if (!controller.get().isDestroyed()) {
                live++;
            }
        }
        return live;
    }

    /** The player leaves the game for the home screen and comes back. */
    void toBackgroundAndBack() {
        // Settles any pending starts and finishes first, so gamePaused matches the real state.
        launchStarted();
        // A paused game only needs stop; otherwise it is paused first.
        if (gamePaused) {
            gameController.stop();
        } else {
            gameController.pause().stop();
        }
        idle();
        // restart runs onRestart and onStart, then resume brings the game back to the front.
        gameController.restart().resume();
        gamePaused = false;
        idle();
    }

    /** The newest live activity of a type, started for the SDK, or null. */
    <T extends Activity> T live(Class<T> type) {
        // Walking from the end returns the newest match; activities that are finishing are
        // skipped.
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (type.isInstance(activity) && !activity.isFinishing() && !activity.isDestroyed()) {
                return type.cast(activity);
            }
        }
        return null;
    }

    /** Waits for an activity of a type to be started for the SDK. */
    <T extends Activity> T waitForActivity(final Class<T> type) throws Exception {
        return waitFor(new Callable<T>() {
            @Override
            public T call() {
                return live(type);
            }
        }, type.getSimpleName());
    }

    /** The player presses back on an activity; its result goes to the activity that asked for it. */
    void back(Activity activity, Activity caller) {
        // Runs the activity's own back handling, which may finish it or do nothing; idle runs any
        // work that posts.
        activity.onBackPressed();
        idle();
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                // The result is read before destroy.
                int code = shadowOf(activity).getResultCode();
                Intent data = shadowOf(activity).getResultIntent();
                controller.pause().stop().destroy();
                if (caller != null) {
                    // receiveResult delivers onActivityResult to the caller, matching the request
                    // it made with this same intent.
                    shadowOf(caller).receiveResult(activity.getIntent(), code, data);
                }
            }
        }
        // Unlike launchStarted, this resumes the game even if nothing ended, as long as no SDK
        // activity is live.
        if (gamePaused && liveCount() == 0) {
            gameController.resume();
            gamePaused = false;
        }
        idle();
    }

    /** Waits for a frame (the SDK's in-window screens) of this simple class name on top. */
    FrameView waitForTopFrame(final String simpleName) throws Exception {
        return waitFor(new Callable<FrameView>() {
            @Override
            public FrameView call() {
                // There is no current container before any frame is shown, which counts as not
                // yet.
                FrameViewContainer container = FrameViewContainer.getCurrent();
                FrameView top = container == null ? null : container.getTopFrame();
                return top != null && top.getClass().getSimpleName().equals(simpleName) ? top : null;
            }
        }, simpleName);
    }

    View find(View root, String idName) {
        // getIdentifier returns 0 for an unknown name, and findViewById is then skipped, so an
        // unknown id and a view missing under root fail the same way.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + idName);
        }
        return view;
    }

    /** Runs the main looper and starts asked-for activities until the condition holds (10 s at most). */
    <T> T waitFor(Callable<T> condition, String what) throws Exception {
        // Wall-clock deadline of 10000 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            launchStarted();
            T value = condition.call();
            // Any non-null value other than Boolean.FALSE ends the wait, so one helper serves
            // yes/no conditions and lookups that return the object found.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // Gives background threads, such as the ones waiting on server replies, time to post
            // their results.
            Thread.sleep(20);
        }
        StringBuilder calls = new StringBuilder();
        List<StubServer.Call> all = server.calls();
        // At most the last 12 paths; with 5 calls, Math.max gives subList(0, 5).
        for (StubServer.Call call : all.subList(Math.max(0, all.size() - 12), all.size())) {
            calls.append(' ').append(call.path);
        }
        throw new AssertionError("timed out waiting for " + what + "; last calls:" + calls);
    }

    /** Logs the user out and closes what the test left open. */
    void close() {
        if (user != null && user.account != null) {
            AllInSDKClient.logoff(null);
        }
        for (ActivityController<? extends Activity> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // A game that is already paused needs only stop and destroy.
        if (gamePaused) {
            gameController.stop().destroy();
        } else {
            gameController.pause().stop().destroy();
        }
        idle();
    }

    /**
     * Runs only the tasks already queued on the main looper and does not wait for other threads;
     * work that needs a server reply goes through waitFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
