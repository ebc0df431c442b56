/*
 * Checks the cash entry points from the game's side. After a visitor login, cash must open
 * KwaiWebViewActivity on the withdraw index route with the group key and amount, and leaving that
 * page must end in a failure at the listener. showCash then opens the same page on the list route.
 * A GameHost is made fresh for each test and closed after it.
 */
package com.kwai.opensdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Cash (withdraw) from AllInSDKClient.cash and showCash: the "ks" channel's pay plugin serves
 * them with the withdraw pages; leaving the page is a cancel at the game's listener.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CashTest {

    private GameHost host;

    @Before
    public void setUp() {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void cashOpensTheWithdrawPageAndLeavingItCancels() throws Exception {
        final List<String> events = new ArrayList<String>();
        // Only failures are recorded, and the test expects exactly one.
        AllInCashListener listener = new AllInCashListener() {
            @Override
            public void onCashFailure(int code, String msg) {
                events.add("failure " + code);
            }
        };
        host.loginAsVisitor();

        AllInSDKClient.cash(host.game, "group7", 150, listener);
        KwaiWebViewActivity page = host.waitForActivity(KwaiWebViewActivity.class);
        String url = page.getIntent().getStringExtra("extra_url");
        // The amount 150 appears in the URL as money=150, right after accountGroupKey=group7.
        assertTrue(url, url.contains("/kspay/account/withdraw/index.html#/index?accountGroupKey=group7&money=150"));
        host.back(page, null);
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        }, "cash result");
        // 2007 is the same code the login chain reports for the user's cancel.
        assertEquals("[failure 2007]", events.toString());

        // showCash takes no listener, so only the opened URL is checked.
        AllInSDKClient.showCash(host.game, "group7");
        KwaiWebViewActivity list = host.waitForActivity(KwaiWebViewActivity.class);
        url = list.getIntent().getStringExtra("extra_url");
        assertTrue(url, url.contains("/kspay/account/withdraw/index.html#/list?accountGroupKey=group7"));
    }
}
