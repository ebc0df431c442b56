/*
 * Builds a small JSON risk report and sends it through ConfigGate.reportEvent, either at once on
 * the shared TaskExecutor or on a chain of daily runs. One instance per process holds the
 * application context and the time prepare ran, and report reads both. The order of calls matters
 * only for since_init, which is sent as 0 until prepare has run. report catches and logs every
 * failure, so it never throws into the executor.
 */
package com.kuaishou.dfp.core.report;

import android.content.Context;

import com.kuaishou.dfp.collector.DeviceInfoCollector;
import com.kuaishou.dfp.collector.DfpConstants;
import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.ConfigGate;
import com.kuaishou.dfp.core.Logger;
import com.kuaishou.dfp.core.executor.PrioritizedRunnable;
import com.kuaishou.dfp.core.executor.TaskExecutor;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The risk report: the emulator and root marks and the clone state of the device, sent as
 * event 100102 when started and again once a day while the process lives.
 */
public class RpService {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile RpService instance;
    private final Context context;
    private final AtomicBoolean scheduled = new AtomicBoolean(false);
    private long preparedAt = 0L;

    private RpService(Context context) {
        // Keeps the application context when there is one, so the long-lived singleton does not
        // hold a shorter-lived context; otherwise it falls back to the given one.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the context from the first call is used; later calls get the same object whatever they
     * pass.
     */
    public static RpService getInstance(Context context) {
        if (instance == null) {
            synchronized (RpService.class) {
                if (instance == null) {
                    instance = new RpService(context);
                }
            }
        }
        return instance;
    }

    /**
     * Marks the start of the reporting window (init time); the report carries the time since.
     */
    public void prepare() {
        preparedAt = System.currentTimeMillis();
    }

    public void startReport() {
        TaskExecutor.getInstance().execute(new PrioritizedRunnable() {
            @Override
            public void execute() {
                report();
            }
        });
    }

    /**
     * Repeats the report a day later, once per process.
     */
    public void scheduleReport() {
        // Only one daily run may be pending at a time; a second call while one is queued returns
        // here.
        if (!scheduled.compareAndSet(false, true)) {
            return;
        }
        TaskExecutor.getInstance().scheduleMillis(new PrioritizedRunnable() {
            @Override
            public void execute() {
                report();
                // The flag is cleared before the recursive call so that its compareAndSet succeeds
                // and queues the next day's run, which keeps the chain going.
                scheduled.set(false);
                scheduleReport();
            }
        }, DfpConstants.ONE_DAY_MILLIS);
    }

    void report() {
        try {
            JSONObject json = new JSONObject();
            json.put("qemu", DeviceInfoCollector.getQemuFlag());
            json.put("qemu_pipe", DeviceInfoCollector.getQemuPipeFlag());
            json.put("su", DeviceInfoCollector.getSuPath(context, false));
            json.put("clone", CodecUtil.isCloned(context) ? "1" : "0");
            // Milliseconds since prepare: prepared at 1000 and reported at 61000 gives 60000. It
            // is 0 when prepare never ran.
            json.put("since_init", preparedAt == 0L ? 0L : System.currentTimeMillis() - preparedAt);
            ConfigGate.reportEvent(context, DfpConstants.EVENT_CODE_100102, json.toString());
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
