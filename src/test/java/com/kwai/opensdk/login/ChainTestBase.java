/*
 * Base for the chain tests. Before each test it rebuilds what a real process would have and brings
 * the game to initialised and logged out, with no SDK screen open. It gives subclasses helpers
 * that act as user and system. Every wait goes through waitFor, whose passes drain the main
 * looper, launch activities the SDK started and re-check a condition. The SDK outlives each test's
 * fresh Application, so startGame re-applies the per-Application pieces and clears state from
 * earlier tests. The HTTP helpers play the web page's part against StubServer.
 */
package com.kwai.opensdk.login;

import static org.junit.Assert.assertNotNull;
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
import android.view.ViewGroup;
import android.widget.EditText;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AppForegroundStatusManager;
import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.cloudgame.CloudRunMode;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.net.ServerSetting;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.HostServices;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.LoginRoutes;
import stubserver.StubServer;

/**
 * Starts the game as StartUpTest does (server stand-in up, AppActivity, init reaching "ks") on a
 * device that is online, and plays the part of the user and of the system: typing into the
 * screens, and launching the activities the SDK starts.
 */
public abstract class ChainTestBase {
    /**
     * Set in startGame before every test: the shared stub server, this test's Application, and the
     * game activity.
     */
    protected StubServer server;
    protected Application app;
    protected Activity game;

    @Before
    public void startGame() {
        server = StubServer.get();
        app = RuntimeEnvironment.getApplication();
        // Robolectric's default network has no type name, which the SDK reads as "offline"; a
        // device on Wi-Fi reports "WIFI".
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is a private field of NetworkInfo, so it is written by reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Installed as the active network of this Application's ConnectivityManager, which the SDK
        // queries.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Granted up front so no runtime permission request interrupts the flows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        GlobalData.setContext(app);
        KwaiGameSDK.setApplicationContext(app);
        // The start-up stores the default config's login switches once a process, under the first
        // test's Application; each test's own preferences get them here.
        PreferenceUtil.save("is_show_black_tag_login", "true");
        PreferenceUtil.save("is_show_kwai_quick_login", "true");
        HostServices.bindDownloaderServices(app);
        // The SDK's start-up registers its activity trackers once a process, on the first test's
        // Application; each later test's Application gets them here, as the one Application of a
        // real process has them.
        keepTracking(ActivityLifeCycleManager.getInstance());
        keepTracking(AppForegroundStatusTracker.getInstance());
        keepTracking(AppForegroundStatusManager.getInstance());
        // A game not started by a cloud host (an earlier test in this process may have turned
        // cloud mode on).
        ReflectionHelpers.setStaticField(CloudRunMode.class, "sMode", 0);
        // setup drives AppActivity to resumed; the instance is kept for the float ball and dialog
        // checks.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        // Init with a listener that ignores both answers; only its side effects are needed.
        AllInSDKClient.init(true, new AllInInitListener() {
            @Override
            public void onSuccess(String channel) {
            }

            @Override
            public void onError(int code, String msg) {
            }
        }, "部落吃鸡", new int[0]);
        idle();
        // The SDK lives on between tests (one process); each test starts logged out, with no
        // screen of an earlier test left open.
        KwaiAPIFactory.onLogoff();
        // Pops frames until no container is current; the loop relies on removing the last frame
        // leaving none current.
        while (FrameViewContainer.getCurrent() != null) {
            FrameViewContainer.getCurrent().removeTopView();
        }
    }

    /**
     * Registers the callbacks on this Application only if its private callback list lacks them, so
     * they are never added twice.
     */
    private void keepTracking(Application.ActivityLifecycleCallbacks callbacks) {
        List<?> registered = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        if (!registered.contains(callbacks)) {
            app.registerActivityLifecycleCallbacks(callbacks);
        }
    }

    /** Types a phone into the login screen's phone form and the SMS code it was sent. */
    protected void loginWithPhone(FrameView loginScreen, String phone) throws Exception {
        ((EditText) find(loginScreen.getView(), "phone_num_input_edt")).setText(phone);
        // Next sends the code request; the code screen comes later, so it is awaited.
        find(loginScreen.getView(), "phone_num_next_btn").performClick();
        FrameView sms = waitForTopFrame("PhoneSmsInputView");
        ((EditText) find(sms.getView(), "number_input_edt")).setText(LoginRoutes.smsCodeFor(phone));
    }

    /** The login screen once it shows its main login way. */
    protected FrameView waitForLoginScreen() throws Exception {
        final FrameView login = waitForTopFrame("KwaiLoginView");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The frame can be on top before login_area has a child; waiting for one keeps
                // callers from looking up views too early.
                return ((ViewGroup) find(login.getView(), "login_area")).getChildCount() > 0;
            }
        }, "the main login way");
        return login;
    }

    protected View find(View root, String idName) {
        // getIdentifier yields 0 for an unknown name, which finds no view, so a wrong name fails
        // the assertion like a missing view.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = root.findViewById(id);
        assertNotNull(idName, view);
        return view;
    }

    protected FrameView topFrame() {
        FrameViewContainer container = FrameViewContainer.getCurrent();
        // Null when no FrameViewContainer is current, that is, when no SDK screen is open.
        return container == null ? null : container.getTopFrame();
    }

    protected FrameView waitForTopFrame(final String simpleName) throws Exception {
        return waitFor(new Callable<FrameView>() {
            @Override
            public FrameView call() {
                FrameView top = topFrame();
                // Matches on the simple class name and counts a frame only while it is on top.
                return top != null && top.getClass().getSimpleName().equals(simpleName) ? top : null;
            }
        }, simpleName);
    }

    /**
     * Polls for up to 20 s of wall time, sleeping 20 ms between passes so background threads can
     * progress. Null and Boolean.FALSE both mean not yet; any other value, a view or Boolean.TRUE,
     * is returned as is. On timeout an AssertionError names what was awaited.
     */
    protected static <T> T waitFor(Callable<T> condition, String what) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            launchStartedActivities();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    protected static void waitForEvent(final Listener listener, String what) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True as soon as any event is recorded; callers then check which event it was.
                return !listener.events.isEmpty();
            }
        }, what);
    }

    /**
     * What the system does with the activities the SDK starts: launches them, and hands the result
     * of one that finishes at once back to the game's activity.
     */
    protected static void launchStartedActivities() throws Exception {
        // Static, so it takes the current Application rather than the instance field.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains every intent started since the last call; one with no explicit component is
        // dropped, as there is no class to build.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the activity's creation right now, with the intent it was started with.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            Activity started = controller.get();
            Activity caller = GlobalData.getMainActivity();
            if (started.isFinishing()) {
                // An activity that finished during its own setup is taken through pause, stop and
                // destroy.
                controller.pause().stop().destroy();
            }
            // A finished activity's result goes back only to a different main activity;
            // receiveResult throws for an intent with no pending request, and that case is
            // ignored.
            if (started.isFinishing() && caller != null && caller != started) {
                try {
                    shadowOf(caller).receiveResult(intent, shadowOf(started).getResultCode(),
                            shadowOf(started).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a request code: no result to hand back
                }
                // Lets the caller's result handling run before the next intent is taken.
                idle();
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the web page's own part ----

    /** The user signs in on the partner's web page with a phone; returns the page's sign-in ticket. */
    protected String webPassportLogin(String phone) throws Exception {
        String form = "sid=kuaishou.oauth&countryCode=%2B86&phone=" + phone;
        // Both requests send the same form; the sign-in adds the code the stub server expects for
        // that phone.
        post("/pass/kuaishou/sms/requestMobileCode", form);
        String reply = post("/pass/kuaishou/login/mobileCode", form + "&smsCode=" + LoginRoutes.smsCodeFor(phone));
        return new org.json.JSONObject(reply).getString("kuaishou.oauth_st");
    }

    protected String post(String path, String form) throws Exception {
        // Sends the form as given, with no URL encoding here; getInputStream throws on an error
        // status, so a failing route fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        return read(connection.getInputStream());
    }

    /** The web view's part: loads the page with its cookies and follows it to the redirect. */
    protected static String redirectOf(String url, String cookie) throws Exception {
        // The URL passes through ServerSetting.rewrite before connecting, with the cookie sent on
        // the request.
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerSetting.rewrite(url)).openConnection();
        connection.setRequestProperty("Cookie", cookie);
        String page = read(connection.getInputStream());
        // The redirect is the text after url= up to the next double quote; a page holding
        // url=a?b=1 followed by a quote gives a?b=1.
        int start = page.indexOf("url=") + 4;
        return page.substring(start, page.indexOf('"', start));
    }

    protected static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads to end of stream in 4 KB chunks and decodes the whole as UTF-8; the stream is not
        // closed here.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The first shown view of a type under root, or null. */
    protected static <V extends View> V firstOf(View root, Class<V> type) {
        // Depth-first in child order, and a view counts only if shown, so a hidden match is
        // skipped even when it comes first.
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = firstOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The game's user listener. */
    public static class Listener implements AllInUserListener {
        /**
         * A copy-on-write list and a volatile field, as callbacks can arrive on other threads
         * while waitFor reads them on the test thread.
         */
        public final List<String> events = new CopyOnWriteArrayList<String>();
        public volatile AccountModel account;

        @Override
        public void onSuccess(AccountModel accountModel) {
            account = accountModel;
            events.add("success");
        }

        @Override
        public void onSwitchAccount(AccountModel accountModel) {
            account = accountModel;
            events.add("switch");
        }

        @Override
        public void onError(int code, String msg) {
            events.add("error " + code);
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }

        @Override
        public void onBindResult(int code, BindResult bindResult) {
            // Only the code is recorded; a subclass overrides to keep the BindResult.
            events.add("bind " + code);
        }

        @Override
        public void onUnBindResult(int code, BindResult bindResult) {
            events.add("unbind " + code);
        }
    }
}
