package com.kwai.opensdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.login.qrlogin.KwaiQRLoginModel;
import com.kwai.common.mock.user.request.UserInfoRequest;
import com.kwai.common.user.User;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.internal.utils.NetUtil;
import com.kwai.opensdk.bind.model.BindRequestResult;
import com.kwai.opensdk.bind.model.UnBindRequestResult;
import com.kwai.opensdk.bind.request.KwaiBindRequest;
import com.kwai.opensdk.bind.request.KwaiUnBindRequest;
import com.kwai.opensdk.kwaigame.client.login.model.BlackTagLoginModel;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagSMSCodeLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.LoginRoutes;
import stubserver.StubServer;

/**
 * A visitor account binds the phone it logged in to the SDK's passport with (black-tag SMS login),
 * sees it among its bound channels, unbinds it; and a logged-in account confirms a QR-code login
 * once (a used QR token is refused).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountBindTest {
    private static final String PHONE = "13900139000";

    @Before
    public void setUp() {
        StubServer.get();
        GlobalData.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void visitorBindsAndUnbindsAPhone() throws Exception {
        JSONObject visitor = new JSONObject(NetUtil.postFrom(CommonConstant.getLoginHost() + "/game/anonymous",
                Collections.singletonMap("app_id", "demo"), null));
        assertEquals(1, visitor.getInt("result"));
        String gameId = visitor.getString("game_id");
        String gameToken = visitor.getString("game_token");

        assertTrue(BlackTagLoginModel.getInstance().requestBlackTagSMSCode(PHONE, "53").requestSync().isSuccess());
        assertFalse(BlackTagLoginModel.getInstance().requestSMSCodeLogin(PHONE, "999999".equals(LoginRoutes.smsCodeFor(PHONE))
                ? "888888" : "999999").requestSync().isSuccess());
        BlackTagSMSCodeLogin login = BlackTagLoginModel.getInstance()
                .requestSMSCodeLogin(PHONE, LoginRoutes.smsCodeFor(PHONE)).requestSync();
        assertTrue(login.isSuccess());
        String serviceToken = new JSONObject(login.getJson()).optString(ConfigTask.getPassportSID() + "_st");
        assertFalse(serviceToken.isEmpty());

        BindRequestResult bound = KwaiHttp.ins().create(KwaiBindRequest.class)
                .requestBind("passport", "demo", gameId, gameToken, null, serviceToken, null).requestSync();
        assertTrue(bound.getError_msg(), bound.isSuccess());
        assertEquals("passport", bound.getPlatform_account().get(0).getChannel());
        assertEquals(PHONE, bound.getPlatform_account().get(0).getNickname());

        User user = KwaiHttp.ins().create(UserInfoRequest.class).requestUserInfo("demo", gameId, gameToken).requestSync();
        assertTrue(user.getBind_channel().contains("passport"));

        UnBindRequestResult unbound = KwaiHttp.ins().create(KwaiUnBindRequest.class)
                .unBindRequest("passport", "demo", gameId, gameToken).requestSync();
        assertTrue(unbound.isSuccess());
        user = KwaiHttp.ins().create(UserInfoRequest.class).requestUserInfo("demo", gameId, gameToken).requestSync();
        assertFalse(user.getBind_channel().contains("passport"));
    }

    @Test
    public void qrTokenLogsInOnce() throws Exception {
        JSONObject account = new JSONObject(NetUtil.postFrom(CommonConstant.getLoginHost() + "/game/anonymous",
                Collections.singletonMap("app_id", "demo"), null));
        String qrToken = LoginRoutes.newQrToken();
        assertEquals(1, qrLogin(qrToken, account));
        assertEquals(account.getString("game_id"), LoginRoutes.qrConfirmedBy(qrToken));
        assertFalse(qrLogin(qrToken, account) == 1);
    }

    private static int qrLogin(String qrToken, JSONObject account) throws Exception {
        final int[] code = {0};
        final CountDownLatch done = new CountDownLatch(1);
        KwaiQRLoginModel.getInstance().qrLogin("demo", qrToken, account.getString("game_id"),
                account.getString("game_token"), new KwaiQRLoginModel.QRLoginListener() {
                    @Override
                    public void onResponse(int c, String msg) {
                        code[0] = c;
                        done.countDown();
                    }
                });
        long end = System.currentTimeMillis() + 10000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            done.await(50, TimeUnit.MILLISECONDS);
        }
        return code[0];
    }
}
