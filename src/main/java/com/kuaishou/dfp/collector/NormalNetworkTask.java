package com.kuaishou.dfp.collector;

import android.util.Pair;

import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.CollectSession;
import com.kuaishou.dfp.core.Logger;
import com.kuaishou.dfp.core.executor.PrioritizedRunnable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Normal collection, network and phone part: Wi-Fi, VPN and proxy, cells and location, phone
 * number, SIM, paired devices and the installed packages, each as far as its policy and
 * permission allow. phl sends the Wi-Fi scan as a short list instead of JSON. Counts the latch
 * down in finally, since collectAll waits for it without a timeout.
 */
class NormalNetworkTask extends PrioritizedRunnable {
    final DeviceInfoCollector host;
    final ConcurrentHashMap<String, String> params;
    final boolean phl;
    final CollectSession timing;
    final CountDownLatch latch;

    NormalNetworkTask(DeviceInfoCollector host, ConcurrentHashMap<String, String> params, boolean phl,
                      CollectSession timing, CountDownLatch latch) {
        this.host = host;
        this.params = params;
        this.phl = phl;
        this.timing = timing;
        this.latch = latch;
    }

    @Override
    public void execute() {
        long start = System.currentTimeMillis();
        try {
            params.put("k18", CodecUtil.encode(host.getWifiInfo()));
            params.put("k21", CodecUtil.encode(DeviceInfoCollector.getWifiScanResults(host.context, phl)));
            params.put("k24", CodecUtil.encode(host.getVpnFlag()));
            params.put("k25", CodecUtil.encode(host.getProxyFlag()));
            params.put("k26", CodecUtil.encode(host.getCellLocation()));
            params.put("k29", CodecUtil.encode(host.getNeighboringCells()));
            params.put("k32", CodecUtil.encode(DeviceInfoCollector.getLocationInfo(host.context, host.spStore)));
            params.put("k34", CodecUtil.encode(DeviceInfoCollector.getPhoneNumber(host.context, host.spStore)));
            params.put("k38", CodecUtil.encode(DeviceInfoCollector.getSubscriberId(host.context)));
            params.put("k85", CodecUtil.encode(DeviceInfoCollector.getSimInfo(host.context)));
            params.put("k50", CodecUtil.encode(DeviceInfoCollector.getPairedDevices(host.context, host.spStore, true)));
            Pair<String, Integer> packages = DeviceInfoCollector.getInstalledPackages2(host.context, false, true);
            params.put("k54", CodecUtil.encode(packages.first));
            params.put("k59", CodecUtil.encode(Integer.toString(packages.second)));
            params.put("k86", CodecUtil.encode(DeviceInfoCollector.getSdcardEntries(host.context)));
        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            if (timing != null) {
                timing.metricTwelve = System.currentTimeMillis() - start;
            }
            latch.countDown();
        }
    }
}
