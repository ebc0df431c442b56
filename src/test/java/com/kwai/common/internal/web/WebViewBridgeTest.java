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
import android.webkit.WebView;
import android.widget.TextView;

import com.kwai.common.GlobalData;

import org.cocos2dx.javascript.KwaiSDK;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * The policy/privacy pages the game opens and the SDK's own pages: URLs, titles, and page
 * messages answered by calls of the page's script callback. Robolectric's WebView loads nothing,
 * so the page's side is played by calling the WebViewClient the view was given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewBridgeTest {

    private Activity activity;

    @Before
    public void setUp() {
        GlobalData.setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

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

    private WebView openFromGame(boolean policy) throws Exception {
        KwaiSDK sdk = KwaiSDK.getInstance();
        Field field = KwaiSDK.class.getDeclaredField("mainActive");
        field.setAccessible(true);
        field.set(sdk, activity);
        if (policy) {
            sdk.showPolicy();
        } else {
            sdk.showPrivacy();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        WebView webView = find(dialog.getWindow().getDecorView(), WebView.class);
        assertNotNull(webView);
        return webView;
    }

    @Test
    public void policyPageAnswersTheTestBridge() throws Exception {
        WebView webView = openFromGame(true);
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(loaded.getPath().endsWith("/policy"));
        assertNotNull(loaded.getQueryParameter("channel"));
        assertEquals(GlobalData.getPublishAppMarket(), loaded.getQueryParameter("distribution_channel"));
        assertNotNull(loaded.getQueryParameter("appid"));

        boolean handled = webView.getWebViewClient().shouldOverrideUrlLoading(webView,
                "allin://TestBridge?message=" + Uri.encode("{\"callback\":\"f\"}"));
        assertTrue(handled);
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertNotNull(script);
        assertTrue(script, script.startsWith("f("));
        JSONObject data = new JSONObject(script.substring(2, script.length() - 1));
        assertTrue(data.has("key"));
    }

    @Test
    public void privacyPageIgnoresAMessageThatIsNotJson() throws Exception {
        WebView webView = openFromGame(false);
        assertTrue(Uri.parse(shadowOf(webView).getLastLoadedUrl()).getPath().endsWith("/privacy"));
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, "allin://TestBridge?message=not-json");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void sdkPageOpensWithTitleAndRunsARegisteredBridge() throws Exception {
        new WebViewJsBridgeProxyManager().registerJSBridge(new BaseJSBridge() {
            @Override
            public String getBridgeCommand() {
                return "echoForTest";
            }

            @Override
            public void executeIFrameJS(BaseWebView baseWebView, String url) {
                try {
                    JSONObject data = new JSONObject().put("echo", Uri.parse(url).getQueryParameter("value"));
                    evaluateJavascript(new WeakReference<>(baseWebView.getWebView()),
                            Uri.parse(url).getQueryParameter("callback"), data, null);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KwaiWebViewActivity.class);
        intent.putExtra(KwaiWebViewActivity.EXTRA_URL, "https://web.example/feedback/center");
        intent.putExtra(KwaiWebViewActivity.EXTRA_TITLE, "Feedback");
        KwaiWebViewActivity page = Robolectric.buildActivity(KwaiWebViewActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        assertTrue(hasText(root, "Feedback"));
        WebView webView = find(root, WebView.class);
        assertEquals("https://web.example/feedback/center", shadowOf(webView).getLastLoadedUrl());

        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "allin://echoForTest?callback=cb&value=42"));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertEquals("cb({\"echo\":\"42\"})", script);
    }

    @Test
    public void allInWebViewActivityOpensTheWebviewUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllInWebViewActivity.class);
        intent.putExtra("webview_url", "https://web.example/cs");
        intent.putExtra("extra_title", "Service");
        AllInWebViewActivity page = Robolectric.buildActivity(AllInWebViewActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        assertTrue(hasText(root, "Service"));
        assertEquals("https://web.example/cs", shadowOf(find(root, WebView.class)).getLastLoadedUrl());
    }
}
