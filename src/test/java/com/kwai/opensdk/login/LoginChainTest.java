/*
 * Drives each login way end to end on Robolectric through the game-facing AllInSDKClient. The
 * tests find the SDK's frames by resource name, type text, click buttons, and poll until the
 * game's Listener records an outcome. Server answers come from the stub routes, so a test can ask
 * LoginRoutes for the right SMS code or a fresh QR token, and can check afterwards which server
 * calls were made. Outcomes are compared as event strings such as "success" or "error 2007". The
 * game id and token that the client exposes are checked against the account the listener got.
 */
package com.kwai.opensdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;

import com.kwai.common.internal.net.ServerSetting;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.login.KwaiH5LoginView;
import com.kwai.common.user.UserType;
import com.kwai.common.user.AllinScanQRCodeListener;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.sdk.qrcode.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.LoginRoutes;

/**
 * The login ways, each from the game's AllInSDKClient call through the login screens and the
 * result activity back to the game's listener.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginChainTest extends ChainTestBase {

    /**
     * No carrier one-click here, so the login screen falls back to the phone form; a wrong SMS
     * code is refused and the code screen stays; the code sent logs that phone in.
     */
    @Test
    public void phoneSmsLoginAfterCarrierFallbackAndWrongCodeRefused() throws Exception {
        String phone = "13800138001";
        final Listener listener = new Listener();
        AllInSDKClient.login(listener);
        FrameView login = waitForLoginScreen();
        ViewGroup mainArea = (ViewGroup) find(login.getView(), "login_area");
        // Exactly one child in the login area means only one form is shown, and finding the phone
        // input inside it shows that this is the phone form.
        assertEquals(1, mainArea.getChildCount());
        find(mainArea, "phone_num_input_edt");

        ((EditText) find(login.getView(), "phone_num_input_edt")).setText(phone);
        find(login.getView(), "phone_num_next_btn").performClick();
        FrameView sms = waitForTopFrame("PhoneSmsInputView");
        final EditText code = (EditText) find(sms.getView(), "number_input_edt");
        String right = LoginRoutes.smsCodeFor(phone);
        // Always picks a code different from the right one: if the right code is 000000 the test
        // types 111111, otherwise it types 000000.
        code.setText("000000".equals(right) ? "111111" : "000000");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A cleared code field is how the refusal shows, and no result reaches the game
                // meanwhile.
                return code.getText().length() == 0;
            }
        }, "the wrong code refused");
        assertTrue(listener.events.isEmpty());
        // Identity check: the SMS screen must still be the very frame on top, not a new one.
        assertTrue(sms == topFrame());

        code.setText(right);
        waitForEvent(listener, "login result");
        assertEquals(Collections.singletonList("success"), listener.events);
        assertFalse(listener.account.getSdkUserId().isEmpty());
        // The test expects a first-time account for this phone.
        assertTrue(listener.account.isNewUser());
        // The token and id that the client keeps for later calls must belong to the account the
        // listener received.
        assertEquals(listener.account.getSdkToken(), AllInSDKClient.getGameToken());
        assertEquals(listener.account.getSdkUserId(), AllInSDKClient.getGameId());
    }

    @Test
    public void touristLoginGetsAVisitorAccount() throws Exception {
        Listener listener = new Listener();
        AllInSDKClient.login(listener, UserType.Login.VISITOR);
        waitForEvent(listener, "tourist login");
        assertEquals(Collections.singletonList("success"), listener.events);
        // Exactly one call to the anonymous route is expected for the one visitor login.
        assertEquals(1, server.calls("/game/anonymous").size());
        assertEquals(listener.account.getSdkUserId(), AllInSDKClient.getGameId());
    }

    /** The login screen's partner-account entry opens the authorization page; its result logs in. */
    @Test
    public void h5PageResultLogsIn() throws Exception {
        String phone = "13800138002";
        Listener listener = new Listener();
        AllInSDKClient.login(listener);
        FrameView login = waitForLoginScreen();
        ((ViewGroup) find(login.getView(), "sub_login_type_area")).getChildAt(0).performClick();
        // The first entry of the sub-login area must open the authorization page as the new top
        // frame.
        KwaiH5LoginView page = (KwaiH5LoginView) waitForTopFrame("KwaiH5LoginView");

        // The user signs in on the page; the page then redirects to the login result.
        String st = webPassportLogin(phone);
        // The redirect is built by redirectOf from the URL the page's WebView last loaded and the
        // st the web login returned. The page must accept it (handleUrl returns true) for the
        // login to go on.
        String url = shadowOf(page.getWebView()).getLastLoadedUrl();
        assertTrue(page.handleUrl(redirectOf(url, "kuaishou.oauth_st=" + st)));

        waitForEvent(listener, "login result");
        assertEquals(Collections.singletonList("success"), listener.events);
        assertEquals(listener.account.getSdkUserId(), AllInSDKClient.getGameId());
    }

    /** The authorization page's cancel link ends the login as the user's cancel. */
    @Test
    public void h5PageCancelIsTheUsersCancel() throws Exception {
        Listener listener = new Listener();
        AllInSDKClient.login(listener, UserType.Login.PHONE);
        FrameView login = waitForLoginScreen();
        ((ViewGroup) find(login.getView(), "sub_login_type_area")).getChildAt(0).performClick();
        KwaiH5LoginView page = (KwaiH5LoginView) waitForTopFrame("KwaiH5LoginView");

        // Not signed in, the page offers only its cancel link; the user taps it.
        String url = ServerSetting.rewrite(shadowOf(page.getWebView()).getLastLoadedUrl());
        String html = read(new URL(url).openStream());
        // The cancel link is the first href in the HTML. 6 is the length of href=" so start points
        // at the link's first character, and the next quote ends the link.
        int start = html.indexOf("href=\"") + 6;
        assertTrue(page.handleUrl(html.substring(start, html.indexOf('"', start))));

        waitForEvent(listener, "login result");
        // Code 2007 is what the game sees for the user's cancel, and no frame is left on top
        // afterwards.
        assertEquals(Collections.singletonList("error 2007"), listener.events);
        assertNull(topFrame());
    }

    /**
     * A logged-in player scans a QR code shown elsewhere and confirms that login; an earlier scan
     * of text that is not a login code is refused to its own listener.
     */
    @Test
    public void qrScanConfirmsTheLogin() throws Exception {
        Listener listener = new Listener();
        AllInSDKClient.login(listener, UserType.Login.VISITOR);
        waitForEvent(listener, "tourist login");
        // A fresh token from the stub routes, which the second scan must confirm for this
        // visitor's game id.
        String qrToken = LoginRoutes.newQrToken();
        // The text the capture screen reports as scanned. The field is static, so the finally
        // block clears it for the other tests.
        CaptureActivity.sCameraText = "https://example.com/";
        try {
            final List<String> badResults = new ArrayList<String>();
            AllInSDKClient.scanQRCode(new AllinScanQRCodeListener() {
                @Override
                public void onResult(int code, String msg) {
                    badResults.add(code + "");
                }
            });
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Each scan ends at its own listener. Waiting for the bad one first keeps the
                    // two scans from overlapping.
                    return !badResults.isEmpty();
                }
            }, "bad scan result");
            CaptureActivity.sCameraText = "qr_token=" + qrToken;
            final List<String> results = new ArrayList<String>();
            AllInSDKClient.scanQRCode(new AllinScanQRCodeListener() {
                @Override
                public void onResult(int code, String msg) {
                    results.add(code + "");
                }
            });
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !results.isEmpty();
                }
            }, "scan result");
            // 0 for the real login code, -1 for the text that is not one.
            assertEquals(Arrays.asList("0"), results);
            assertEquals(Arrays.asList("-1"), badResults);
            // The stub routes record which game id confirmed the token, and it must be the
            // logged-in visitor's.
            assertEquals(AllInSDKClient.getGameId(), LoginRoutes.qrConfirmedBy(qrToken));
        } finally {
            CaptureActivity.sCameraText = null;
        }
    }
}
