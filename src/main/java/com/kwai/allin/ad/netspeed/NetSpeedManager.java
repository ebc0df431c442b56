/*
 * Scores the active network from its reported capabilities and sends the score with a JSON metrics
 * string to Statistics. tryStartNetSpeedTest throttles calls through mLastTestTime under the
 * instance lock, then runs test on a ThreadUtil worker. test reads the ConnectivityManager, and
 * scoreOf maps the downstream figure to a 1–5 score. Without an app context, a connectivity
 * service, API 23 or capabilities, the score stays 0.
 */
package com.kwai.allin.ad.netspeed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ThreadUtil;

import org.json.JSONObject;

/**
 * Measures the network when an ad fails to show and reports it (allin_sdk_net_speed). At most one
 * measurement a minute; the score is 0 without a network and 1 (slow) to 5 (fast) from the link's
 * downstream bandwidth.
 */
public class NetSpeedManager {

    private static final String TAG = "NetSpeedManager";
    /**
     * Sixty seconds in milliseconds, measured from the start of the previous test.
     */
    private static final long MIN_INTERVAL = 60 * 1000L;
    private static final NetSpeedManager instance = new NetSpeedManager();

    /**
     * Zero means no test has started yet, so the first call always passes. The stamp is set before
     * the test runs, so a test that throws still blocks retries for a minute.
     */
    private long mLastTestTime;

    public static NetSpeedManager getInstance() {
        return instance;
    }

    public void tryStartNetSpeedTest() {
        // The check and the stamp happen under one lock, so two callers arriving together start at
        // most one test.
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (mLastTestTime != 0 && now - mLastTestTime < MIN_INTERVAL) {
                Log.d(TAG, "net speed test skipped: too frequent");
                return;
            }
            mLastTestTime = now;
        }
        // The measurement runs off the caller's thread. Any Throwable from it is logged inside run
        // and goes no further.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    test();
                } catch (Throwable e) {
                    Log.e(TAG, "net speed test failed: " + e);
                }
            }
        });
    }

    private void test() throws Exception {
        Context context = LifeUtil.getInstance().getAppContext();
        JSONObject metrics = new JSONObject();
        int score = 0;
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork needs API 23. Below that the report carries score 0 and only
        // "connected": false.
        if (cm != null && Build.VERSION.SDK_INT >= 23) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            if (caps != null) {
                // No bytes are transferred; the score rests only on the value the capabilities
                // report.
                int down = caps.getLinkDownstreamBandwidthKbps();
                int up = caps.getLinkUpstreamBandwidthKbps();
                metrics.put("down_kbps", down);
                metrics.put("up_kbps", up);
                metrics.put("wifi", caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                metrics.put("cellular", caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
                score = scoreOf(down);
            }
        }
        // Any capabilities object yields a score of at least 1, so "connected" is true exactly
        // when capabilities were read.
        metrics.put("connected", score > 0);
        Statistics.reportNetSpeedInfo(score, metrics.toString());
    }

    /**
     * Thresholds are inclusive lower bounds in kbps. For example, 3000 fails 20000 and 5000 but
     * passes 1000, giving 3. 150 gives 1, as do 0 and negative values.
     */
    private static int scoreOf(int downKbps) {
        if (downKbps >= 20000) {
            return 5;
        } else if (downKbps >= 5000) {
            return 4;
        } else if (downKbps >= 1000) {
            return 3;
        } else if (downKbps >= 200) {
            return 2;
        }
        return 1;
    }
}
