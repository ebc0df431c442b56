/*
 * Runs the auto-renewal API with AllInSDKClient's static client replaced by MockSDKClient. setUp
 * builds a GameHost, which initialises the original client, saves that client, installs the mock
 * client and initialises again. tearDown puts the saved client back before host.close. The test
 * waits for AutoRenewalApi to deliver the provider list from the server, expecting [1, 2], then
 * submits a RenewalModel. It expects the renewal to leave the app through an ACTION_VIEW intent
 * whose URI carries the product and provider.
 */
package com.kwai.opensdk.pay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.mock.MockSDKClient;
import com.kwai.common.pay.AllInPaySupportProviderListener;
import com.kwai.common.renewal.RenewalModel;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.ISDKClient;
import com.kwai.opensdk.autorenewal.AutoRenewalApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Auto-renewal on the mock channel (the client the program falls back to without the channel's
 * own): the supported providers come from the server, and a renewal opens the agreement to sign.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MockRenewalTest {

    private GameHost host;
    /**
     * The client the host's init installed, put back in tearDown.
     */
    private ISDKClient channelClient;

    @Before
    public void setUp() {
        host = new GameHost();
        // the program's fallback client, initialised by the game as the channel's would be
        channelClient = ReflectionHelpers.getStaticField(AllInSDKClient.class, "sISDKClient");
        // Replaced only after GameHost, so the host's own init still checks the original client.
        ReflectionHelpers.setStaticField(AllInSDKClient.class, "sISDKClient", new MockSDKClient());
        final List<String> init = new ArrayList<String>();
        // A second init on the mock client; its listener records "success" without the channel
        // name.
        AllInSDKClient.init(true, new AllInInitListener() {
            @Override
            public void onSuccess(String channel) {
                init.add("success");
            }

            @Override
            public void onError(int code, String msg) {
                init.add("error " + code);
            }
        }, "部落吃鸡", new int[0]);
        // The init callback is posted to the main looper.
        GameHost.idle();
        assertEquals("[success]", init.toString());
    }

    @After
    public void tearDown() {
        // Put back before close, so close and later tests in this process run against the client
        // saved in setUp.
        ReflectionHelpers.setStaticField(AllInSDKClient.class, "sISDKClient", channelClient);
        host.close();
    }

    @Test
    public void renewalOpensTheAgreementForTheProduct() throws Exception {
        final List<List<Integer>> providers = new ArrayList<List<Integer>>();
        AutoRenewalApi.getInstance().getSupportProvider(new AllInPaySupportProviderListener() {
            @Override
            public void onHandlePaySupportProviders(List<Integer> list) {
                providers.add(list);
            }
        });
        // The providers arrive after a server reply, so they are polled for rather than asserted
        // at once.
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !providers.isEmpty();
            }
        }, "providers");
        // Only the first delivery is checked.
        assertEquals("[1, 2]", providers.get(0).toString());

        RenewalModel model = new RenewalModel();
        model.setChannel("ks");
        // Provider 1 is the value expected back in the page's provider query parameter.
        model.setProvider(1);
        model.setProductId("vip30");
        model.setProductName("30 days VIP");
        model.setDays(30);
        model.setPrice(1800);
        model.setFirstPrice(600);
        model.setRoleId("r1");
        model.setRoleName("role");
        model.setServerId("s1");
        model.setServerName("server 1");
        model.setUserIp("10.0.0.2");
        model.setNotifyUrl("https://game.example/notify");
        model.setExtension("ext");
        model.setSign("sig");
        AutoRenewalApi.getInstance().renewal(host.game, model);
        // The agreement intent has no component, so launchStarted records it in host.outside
        // instead of building an activity; the first one recorded is returned.
        Intent agreement = host.waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return host.outside.isEmpty() ? null : host.outside.get(0);
            }
        }, "agreement page");
        assertEquals(Intent.ACTION_VIEW, agreement.getAction());
        Uri page = agreement.getData();
        // Only the path is checked, not the host name.
        assertEquals("/pay/agreement/page", page.getPath());
        assertEquals("vip30", page.getQueryParameter("product_id"));
        assertEquals("1", page.getQueryParameter("provider"));
    }
}
