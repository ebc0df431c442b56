package com.kwai.opensdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.bean.MobileTokenBean;
import com.kwai.common.mock.login.model.MockLoginModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.LoginRoutes;
import stubserver.StubServer;

/**
 * The mock channel's phone login: SMS code, SMS login (wrong code refused), the authorization
 * page's code, then MockLoginModel.login exchanging that code for the phone's game account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MockPhoneLoginTest {
    private static final String PHONE = "13700137000";
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.get();
        GlobalData.setContext(RuntimeEnvironment.getApplication());
        KwaiGameSDK.setApplicationContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void phoneLoginReachesTheGameAccountOfThatPhone() throws Exception {
        assertTrue(MockLoginModel.getInstance().requestMobileCode("+86", PHONE).requestSync().isSuccess());
        assertFalse(MockLoginModel.getInstance().smsCodeLogin("+86", PHONE,
                "123456".equals(LoginRoutes.smsCodeFor(PHONE)) ? "654321" : "123456").requestSync().isSuccess());
        MobileTokenBean token = MockLoginModel.getInstance().smsCodeLogin("+86", PHONE, LoginRoutes.smsCodeFor(PHONE))
                .requestSync();
        assertTrue(token.isSuccess());

        String code = authCode(token.get_st());
        final GameLoginBean[] result = new GameLoginBean[1];
        MockLoginModel.getInstance().login("ks", "demo", code, new MockLoginModel.LoginCallback() {
            @Override
            public void loginSuccess(GameLoginBean gameLoginBean) {
                result[0] = gameLoginBean;
            }

            @Override
            public void loginFailed(String message) {
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull(result[0]);
        assertTrue(result[0].isSuccess());
        assertNotNull(result[0].getGame_token());
        assertEquals(code, server.calls("/game/login").get(server.calls("/game/login").size() - 1).param("game_id"));
    }

    /** What the authorization page hands back for the passport cookie. */
    private String authCode(String st) throws Exception {
        String url = server.url() + "/oauth2/authorize?app_id=demo&state=1&redirect_uri=demo://login/result";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Cookie", "kuaishou.oauth_st=" + st);
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        String page = out.toString("UTF-8");
        int start = page.indexOf("url=") + 4;
        return Uri.parse(page.substring(start, page.indexOf('"', start))).getQueryParameter("code");
    }
}
