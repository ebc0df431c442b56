package com.kwai.opensdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.KwaiH5LoginView;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login.H5LoginResponse;
import com.kwai.opensdk.manager.GameTokenManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.internal.utils.NetUtil;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

/**
 * Phone + SMS login with the passport requests GameTokenManager makes: the SMS code is sent, a
 * wrong code is refused, the right one gives the passport cookie, the authorization page (a
 * KwaiH5LoginView frame over the login frame) hands its redirect back to the frame below, and the
 * auth code logs that phone's game account in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneLoginFlowTest {
    private static final String PHONE = "13800138000";

    private StubServer server;
    private Activity activity;

    /** Stands for the login screen: records the result handed to it. */
    static class BelowFrame extends FrameView {
        int requestCode = -1;
        int resultCode;
        Intent data;
        private final View view;

        BelowFrame(Activity activity) {
            super(activity, null);
            view = new FrameLayout(activity);
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    @Before
    public void setUp() {
        server = StubServer.get();
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        app.registerActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void smsCodeLogsThatPhoneInAndWrongCodeIsRefused() throws Exception {
        String sent = pass("/pass/kuaishou/sms/requestMobileCode", PHONE, null);
        assertEquals(1, new JSONObject(sent).getInt("result"));

        String wrong = pass("/pass/kuaishou/login/mobileCode", PHONE, "000000".equals(code()) ? "111111" : "000000");
        assertFalse(new JSONObject(wrong).getInt("result") == 1);

        JSONObject passport = new JSONObject(pass("/pass/kuaishou/login/mobileCode", PHONE, code()));
        assertEquals(1, passport.getInt("result"));
        String st = passport.getString("kuaishou.oauth_st");

        // The authorization page the login screen opens, with the passport cookie.
        BelowFrame below = new BelowFrame(activity);
        FrameViewContainer container = FrameViewContainer.newInstance(activity);
        container.addFrame(below);
        Bundle args = new Bundle();
        String url = server.url() + "/oauth2/authorize?app_id=demo&response_type=code&state=1234&scope=user_info"
                + "&redirect_uri=" + activity.getPackageName() + "://login/result";
        args.putString(KwaiH5LoginView.EXTRA_URL, url);
        args.putString(KwaiH5LoginView.EXTRA_COOKIE, "kuaishou.oauth_st=" + st + ";userId=" + passport.getString("userId"));
        KwaiH5LoginView page = new KwaiH5LoginView(activity, args);
        page.setRequest(1000);
        container.addFrame(page);
        shadowOf(Looper.getMainLooper()).idle();

        // What the web view would be sent to: the page's redirect.
        String redirect = redirectOf(url, "kuaishou.oauth_st=" + st);
        assertTrue(page.handleUrl(redirect));

        assertEquals(1000, below.requestCode);
        assertEquals(Activity.RESULT_OK, below.resultCode);
        H5LoginResponse h5 = new H5LoginResponse(below.data);
        assertNotNull(h5.getCode());
        assertTrue(container.getTopFrame() == below);

        GameLoginResponse login = gameLogin(h5.getCode());
        assertTrue(login.getErrorMsg(), login.isSuccess());
        assertNotNull(login.getGameToken().getGameToken());

        // A used code is refused.
        assertFalse(gameLogin(h5.getCode()).isSuccess());
    }

    @Test
    public void closingThePageCancelsToTheFrameBelow() {
        BelowFrame below = new BelowFrame(activity);
        FrameViewContainer container = FrameViewContainer.newInstance(activity);
        container.addFrame(below);
        Bundle args = new Bundle();
        args.putString(KwaiH5LoginView.EXTRA_URL, server.url() + "/oauth2/authorize?redirect_uri=x");
        KwaiH5LoginView page = new KwaiH5LoginView(activity, args);
        page.setRequest(1000);
        container.addFrame(page);
        page.onBackPressed();
        page.finish();
        assertEquals(1000, below.requestCode);
        assertEquals(Activity.RESULT_CANCELED, below.resultCode);
        assertNull(below.data);
    }

    /** The passport calls GameTokenManager makes (it skips them while the device reports no network). */
    private static String pass(String path, String phone, String smsCode) {
        Map<String, String> form = new HashMap<>();
        form.put("sid", "kuaishou.oauth");
        form.put("countryCode", "+86");
        form.put("phone", phone);
        if (smsCode != null) {
            form.put("smsCode", smsCode);
        }
        return NetUtil.postFrom(CommonConstant.getPhoneQuickLoginHost() + path, form, null);
    }

    /** GameTokenManager.loginByKwai's request and parse. */
    private static GameLoginResponse gameLogin(String code) {
        GameLoginResponse response = new GameLoginResponse();
        String reply = NetUtil.postFormJSON(CommonConstant.getLoginHost() + "/game/login?platform=ks&app_id=demo",
                Collections.singletonMap("code", code), null);
        GameTokenManager.parseGameLoginResponse(response, reply, false, false);
        return response;
    }

    private static String code() {
        return stubserver.LoginRoutes.smsCodeFor(PHONE);
    }

    private static String redirectOf(String url, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Cookie", cookie);
        String page = new String(readAll(connection), "UTF-8");
        int start = page.indexOf("url=") + 4;
        return page.substring(start, page.indexOf('"', start));
    }

    private static byte[] readAll(HttpURLConnection connection) throws Exception {
        java.io.InputStream in = connection.getInputStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
