package com.kuaishou.dfp.collector;

import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.CollectSession;
import com.kuaishou.dfp.core.Logger;
import com.kuaishou.dfp.core.executor.PrioritizedRunnable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Normal collection, device part: sensors, screen, battery, memory and storage, emulator marks,
 * the app's own state and the media and account digests the policies allow. Counts the latch
 * down in finally, since collectAll waits for it without a timeout.
 */
class NormalSensorTask extends PrioritizedRunnable {
    final DeviceInfoCollector host;
    final ConcurrentHashMap<String, String> params;
    final CollectSession timing;
    final CountDownLatch latch;

    NormalSensorTask(DeviceInfoCollector host, ConcurrentHashMap<String, String> params, CollectSession timing, CountDownLatch latch) {
        this.host = host;
        this.params = params;
        this.timing = timing;
        this.latch = latch;
    }

    /**
     * The device readings both the lite and the normal collection send.
     */
    static void fillDeviceFactors(DeviceInfoCollector host, Map<String, String> params) {
        params.put("k2", CodecUtil.encode(DeviceInfoCollector.getSensorList(host.context)));
        params.put("k3", CodecUtil.encode(DeviceInfoCollector.getDisplayMetrics2(host.context)));
        params.put("k4", CodecUtil.encode(Integer.toString(DeviceInfoCollector.getScreenBrightness(host.context))));
        params.put("k6", CodecUtil.encode(host.getBatteryStatus()));
        params.put("k7", CodecUtil.encode(host.getTimeZone()));
        params.put("k9", CodecUtil.encode(Long.toString(host.getAvailableMemory())));
        params.put("k10", CodecUtil.encode(Long.toString(host.getInternalAvailableStorage())));
        params.put("k11", CodecUtil.encode(Long.toString(host.getExternalTotalStorage())));
        params.put("k12", CodecUtil.encode(DeviceInfoCollector.getUserAgent()));
        params.put("k13", CodecUtil.encode(DeviceInfoCollector.getQemuFlag()));
        params.put("k15", CodecUtil.encode(DeviceInfoCollector.getQemuPipeFlag()));
    }

    @Override
    public void execute() {
        long start = System.currentTimeMillis();
        try {
            fillDeviceFactors(host, params);
            params.put("k17", CodecUtil.encode(DeviceInfoCollector.getPropsHash()));
            params.put("k20", CodecUtil.encode(Long.toString(host.getExternalAvailableStorage())));
            params.put("k41", CodecUtil.encode(DeviceInfoCollector.getImageMetadata(host.context, host.spStore)));
            params.put("k43", CodecUtil.encode(DeviceInfoCollector.getAudioList(host.context, host.spStore)));
            params.put("k33", CodecUtil.encode(host.getAccounts2()));
            params.put("k45", CodecUtil.encode(host.getLibDirFingerprint()));
            params.put("k48", CodecUtil.encode(host.getPackageName()));
            params.put("k49", CodecUtil.encode(host.getStorageSize()));
            params.put("k51", CodecUtil.encode(DeviceInfoCollector.getAccountName(host.context, true)));
        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            if (timing != null) {
                timing.metricEleven = System.currentTimeMillis() - start;
            }
            latch.countDown();
        }
    }
}
