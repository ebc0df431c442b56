/*
 * Fills a shared parameter map with encoded device fields on a worker thread, then releases a
 * latch so a waiting caller can read them. It fetches a JSON string from EngineProxy.bqp() and
 * parses it leniently, so empty or unparseable text becomes an empty object. For most fields it
 * prefers the value in that object and falls back to DeviceProps, DeviceInfoCollector or another
 * EngineProxy getter. Keys stored with putIfAbsent or behind a containsKey check keep any value
 * already in the map, while keys stored with put are replaced on every run. The outcome is
 * recorded in DeviceInfoCollector.cachedCount and, when a CollectSession is supplied, in its
 * collectCost.
 */
package com.kuaishou.dfp.collector;

import android.os.Build;
import android.text.TextUtils;

import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.CollectSession;
import com.kuaishou.dfp.core.Logger;
import com.kuaishou.dfp.core.executor.PrioritizedRunnable;
import com.kuaishou.dfp.envdetect.Proxy.EngineProxy;
import com.kuaishou.romid.inlet.OaidHelper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceFieldsTask extends PrioritizedRunnable {
    final DeviceInfoCollector host;
    /**
     * Shared with whoever queued the task; values stored here go through CodecUtil.encode first.
     */
    final ConcurrentHashMap params;
    final CollectSession timing;
    /**
     * Counted down in the finally block of execute, so a waiter is released whether collection
     * succeeds or throws.
     */
    final CountDownLatch latch;

    DeviceFieldsTask(DeviceInfoCollector host, ConcurrentHashMap params, CollectSession timing, CountDownLatch latch) {
        this.host = host;
        this.params = params;
        this.timing = timing;
        this.latch = latch;
    }

    @Override
    public void execute() {
        // Used for both collectCost and the final debug timing line.
        long start = System.currentTimeMillis();

        try {
            // bqp() may return null or an empty string; TextUtils.isEmpty covers both, leaving
            // bqpObj null.
            String bqpString = EngineProxy.getInstance(host.context).bqp();
            JSONObject bqpObj = null;

            // Despite its name, this variable is reused as scratch space for every field below,
            // not only the OAID.
            String oaid;
            if (!TextUtils.isEmpty(bqpString)) {
                Logger.debug("bqp: " + bqpString);

                try {
                    // trim strips surrounding whitespace before parsing; on JSONException the
                    // error is logged and bqpObj stays null.
                    bqpObj = new JSONObject(bqpString.trim());
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }

            // Guarantees a non-null object, so every later optString lookup returns its "" default
            // instead of throwing.
            if (bqpObj == null) {
                bqpObj = new JSONObject();
            }

            // The getter runs even when k66 is already present; putIfAbsent only skips the store.
            // The same holds for k68, k85 and k74.
            params.putIfAbsent("k66", CodecUtil.encode(DeviceInfoCollector.getDeviceIdentity(host.context)));
            // The containsKey guard skips the engine call entirely when k105 is already set; k106
            // is written as an encoded empty string only alongside a fresh k105.
            if (!params.containsKey("k105")) {
                oaid = EngineProxy.getInstance(host.context).gRdi();
                params.putIfAbsent("k105", CodecUtil.encode(oaid));
                params.putIfAbsent("k106", CodecUtil.encode(""));
            }

            if (!params.containsKey("k64")) {
                // The blob's k64, possibly "", is handed to DeviceProps.resolveSerial, and its
                // result is what gets stored.
                oaid = bqpObj.optString("k64", "");
                Logger.debug("serialN :" + oaid);
                oaid = DeviceProps.resolveSerial(host.context, oaid);
                params.putIfAbsent("k64", CodecUtil.encode(oaid));
            }

            if (!params.containsKey("k109")) {
                oaid = EngineProxy.getInstance(host.context).lpss();
                // A null or empty result is stored as encoded "", so CodecUtil.encode receives ""
                // rather than null here.
                if (TextUtils.isEmpty(oaid)) {
                    params.putIfAbsent("k109", CodecUtil.encode(""));
                } else {
                    params.putIfAbsent("k109", CodecUtil.encode(oaid));
                }
            }

            // Not guarded by containsKey, so getKeeperSeed is called on every run even when k110
            // already exists.
            oaid = EngineProxy.getInstance(host.context).getKeeperSeed();
            if (TextUtils.isEmpty(oaid)) {
                params.putIfAbsent("k110", CodecUtil.encode(""));
            } else {
                params.putIfAbsent("k110", CodecUtil.encode(oaid));
            }

            params.putIfAbsent("k68", CodecUtil.encode(DeviceInfoCollector.getSimSerial(host.context)));
            if (!params.containsKey("k55")) {
                oaid = bqpObj.optString("k55", "");
                Logger.debug("BlueToothN :" + oaid);
                // A blob value is rejected when empty or starting with "KWE"; for example,
                // "KWE_NC" falls through to getBluetoothMac.
                if (TextUtils.isEmpty(oaid) || oaid.startsWith("KWE")) {
                    oaid = DeviceInfoCollector.getBluetoothMac(host.context);
                }

                Logger.debug("BlueTooth :" + oaid);
                params.putIfAbsent("k55", CodecUtil.encode(oaid));
            }

            params.putIfAbsent("k85", CodecUtil.encode(DeviceInfoCollector.getSimInfo(host.context)));
            params.putIfAbsent("k74", CodecUtil.encode(DeviceInfoCollector.getSuPath(host.context, false)));

            // Values reported by the engine take precedence; local readings are the fallback.
            oaid = bqpObj.optString("k23", "");
            if (TextUtils.isEmpty(oaid)) {
                oaid = DeviceProps.readK23();
            }

            // From here on the keys use put, so each run overwrites earlier values with the blob
            // value or the local reading.
            params.put("k23", CodecUtil.encode(oaid));
            oaid = bqpObj.optString("k19", "");
            if (TextUtils.isEmpty(oaid)) {
                oaid = DeviceProps.readK19();
            }

            params.put("k19", CodecUtil.encode(oaid));
            oaid = bqpObj.optString("k8", "");
            if (TextUtils.isEmpty(oaid)) {
                oaid = DeviceProps.readK8();
            }

            params.put("k8", CodecUtil.encode(oaid));
            oaid = bqpObj.optString("k16", "");
            if (TextUtils.isEmpty(oaid)) {
                oaid = DeviceProps.readK16();
            }

            params.put("k16", CodecUtil.encode(oaid));
            oaid = bqpObj.optString("k27", "");
            if (TextUtils.isEmpty(oaid)) {
                oaid = DeviceProps.readK27();
            }

            params.put("k27", CodecUtil.encode(oaid));
            oaid = bqpObj.optString("k28", "");
            if (TextUtils.isEmpty(oaid)) {
                oaid = DeviceProps.readK28();
            }

            params.put("k28", CodecUtil.encode(oaid));
            oaid = bqpObj.optString("k52", "");
            if (TextUtils.isEmpty(oaid)) {
                oaid = DeviceProps.readK52();
            }

            params.put("k52", CodecUtil.encode(oaid));
            oaid = bqpObj.optString("k40", "");
            if (TextUtils.isEmpty(oaid)) {
                oaid = DeviceProps.readK40();
            }

            params.put("k40", CodecUtil.encode(oaid));
            oaid = bqpObj.optString("k37", "");
            if (TextUtils.isEmpty(oaid)) {
                oaid = DeviceProps.readK37();
            }

            params.put("k37", CodecUtil.encode(oaid));
            oaid = bqpObj.optString("k44", "");
            if (TextUtils.isEmpty(oaid)) {
                oaid = DeviceProps.readK44();
            }

            params.put("k44", CodecUtil.encode(oaid));
            oaid = bqpObj.optString("k61", "");
            if (TextUtils.isEmpty(oaid)) {
                oaid = DeviceProps.readK61();
            }

            params.put("k61", CodecUtil.encode(oaid));
            oaid = bqpObj.optString("k58", "");
            if (TextUtils.isEmpty(oaid)) {
                oaid = DeviceProps.readK58();
            }

            params.put("k58", CodecUtil.encode(oaid));
            oaid = bqpObj.optString("k63", "");
            if (TextUtils.isEmpty(oaid)) {
                oaid = DeviceProps.readK63();
            }

            params.put("k63", CodecUtil.encode(oaid));
            oaid = bqpObj.optString("k30", "");
            if (TextUtils.isEmpty(oaid)) {
                oaid = DeviceProps.readK30();
            }

            params.put("k30", CodecUtil.encode(oaid));
            oaid = bqpObj.optString("k47", "");
            if (TextUtils.isEmpty(oaid)) {
                oaid = DeviceProps.readK47();
            }

            params.put("k47", CodecUtil.encode(oaid));
            // k87 has no local fallback; when the blob lacks it, an encoded "" is stored.
            oaid = bqpObj.optString("k87", "");
            Logger.debug("Sound Id " + oaid);
            params.put("k87", CodecUtil.encode(oaid));
            // Constant marker strings, written with put on every run.
            params.put("k42", CodecUtil.encode("KWE_NC"));
            params.put("k1", CodecUtil.encode("KWE_NC"));
            params.put("k60", CodecUtil.encode(DeviceProps.readK60()));
            params.put("k56", CodecUtil.encode("KWE_NC"));
            params.put("k65", CodecUtil.encode("KWE_NC"));
            params.put("k67", CodecUtil.encode(DeviceProps.readK67(host.context)));
            params.put("k69", CodecUtil.encode("KWE_NC"));

            try {
                params.put("k90", CodecUtil.encode("KWE_NC"));
            } catch (Throwable e) {
                params.put("k90", "KWE_PE");
            }

            // Written unconditionally, replacing any earlier k111.
            params.put("k111", CodecUtil.encode(EngineProxy.getInstance(host.context).getDu()));
            if (!params.containsKey("k97")) {
                // On API level 29 and above, this blocks the worker on OaidHelper's latch before
                // the static OaidHelper.OAID is read; below 29 the static is read immediately.
                if (Build.VERSION.SDK_INT >= 29) {
                    OaidHelper.getSingletonInstance().waitCountDownLatch();
                }

                oaid = OaidHelper.OAID;
                // An empty OAID, or one starting with "KWE", is replaced by the value cached in
                // host.spStore.
                if (TextUtils.isEmpty(oaid) || oaid.startsWith("KWE")) {
                    oaid = host.spStore.getCachedOaid();
                }

                params.putIfAbsent("k97", CodecUtil.encode(oaid));
            }

            // cachedCount is 2 when collection succeeds and 1 when it fails.
            DeviceInfoCollector.cachedCount = 2;
            // timing is optional; collectCost is set only on the success path.
            if (timing != null) {
                timing.collectCost = System.currentTimeMillis() - start;
            }
        } catch (Throwable e) {
            Logger.error(e);
            DeviceInfoCollector.cachedCount = 1;
        } finally {
            latch.countDown();
        }

        // Runs after the finally block on both paths, so it also counts time spent waiting on
        // OaidHelper.
        Logger.debug("ttt2 " + (System.currentTimeMillis() - start));
    }
}
