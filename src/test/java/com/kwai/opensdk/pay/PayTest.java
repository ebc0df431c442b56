package com.kwai.opensdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.cloudapp.ICloudAppCommunication;
import com.android.cloudapp.ICloudAppListener;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.pay.activity.GatewayH5PayActivity;
import com.kwai.opensdk.kwaigame.client.pay.activity.GatewayPayActivity;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.kwai.common.internal.view.FrameView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The game's pay from AllInSDKClient.pay: limits, order, the gateway pay screens and back to the
 * game's listener; and the refusals before any order.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PayTest {

    private GameHost host;

    @Before
    public void setUp() {
        // coupons are on in the app's config (read at init)
        StubServer.get().state.put("config.options", Collections.singletonMap("coupon_switch", true));
        host = new GameHost();
    }

    @After
    public void tearDown() {
        host.server.state.remove("pay.paid");
        host.server.state.remove("coupon.list");
        host.server.state.remove("config.options");
        host.close();
    }

    @Test
    public void payEndsUnpaidWhenThePageClosesAndPaidWhenTheServerSaysSo() throws Exception {
        host.loginAsVisitor();

        Result unpaid = new Result();
        AllInSDKClient.pay(product(600), unpaid);
        // the provider's page hands the payment to its app by the app's own scheme
        GatewayH5PayActivity page = host.waitForActivity(GatewayH5PayActivity.class);
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        host.launchStarted();
        assertEquals("weixin://wap/pay?prepayid=1", host.outside.get(host.outside.size() - 1).getDataString());
        closePayPage();
        unpaid.await(host);
        assertEquals("[error 2007]", unpaid.events.toString());

        host.server.state.put("pay.paid", Boolean.TRUE);
        Result paid = new Result();
        AllInSDKClient.pay(product(600), paid);
        closePayPage();
        paid.await(host);
        assertEquals(1, paid.events.size());
        assertTrue(paid.events.get(0), paid.events.get(0).startsWith("finish T"));
        StubServer.Call order = last("/api/order");
        assertEquals("600", order.form().get("money"));
    }

    @Test
    public void payBeforeLoginOrWithABadModelIsRefused() throws Exception {
        assertEquals("", KwaiUserDispatcher.getInstance().getGameId());
        Result beforeLogin = new Result();
        AllInSDKClient.pay(product(600), beforeLogin);
        beforeLogin.await(host);
        assertEquals("[error 3016]", beforeLogin.events.toString());

        host.loginAsVisitor();
        Result noModel = new Result();
        AllInSDKClient.pay(null, noModel);
        noModel.await(host);
        assertEquals("[error 1004]", noModel.events.toString());

        // an order the game's own server placed is not supported
        PayModel serverOrder = product(600);
        serverOrder.setData("{\"biz_content\":\"{}\"}");
        Result server = new Result();
        AllInSDKClient.pay(serverOrder, server);
        server.await(host);
        assertEquals("[error 3004]", server.events.toString());

        // a missing field (no product id here) is reported once, and no order is placed
        PayModel free = product(0);
        free.setRoleName("");
        free.setProductId("");
        int orders = host.server.calls("/api/order").size();
        Result missing = new Result();
        AllInSDKClient.pay(free, missing);
        missing.await(host);
        assertEquals("[error 3004]", missing.events.toString());
        assertEquals("params lose:role_name product_id money ", missing.messages.get(0));
        assertNull(host.live(GatewayPayActivity.class));
        assertEquals(orders, host.server.calls("/api/order").size());
    }

    @Test
    public void aCloudRunOrderTheServerHasNotMarkedPaidEndsInThePayFailure() throws Exception {
        host.loginAsVisitor();
        // the cloud host's service, and the host handing the game its cloud-run launch data
        final List<byte[]> sent = new ArrayList<byte[]>();
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("CloudAppService").setPackage("com.android.cloudapp"),
                new ComponentName("com.android.cloudapp", "CloudAppService"), new ICloudAppCommunication.Stub() {
                    @Override
                    public void sendCloudAppData(byte[] data) {
                        sent.add(data);
                    }

                    @Override
                    public void setOnCloudAppRecvDataListener(ICloudAppListener listener) {
                    }
                });
        AllInSDKClient.onNewIntent(host.game, new Intent().putExtra("launchData", "{\"runMode\":1,\"providerId\":2}"));
        int queries = host.server.calls("/api/order/query").size();

        Result result = new Result();
        AllInSDKClient.pay(product(600), result);
        result.await(host);
        assertEquals("[error 3001]", result.events.toString());
        assertEquals(1, sent.size());
        assertEquals(queries + 1, host.server.calls("/api/order/query").size());
    }

    @Test
    public void aMinorOverThePayLimitIsToldAndThePayEnds() throws Exception {
        String gameId = host.loginAsVisitor();
        host.server.state.put("pay.limit." + gameId, "alert");
        Result result = new Result();
        AllInSDKClient.pay(product(600), result);
        final View content = host.game.getWindow().getDecorView();
        View ok = host.waitFor(new Callable<View>() {
            @Override
            public View call() {
                int id = host.app.getResources().getIdentifier("tv_dialog_ok", "id", host.app.getPackageName());
                return content.findViewById(id);
            }
        }, "pay limit tip");
        assertEquals("[]", result.events.toString());
        ok.performClick();
        result.await(host);
        assertEquals("[error 3024]", result.events.toString());
        assertNull(content.findViewById(ok.getId()));
    }

    @Test
    public void couponChosenAtTheDeskGoesWithTheOrderAndIsGivenBackWhenThePlayerLeaves() throws Exception {
        long day = 24L * 3600 * 1000;
        host.server.state.put("coupon.list", new JSONArray()
                .put(coupon("c300", 300, "500", day))
                .put(coupon("c100", 100, "0", day))
                .put(coupon("c900", 900, "1000", day)));
        host.loginAsVisitor();
        Result result = new Result();
        AllInSDKClient.pay(product(600), result);

        // the desk offers the usable coupons (not the one for orders of 10 yuan), the first chosen
        FrameView desk = host.waitForTopFrame("CouponDeskView");
        assertEquals("￥3.00", text(desk, "tv_pay_price"));
        host.find(desk.getView(), "tv_coupon_price").performClick();
        FrameView list = host.waitForTopFrame("CouponListView");
        ListView coupons = (ListView) host.find(list.getView(), "lv_listview");
        assertEquals(3, coupons.getAdapter().getCount()); // two coupons and "no coupon"
        coupons.performItemClick(null, 1, 1);
        host.find(list.getView(), "tv_confirm").performClick();
        GameHost.idle();
        assertEquals("￥5.00", text(desk, "tv_pay_price"));
        host.find(desk.getView(), "tv_next").performClick();

        GatewayPayActivity gateway = host.waitForActivity(GatewayPayActivity.class);
        assertEquals("c100", last("/api/order").form().get("coupon_id"));
        // leaving the unpaid page shows how long the coupon lasts; leaving for good gives it back
        host.back(host.waitForActivity(GatewayH5PayActivity.class), gateway);
        FrameView timeLeft = host.waitForTopFrame("CouponTimeLeftView");
        int cancels = host.server.calls("/api/coupon/cancel").size();
        host.find(timeLeft.getView(), "tv_cancel").performClick();
        result.await(host);
        assertEquals("[error 2007]", result.events.toString());
        assertEquals(cancels + 1, host.server.calls("/api/coupon/cancel").size());
    }

    private static JSONObject coupon(String id, int value, String condition, long lasts) throws Exception {
        long now = System.currentTimeMillis();
        return new JSONObject().put("id", id).put("title", "coupon " + id).put("value", value)
                .put("yuanValue", String.format(java.util.Locale.ROOT, "%.2f", value / 100.0))
                .put("use_condition", condition).put("effective_time", now - 1000)
                .put("noneffective_time", now + lasts);
    }

    private String text(FrameView frame, String id) {
        return ((TextView) host.find(frame.getView(), id)).getText().toString();
    }

    /** The player leaves the provider's page without paying (back). */
    private void closePayPage() throws Exception {
        GatewayPayActivity gateway = host.waitForActivity(GatewayPayActivity.class);
        GatewayH5PayActivity page = host.waitForActivity(GatewayH5PayActivity.class);
        host.back(page, gateway);
    }

    private StubServer.Call last(String path) {
        List<StubServer.Call> calls = host.server.calls(path);
        assertTrue(path + " not called", !calls.isEmpty());
        return calls.get(calls.size() - 1);
    }

    static PayModel product(int price) {
        PayModel model = new PayModel();
        model.setChannel("ks");
        model.setRoleId("r1");
        model.setRoleName("role");
        model.setRoleLevel("1");
        model.setServerId("s1");
        model.setServerName("server 1");
        model.setProductId("gems60");
        model.setProductName("60 gems");
        model.setProductDesc("a bag of 60 gems");
        model.setPrice(price);
        model.setCoinName("CNY");
        model.setPayNotifyUrl("https://game.example/notify");
        model.setUserIp("10.0.0.2");
        model.setExtension("ext");
        return model;
    }

    static class Result implements AllInPayListener {
        final List<String> events = new ArrayList<String>();
        final List<String> messages = new ArrayList<String>();
        PayResultModel model;

        @Override
        public void finish(PayResultModel payResultModel) {
            model = payResultModel;
            events.add("finish " + payResultModel.getOrderId());
        }

        @Override
        public void onError(int code, String msg) {
            events.add("error " + code);
            messages.add(msg);
        }

        void await(GameHost host) throws Exception {
            host.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !events.isEmpty();
                }
            }, "pay result");
            // a second answer would come right after the first
            Thread.sleep(100);
            GameHost.idle();
        }
    }
}
