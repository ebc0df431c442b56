package com.kwai.common.internal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.login.GameToken;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.HostServices;
import org.cocos2dx.javascript.MySDKWrapper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The game started (AppActivity, whose init registers the SDK's JS bridges) opens its policy and
 * privacy pages and an SDK page; page messages are answered by calls of the page's script
 * callback. Robolectric's WebView loads nothing, so the page's side is played by calling the
 * WebViewClient / WebChromeClient the view was given.
 */
@RunWith(RobolectricTestRunner.class)
// The app is made on first use, so the server stand-in is up before AllInApplication starts.
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebViewBridgeTest {

    /**
     * The game activity hosts the policy and privacy dialogs and starts the feedback activity.
     */
    private Activity game;

    @Before
    public void setUp() {
        // Getting the server first also means the lazily made application starts after it.
        StubServer.get();
        Application app = RuntimeEnvironment.getApplication();
        // The client's start-up runs once per process; later tests get a fresh Application.
        GlobalData.setContext(app);
        KwaiGameSDK.setApplicationContext(app);
        HostServices.bindDownloaderServices(app);
        // Setting up AppActivity runs the game's init, which is where the bridges used below are
        // expected to be registered.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs work the init posted to the main looper before a test calls into the SDK.
        idle();
    }

    @After
    public void tearDown() {
        // the login is the process's: later tests start logged out
        KwaiUserDispatcher.getInstance().logoff();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, pre-order: the root itself is tested first, and the first match in child order
     * is returned, or null if none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * contentEquals compares against any CharSequence, so styled text with the same characters
     * matches.
     */
    private static boolean hasText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The web view of the full-screen window the game's call opened, with the page loaded. */
    private static WebView openedPage(String path) {
        // Idling first lets the dialog the call posted actually show.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        WebView webView = find(dialog.getWindow().getDecorView(), WebView.class);
        assertNotNull(webView);
        // The last loaded URL is the only record of the page, since nothing is rendered.
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(loaded.toString(), loaded.getPath().endsWith(path));
        assertEquals(GlobalData.getPublishAppMarket(), loaded.getQueryParameter("distribution_channel"));
        assertNotNull(loaded.getQueryParameter("channel"));
        assertNotNull(loaded.getQueryParameter("appid"));
        return webView;
    }

    @Test
    public void policyAndPrivacyPagesAnswerTheTestBridge() throws Exception {
        MySDKWrapper.showPolicy();
        WebView policy = openedPage("/policy");
        assertTrue(policy.getWebViewClient().shouldOverrideUrlLoading(policy,
                "allin://TestBridge?message=" + Uri.encode("{\"callback\":\"f\"}")));
        idle();
        // The answer is expected as a call like f({...}), so the JSON is taken between "f(" and
        // the closing ")".
        String script = shadowOf(policy).getLastEvaluatedJavascript();
        assertNotNull(script);
        assertTrue(script, script.startsWith("f(") && script.endsWith(")"));
        assertTrue(new JSONObject(script.substring(2, script.length() - 1)).has("key"));

        MySDKWrapper.showPrivacy();
        WebView privacy = openedPage("/privacy");
        // A message that is not JSON must be handled without answering the page.
        privacy.getWebViewClient().shouldOverrideUrlLoading(privacy, "allin://TestBridge?message=not-json");
        idle();
        // The privacy view is a fresh WebView, so null means it has not been answered at all.
        assertEquals(null, shadowOf(privacy).getLastEvaluatedJavascript());
    }

    @Test
    public void feedbackPageOpensAndARegisteredBridgeAnswers() throws Exception {
        // feedback is for a logged-in user
        KwaiUserDispatcher.getInstance().handleGameToken(new GameToken("gid-web", "token-web", "sign", false, false));
        assertTrue(AllInSDKClient.showFeedBackActivity(game));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertNotNull(started);
        // The activity is built from the captured intent, so it receives the same extras the SDK
        // put in.
        Activity page = Robolectric.buildActivity(AllInWebViewActivity.class, started).setup().get();
        View root = page.getWindow().getDecorView();
        WebView webView = find(root, WebView.class);
        assertEquals(KwaiGameConstant.getUserFeedBackUrl(), shadowOf(webView).getLastLoadedUrl());
        // Firing onReceivedTitle stands for the page reporting its title; the activity is expected
        // to show it in a TextView.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Feedback");
        assertTrue(hasText(root, "Feedback"));

        // the page asks a bridge the SDK registered at init
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "allin://customServiceSwitch?callback=cb"));
        idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertNotNull(script);
        assertTrue(script, script.startsWith("cb(") && script.endsWith(")"));
        // substring(3, …) drops "cb(" and the closing ")", leaving the JSON object that must have
        // "enable".
        assertTrue(new JSONObject(script.substring(3, script.length() - 1)).has("enable"));
        // and one that opens another page
        webView.getWebViewClient().shouldOverrideUrlLoading(webView,
                "allin://openNativeWebview?url=" + Uri.encode("https://web.example/cs"));
        // The new page is started from the web view activity, not from the game activity.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(AllInWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://web.example/cs", next.getStringExtra(AllInWebViewActivity.EXTRA_WEBVIEW_URL));
    }
}
