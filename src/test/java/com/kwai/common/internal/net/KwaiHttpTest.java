/*
 * Sends a UserStatusRequest through KwaiHttp synchronously. It checks the parsed bean and then the
 * request the stub server recorded for "/game/user-status": the method, query parameters, gid
 * cookie and os header.
 */
package com.kwai.common.internal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kwai.common.GlobalData;
import com.kwai.common.mock.user.bean.UserStatusBean;
import com.kwai.common.mock.user.request.UserStatusRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/**
 * A request interface goes through KwaiHttp to the stand-in with its parameters and cookie.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KwaiHttpTest {

    private StubServer server;

    @Before
    public void setUp() {
        // The server is fetched before any request, so the route is ready when KwaiHttp sends.
        server = StubServer.get();
        GlobalData.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void userStatusRoundTripCarriesItsCookie() {
        // requestSync blocks until the reply is parsed, so no polling is needed before the
        // asserts.
        UserStatusBean bean = KwaiHttp.ins().create(UserStatusRequest.class)
                .requestUserStatus("demo_app_001", "FOR_FRONT", "gid-42")
                .requestSync();

        assertNotNull(bean);
        assertTrue(bean.isSuccess());
        // The expected interval is 5 × 60 × 1000 = 300000, five minutes in milliseconds.
        assertEquals(5 * 60 * 1000, bean.getInterval());
        assertFalse(bean.getActions().getUpload_log().isNeed_upload());
        // The newest recorded call is used, because the shared server may hold calls from earlier
        // tests.
        List<StubServer.Call> calls = server.calls("/game/user-status");
        StubServer.Call call = calls.get(calls.size() - 1);
        assertEquals("GET", call.method);
        assertEquals("FOR_FRONT", call.query.get("type"));
        assertEquals("demo_app_001", call.query.get("app_id"));
        // The gid argument is expected to travel as a cookie, not as a query parameter.
        assertEquals("gid-42", call.cookies.get("gid"));
        assertEquals("android", call.headers.get("os"));
    }
}
