/*
 * Collects environment signals into JSON and sends them as event 100103 through ConfigGate, after
 * a one-time bind to a service in the host's own package. Every call runs bindAssist first, but
 * only the first call in a process binds; that call creates bindLatch, and a failed bind counts
 * the latch down at once. The report can then wait on the latch so that the assist field reflects
 * whether assistStatus was set in time. All work runs on the calling thread, and every exception
 * is caught and logged.
 */
package com.kuaishou.dfp.envdetect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.kuaishou.dfp.BridgeService;
import com.kuaishou.dfp.cloudid.bridge.service.DfpBridgeService;
import com.kuaishou.dfp.collector.DeviceInfoCollector;
import com.kuaishou.dfp.collector.DfpConstants;
import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.ConfigGate;
import com.kuaishou.dfp.core.ConfigStore;
import com.kuaishou.dfp.core.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The environment report: binds the assist-process service (DfpBridgeService) once, then sends
 * the device's environment (emulator and root marks, clone, VPN, proxy, time zone, whether the
 * assist process answered) as event 100103.
 */
public class EnvCollector {
    /**
     * The assist service once connected; null before and after.
     */
    public static volatile BridgeService assistStatus;
    /**
     * Created by the first bindAssist and null until then; a report waits on it for at most
     * BIND_WAIT_SECONDS.
     */
    public static volatile CountDownLatch bindLatch;
    private static final long BIND_WAIT_SECONDS = 2L;
    /**
     * Guarded by the class lock of bindAssist. Once true it stays true, so the bind is attempted
     * at most once per process, even when it fails.
     */
    private static boolean bound = false;

    private EnvCollector() {
    }

    /**
     * report sends the report (else only binds); force sends it even when the module is switched
     * off; waitAssist waits up to 2 s for the assist service first. Runs on the caller's thread.
     */
    public static void scheduleEnvReport(Context context, boolean report, boolean force, boolean waitAssist) {
        try {
            bindAssist(context);
            if (!report) {
                return;
            }
            if (!force && !new ConfigStore(context).isDfpEnabled()) {
                return;
            }
            // Read once into a local so that the null check and the await use the same latch.
            CountDownLatch latch = bindLatch;
            if (waitAssist && latch != null) {
                // The result of await is ignored: after 2 seconds the report goes on, and assist
                // simply reads 0 if no service arrived.
                latch.await(BIND_WAIT_SECONDS, TimeUnit.SECONDS);
            }
            DeviceInfoCollector collector = new DeviceInfoCollector(context, 3);
            JSONObject json = new JSONObject();
            json.put("qemu", DeviceInfoCollector.getQemuFlag());
            json.put("qemu_pipe", DeviceInfoCollector.getQemuPipeFlag());
            json.put("su", DeviceInfoCollector.getSuPath(context, false));
            json.put("clone", CodecUtil.isCloned(context) ? "1" : "0");
            json.put("vpn", collector.getVpnFlag());
            json.put("proxy", collector.getProxyFlag());
            json.put("tz", collector.getTimeZone());
            // Reads 1 only if assistStatus is set by the time this line runs; the wait above gives
            // it up to 2 seconds.
            json.put("assist", assistStatus != null ? "1" : "0");
            ConfigGate.reportEvent(context, DfpConstants.EVENT_CODE_100103, json.toString());
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    private static synchronized void bindAssist(Context context) {
        if (bound) {
            return;
        }
        // Set inside the lock and before the attempt, so concurrent first calls still bind only
        // once.
        bound = true;
        try {
            bindLatch = new CountDownLatch(1);
            Intent intent = new Intent("android.intent.action.ICALL_AIDL_DFP");
            intent.setComponent(new ComponentName(context.getPackageName(), DfpBridgeService.class.getName()));
            // When bindService returns false, no connection callback will follow, so the latch is
            // released here instead of making the report wait out its timeout.
            if (!context.bindService(intent, new BinderServiceConnection(), Context.BIND_AUTO_CREATE)) {
                Logger.debug("assist service not declared");
                bindLatch.countDown();
            }
        } catch (Throwable e) {
            Logger.log(e);
            // Any failure after the latch exists also releases it, so a waiting report does not
            // sit for the full 2 seconds.
            bindLatch.countDown();
        }
    }
}
