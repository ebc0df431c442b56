/*
 * Runs the account flows a logged-in player triggers through AllInSDKClient, on top of
 * ChainTestBase, which starts the game logged out and does the polling, screen lookups and
 * activity launches. Each test logs in through the real SDK screens, using a phone and the code
 * LoginRoutes gives for it. It then drives one follow-up: switching, logging off, automatic login,
 * the float ball, or binding and unbinding in the account manager. Outcomes are read from the
 * recording Listener and from the calls StubServer logged, both polled with waitFor because the
 * work ends on other threads.
 */
package com.kwai.opensdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.kwai.common.internal.view.FrameView;
import com.kwai.common.user.UserType;
import com.kwai.common.user.account.BindResult;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.view.FloatView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import stubserver.LoginRoutes;
import stubserver.StubServer;
import java.util.concurrent.Callable;

/**
 * What a logged-in player does next, each from the game's AllInSDKClient call: switch account,
 * log off, come back with a stored token, the float ball.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountChainTest extends ChainTestBase {

    /**
     * Shared first step: opens the login screen, enters the phone and its code, and waits for the
     * first event, which must be a lone success. Each test passes its own phone, so each works
     * with its own account.
     */
    private Listener loginByPhone(String phone) throws Exception {
        Listener listener = new Listener();
        AllInSDKClient.login(listener);
        loginWithPhone(waitForLoginScreen(), phone);
        waitForEvent(listener, "login");
        assertEquals(Collections.singletonList("success"), listener.events);
        return listener;
    }

    /**
     * The other account comes back as onSwitchAccount and becomes the current one; the server is
     * told the first account's logoff with its own token.
     */
    @Test
    public void switchAccountLogsTheOtherPhoneIn() throws Exception {
        // The first account's id and token are kept before switching, since afterwards the client
        // reports the second account.
        final Listener listener = loginByPhone("13800138011");
        final String firstGameId = AllInSDKClient.getGameId();
        final String firstToken = AllInSDKClient.getGameToken();

        // switchLogin opens the login screen again, and the second phone is entered just as in
        // loginByPhone.
        AllInSDKClient.switchLogin();
        loginWithPhone(waitForLoginScreen(), "13800138012");
        // Waits for a second event, then requires it to be switch rather than another success or
        // an error.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.events.size() > 1;
            }
        }, "switch");
        assertEquals(Arrays.asList("success", "switch"), listener.events);
        // The new account differs from the first and has become the client's current game id.
        assertNotEquals(firstGameId, listener.account.getSdkUserId());
        assertEquals(listener.account.getSdkUserId(), AllInSDKClient.getGameId());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first account's logout reaches the server on its own schedule, so the call
                // log is polled until one call carries both the first id and the first token.
                for (StubServer.Call call : server.calls("/game/logout")) {
                    if (firstGameId.equals(call.param("game_id")) && firstToken.equals(call.param("game_token"))) {
                        return true;
                    }
                }
                return false;
            }
        }, "the server told of the first account's logoff");
    }

    @Test
    public void logoffReachesOnLogout() throws Exception {
        loginByPhone("13800138013");
        // Saved before logoff, to match against the token in the server's logout call.
        final String token = AllInSDKClient.getGameToken();
        final Listener listener = new Listener();
        // A fresh listener, so its events hold only what logoff reports.
        AllInSDKClient.logoff(listener);
        waitForEvent(listener, "logout");
        assertEquals(Collections.singletonList("logout"), listener.events);
        // After logoff the client keeps no token; null and empty both count.
        assertTrue(AllInSDKClient.getGameToken() == null || AllInSDKClient.getGameToken().isEmpty());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (StubServer.Call call : server.calls("/game/logout")) {
                    if (token.equals(call.param("game_token"))) {
                        return true;
                    }
                }
                return false;
            }
        }, "the server told of the logoff");
    }

    /** With a stored token, the next login refreshes it on the server without any login screen. */
    @Test
    public void storedTokenIsRefreshedAtTheNextLogin() throws Exception {
        loginByPhone("13800138014");
        String gameId = AllInSDKClient.getGameId();
        String oldToken = AllInSDKClient.getGameToken();
        // Count taken before the second login so the test can require exactly one more refresh
        // call.
        int refreshes = server.calls("/game/refresh_token").size();

        Listener listener = new Listener();
        // This login finds the stored token, so no screen is driven and the listener is only
        // awaited.
        AllInSDKClient.login(listener);
        waitForEvent(listener, "auto login");
        assertEquals(Collections.singletonList("success"), listener.events);
        // Exactly one more refresh_token call; for example 2 before must give 3 after.
        assertEquals(refreshes + 1, server.calls("/game/refresh_token").size());
        assertEquals(gameId, listener.account.getSdkUserId());
        assertNotEquals(oldToken, listener.account.getSdkToken());
        // Same game id with a new token, and a null topFrame shows no SDK screen opened along the
        // way.
        assertNull(topFrame());
    }

    @Test
    public void floatBallShownAfterLoginAndHidden() throws Exception {
        Listener listener = new Listener();
        // A visitor login needs no phone or code, so only the first event is awaited.
        AllInSDKClient.login(listener, UserType.Login.VISITOR);
        waitForEvent(listener, "tourist login");
        // showFloat and hideFloat take the game activity; idle runs the queued view changes before
        // the FloatView singleton is checked.
        AllInSDKClient.showFloat(game);
        idle();
        assertTrue(FloatView.getInstance(game).isShowing());
        AllInSDKClient.hideFloat(game);
        idle();
        assertFalse(FloatView.getInstance(game).isShowing());
    }

    /**
     * A visitor binds a phone in the account manager (the result reaches onBindResult and the row
     * shows the phone), then changes it: code to the bound phone, the new phone and its code.
     */
    @Test
    public void accountManagerBindsAPhoneThenChangesIt() throws Exception {
        String phone = "13800138015";
        String newPhone = "13800138016";
        final Listener listener = new Listener();
        AllInSDKClient.login(listener, UserType.Login.VISITOR);
        waitForEvent(listener, "tourist login");
        AllInSDKClient.showAccountManager();
        final FrameView manager = waitForTopFrame("AccountManagerView");
        // Tapping the phone row of a visitor account opens the phone bind screen.
        find(manager.getView(), "layout_account_manager_phone").performClick();
        final FrameView bind = waitForTopFrame("BlackTagPhoneBindView");
        // The bind screen's phone field can appear after the frame itself, so it is awaited before
        // loginWithPhone looks it up.
        waitForView(bind.getView(), "phone_num_input_edt");
        // Binding asks for a phone and an SMS code in views with the same ids as login, so
        // loginWithPhone is reused.
        loginWithPhone(bind, phone);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.events.size() > 1;
            }
        }, "bind result");
        // bind 0 is onBindResult with code 0, after the login's success.
        assertEquals(Arrays.asList("success", "bind 0"), listener.events);
        final TextView phoneRow = (TextView) find(manager.getView(), "layout_account_manager_phone_num");
        // The row shows the phone masked, so only its last four digits are checked.
        assertTrue(phoneRow.getText().toString().endsWith("8015"));

        // The row takes one tap in 1.5 s: the user taps until the change-phone screen opens.
        final View phoneRowArea = find(manager.getView(), "layout_account_manager_phone");
        // Each poll returns the ChangePhoneView if it is on top, or taps the row again; taps
        // inside the row's lock are ignored, and one after it opens the screen.
        FrameView change = waitFor(new Callable<FrameView>() {
            @Override
            public FrameView call() {
                FrameView top = topFrame();
                if (top != null && top.getClass().getSimpleName().equals("ChangePhoneView")) {
                    return top;
                }
                phoneRowArea.performClick();
                return null;
            }
        }, "ChangePhoneView");
        waitForView(change.getView(), "view_change_phone_auto_get_phone_btn").performClick();
        // Asks for a code to the bound phone; the server's log then confirms the SMS request
        // before the code is typed.
        waitForView(change.getView(), "view_change_phone_binded_phone_sms_verify_count_down_tv").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.calls("/pass/sixgame/phone/bound/sms").isEmpty();
            }
        }, "code sent to the bound phone");
        ((EditText) find(change.getView(), "view_change_phone_binded_phone_sms_verify_et")).setText(LoginRoutes.smsCodeFor(phone));
        // Submitting the bound phone's code moves the container on to the new-phone form.
        find(change.getView(), "view_change_phone_binded_phone_sms_verify_next_btn").performClick();
        final ViewGroup content = (ViewGroup) find(change.getView(), "view_change_phone_container");
        EditText newPhoneField = waitFor(new Callable<EditText>() {
            @Override
            public EditText call() {
                // the new phone form's field (the code field before it has an id)
                EditText field = firstOf(content, EditText.class);
                // The code field seen before has an id and the new phone field has none, so the
                // first shown EditText with NO_ID marks the new form.
                return field != null && field.getId() == View.NO_ID ? field : null;
            }
        }, "the new phone form");
        newPhoneField.setText(newPhone);
        ((ViewGroup) newPhoneField.getParent()).getChildAt(1).performClick();
        // The second child of the new field's parent was clicked to send a code; the SMS screen
        // that opens takes the new phone's code.
        FrameView sms = waitForTopFrame("SMSCodeInputView");
        ((EditText) find(sms.getView(), "number_input_edt")).setText(LoginRoutes.smsCodeFor(newPhone));
        // Done when the row shows the new phone masked as 138****8016.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "138****8016".equals(phoneRow.getText().toString());
            }
        }, "the changed phone shown");
    }

    /**
     * A phone account with the partner account ("ks") also bound unbinds the partner account in
     * the account manager: the server is asked and onUnBindResult gets success (1020 -> 0).
     */
    @Test
    public void accountManagerUnbindsThePartnerAccount() throws Exception {
        String phone = "13800138017";
        final BindResult[] unbound = new BindResult[1];
        // Keeps the BindResult as well as recording the event, so its channel and message can be
        // checked afterwards.
        final Listener listener = new Listener() {
            @Override
            public void onUnBindResult(int code, BindResult bindResult) {
                unbound[0] = bindResult;
                super.onUnBindResult(code, bindResult);
            }
        };
        AllInSDKClient.login(listener);
        loginWithPhone(waitForLoginScreen(), phone);
        waitForEvent(listener, "login");
        // The partner account of the same person bound as the partner app's bind would: an auth
        // code from its OAuth page, then the bind call.
        String st = webPassportLogin(phone);
        // The sign-in ticket from webPassportLogin is sent as a cookie; the authorize page's HTML
        // carries the auth code after code=.
        HttpURLConnection page = (HttpURLConnection) new URL(server.url() + "/oauth2/authorize?redirect_uri=x").openConnection();
        page.setRequestProperty("Cookie", "kuaishou.oauth_st=" + st);
        String html = read(page.getInputStream());
        // The value starts 5 characters past code= and ends at the next ampersand, so the page
        // must have one after the code.
        int start = html.indexOf("code=") + 5;
        String code = html.substring(start, html.indexOf('&', start));
        // Binds the partner account to the logged-in game account over HTTP, as the partner app
        // would; the reply's result must be 1.
        JSONObject bound = new JSONObject(post("/game/account/bind", "platform=ks&code=" + code
                + "&game_id=" + AllInSDKClient.getGameId() + "&game_token=" + AllInSDKClient.getGameToken()));
        assertEquals(1, bound.getInt("result"));

        AllInSDKClient.showAccountManager();
        final FrameView manager = waitForTopFrame("AccountManagerView");
        final TextView kwaiRow = (TextView) find(manager.getView(), "layout_account_manager_kwai_tv");
        // The row fills in once the manager has loaded the bindings, matched here by the phone's
        // last four digits.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return kwaiRow.getText().toString().endsWith("8017");
            }
        }, "the bound partner account shown");
        final View kwaiArea = find(manager.getView(), "layout_account_manager_kwai");
        // Polls for the confirm dialog's button in the game's window, tapping the partner row
        // again each time it is missing.
        View unbindButton = waitFor(new Callable<View>() {
            @Override
            public View call() {
                View button = game.getWindow().getDecorView().findViewById(
                        app.getResources().getIdentifier("tv_dialog_cancel", "id", app.getPackageName()));
                if (button == null) {
                    kwaiArea.performClick();
                }
                return button;
            }
        }, "the unbind confirm dialog");
        // The text is checked because the id alone, tv_dialog_cancel, does not show that this
        // button unbinds.
        assertEquals("解除绑定", ((TextView) unbindButton).getText().toString());
        unbindButton.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.events.size() > 1;
            }
        }, "unbind result");
        // unbind 0 is onUnBindResult with code 0, after the login's success.
        assertEquals(Arrays.asList("success", "unbind 0"), listener.events);
        assertEquals(UserType.Login.KS, unbound[0].getChannel());
        assertEquals("解绑成功", unbound[0].getMessage());
        // Only the latest unbind call is checked, as the log may hold calls from earlier tests.
        StubServer.Call call = server.calls("/game/account/unbind").get(server.calls("/game/account/unbind").size() - 1);
        assertEquals("ks", call.param("platform"));
        assertEquals(AllInSDKClient.getGameId(), call.param("game_id"));
    }

    /**
     * Like find, but polled: returns once the id resolves to a view under root, and fails only on
     * waitFor's timeout.
     */
    private View waitForView(final View root, final String idName) throws Exception {
        return waitFor(new Callable<View>() {
            @Override
            public View call() {
                return root.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
            }
        }, idName);
    }
}
