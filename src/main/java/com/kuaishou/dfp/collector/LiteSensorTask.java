package com.kuaishou.dfp.collector;

import com.kuaishou.dfp.core.CollectSession;
import com.kuaishou.dfp.core.Logger;
import com.kuaishou.dfp.core.executor.PrioritizedRunnable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Lite collection, beside DeviceFieldsTask: the device readings, and with full the lite
 * factors (fillLiteFactors, without per-factor log entries). Counts the latch down in finally,
 * since collectAll waits for it without a timeout.
 */
class LiteSensorTask extends PrioritizedRunnable {
    final DeviceInfoCollector host;
    final ConcurrentHashMap<String, String> params;
    final boolean full;
    final CollectSession timing;
    final CountDownLatch latch;

    LiteSensorTask(DeviceInfoCollector host, ConcurrentHashMap<String, String> params, boolean full,
                   CollectSession timing, CountDownLatch latch) {
        this.host = host;
        this.params = params;
        this.full = full;
        this.timing = timing;
        this.latch = latch;
    }

    @Override
    public void execute() {
        long start = System.currentTimeMillis();
        try {
            NormalSensorTask.fillDeviceFactors(host, params);
            if (full) {
                host.fillLiteFactors(true, true, false, timing, params, params);
            }
        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            if (timing != null) {
                timing.metricTen = System.currentTimeMillis() - start;
            }
            latch.countDown();
        }
    }
}
