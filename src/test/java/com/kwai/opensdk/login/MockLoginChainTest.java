/*
 * Runs the login chain with every IUser plugin taken out of the PluginsManager, so the
 * KwaiUserDispatcher serves KwaiMockUser. The mock way is driven through its dialog (phone, send
 * code, SMS code, submit) up to the authorization page. That page's redirect then carries a code
 * to the game login call. The plugins removed before each test are added back after it, and the
 * dispatcher is re-initialised after each change to the list.
 */
package com.kwai.opensdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;

import com.kwai.common.login.KwaiH5LoginView;
import com.kwai.common.mock.KwaiMockUser;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IUser;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.LoginRoutes;

/**
 * A build whose channel gives no user plugin logs in through the mock channel: its phone + SMS
 * dialog, the authorization page, the game account of that phone.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MockLoginChainTest extends ChainTestBase {
    private final List<Object> removed = new ArrayList<Object>();

    @Before
    public void withoutChannelUserPlugin() {
        // Reflection returns the manager's own list object, so removing from it changes the
        // plugins the manager holds.
        List<Object> plugins = ReflectionHelpers.getField(PluginsManager.getInstance(), "mPlugins");
        for (Object plugin : plugins) {
            if (plugin instanceof IUser) {
                removed.add(plugin);
            }
        }
        // Removed after the loop rather than inside it, so the for-each does not throw
        // ConcurrentModificationException.
        plugins.removeAll(removed);
        KwaiUserDispatcher.getInstance().init();
    }

    @After
    public void restoreChannelUserPlugin() {
        for (Object plugin : removed) {
            PluginsManager.getInstance().addPlugin(plugin);
        }
        KwaiUserDispatcher.getInstance().init();
    }

    @Test
    public void mockPhoneLoginReachesTheGame() throws Exception {
        assertTrue(KwaiUserDispatcher.getInstance().getPlugin() instanceof KwaiMockUser);
        Listener listener = new Listener();
        KwaiH5LoginView page = authorizationPage(listener, "13700137001");
        String url = shadowOf(page.getWebView()).getLastLoadedUrl();
        // The WebView cookie for that URL is passed to redirectOf to build the redirect that the
        // page is handed.
        assertTrue(page.handleUrl(redirectOf(url, CookieManager.getInstance().getCookie(url))));

        waitForEvent(listener, "mock login");
        assertEquals(Collections.singletonList("success"), listener.events);
        assertEquals(listener.account.getSdkUserId(), AllInSDKClient.getGameId());
        stubserver.StubServer.Call login = server.calls("/game/login").get(0);
        // The game login must go out with the ks platform and a code, and with no game_id.
        assertEquals("ks", login.param("platform"));
        assertNotNull(login.param("code"));
        assertNull(login.param("game_id"));
    }

    /** A code the game server refuses (here an expired one) ends the mock login in an error. */
    @Test
    public void mockLoginWithARefusedCodeIsAnError() throws Exception {
        Listener listener = new Listener();
        KwaiH5LoginView page = authorizationPage(listener, "13700137002");
        String url = shadowOf(page.getWebView()).getLastLoadedUrl();
        String redirect = redirectOf(url, CookieManager.getInstance().getCookie(url));
        // Only the first code parameter is replaced, and [^&]* stops at the next parameter, so the
        // rest of the redirect stays as it was.
        assertTrue(page.handleUrl(redirect.replaceFirst("code=[^&]*", "code=expired")));

        waitForEvent(listener, "mock login");
        // A code refused by the game server reaches the game as error -1.
        assertEquals(Collections.singletonList("error -1"), listener.events);
    }

    /** Logs in through the mock dialog with a phone and its SMS code, up to the web page. */
    private KwaiH5LoginView authorizationPage(Listener listener, String phone) throws Exception {
        AllInSDKClient.login(listener);
        Dialog dialog = waitFor(new java.util.concurrent.Callable<Dialog>() {
            @Override
            public Dialog call() {
                return ShadowDialog.getLatestDialog();
            }
        }, "the mock login dialog");
        // The dialog's fields are found by position: the first EditText's parent holds phone
        // input, send button, code input and submit button at indexes 0 to 3.
        ViewGroup root = (ViewGroup) firstOf(dialog.getWindow().getDecorView(), EditText.class).getParent();
        ((EditText) root.getChildAt(0)).setText(phone);
        ((Button) root.getChildAt(1)).performClick();
        // The code is typed only once a send call for this phone has reached the server.
        waitForSmsSent(phone);
        ((EditText) root.getChildAt(2)).setText(LoginRoutes.smsCodeFor(phone));
        ((Button) root.getChildAt(3)).performClick();
        return (KwaiH5LoginView) waitForTopFrame("KwaiH5LoginView");
    }

    private void waitForSmsSent(final String phone) throws Exception {
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (stubserver.StubServer.Call call : server.calls()) {
                    // Any call under /pass/ that carries this phone counts as the code sent.
                    if (call.path.startsWith("/pass/") && phone.equals(call.param("phone"))) {
                        return true;
                    }
                }
                return false;
            }
        }, "the SMS code sent");
    }
}
