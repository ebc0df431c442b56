/*
 * Makes the device-id module behave as if its process had restarted, for tests. restart() first
 * stops the TaskExecutor's pool and scheduler and waits on any thread named dfp-egid, so old work
 * stops writing before the in-memory state is reset. It then resets static flags, caches and
 * singletons. renew rebuilds the two singletons that are held in final fields, and the accessors
 * hand tests the once-per-process flags and the pool. Nothing stored outside memory is touched.
 */
package com.kuaishou.dfp;

import com.kuaishou.dfp.cloudid.CloudIdManager;
import com.kuaishou.dfp.cloudid.bridge.DfpBridge;
import com.kuaishou.dfp.cloudid.report.CloudIdReporter;
import com.kuaishou.dfp.collector.CacheHolder;
import com.kuaishou.dfp.collector.DeviceInfoCollector;
import com.kuaishou.dfp.collector.DfpManager;
import com.kuaishou.dfp.collector.OutIdStore;
import com.kuaishou.dfp.collector.SdCardStore;
import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.executor.TaskExecutor;
import com.kuaishou.dfp.core.report.RpService;
import com.kuaishou.dfp.envdetect.DeviceIdProvider;
import com.kuaishou.dfp.envdetect.EnvCollector;
import com.kuaishou.dfp.startup.ListenerHub;
import com.kwai.common.utils.DataUtil;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The device-id module's life in one process, for tests that restart the app: {@link #restart()}
 * ends what the process ran (its executor's threads, the egid worker) and forgets what it held in
 * memory, as a new process would; what it saved (preferences, settings, files) stays.
 */
final class DfpProcess {

    private DfpProcess() {
    }

    /** Ends the module's threads and clears its memory; the saved state stays. */
    static void restart() throws InterruptedException {
        // A null instance means nothing has run since the last restart, so there is no executor to
        // stop.
        TaskExecutor executor = ReflectionHelpers.getStaticField(TaskExecutor.class, "instance");
        if (executor != null) {
            ThreadPoolExecutor pool = ReflectionHelpers.getField(executor, "executor");
            ScheduledExecutorService scheduler = ReflectionHelpers.getField(executor, "scheduler");
            // shutdownNow interrupts running tasks and drops queued ones. Each await allows up to
            // 5 s, and its false result on timeout is ignored, so restart carries on anyway.
            pool.shutdownNow();
            scheduler.shutdownNow();
            pool.awaitTermination(5, TimeUnit.SECONDS);
            scheduler.awaitTermination(5, TimeUnit.SECONDS);
            // Clearing the static field drops the stopped executor, so the next getInstance call
            // does not reuse its dead threads.
            ReflectionHelpers.setStaticField(TaskExecutor.class, "instance", null);
        }
        // getAllStackTraces gives a snapshot of live threads. join does not interrupt, so a worker
        // that runs past 5 s is still left running.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("dfp-egid".equals(thread.getName())) {
                thread.join(5000);
            }
        }
        // The flag gets a new object rather than set(false), so initialized() afterwards reads a
        // flag that no earlier holder of the old one can flip.
        ReflectionHelpers.setStaticField(DfpManager.class, "initialized", new AtomicBoolean(false));
        ReflectionHelpers.setStaticField(DfpManager.class, "processState", -1);
        // getInstance returns the existing object, and renew overwrites its instance fields in
        // place. egidRequested() then reads a fresh callbackInvoked.
        renew(DfpManager.getInstance());
        renew(CacheHolder.getInstance());
        for (Class<?> singleton : new Class<?>[]{CloudIdManager.class, OutIdStore.class, SdCardStore.class,
                CloudIdReporter.class, DfpBridge.class, RpService.class, ListenerHub.class}) {
            // Nulling each class's static instance drops the object the old run built and
            // everything it held.
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(EnvCollector.class, "bound", false);
        EnvCollector.assistStatus = null;
        EnvCollector.bindLatch = null;
        ReflectionHelpers.setStaticField(DeviceIdProvider.class, "cachedId", "");
        ReflectionHelpers.setStaticField(DeviceIdProvider.class, "idSource", 0);
        ReflectionHelpers.setStaticField(DeviceInfoCollector.class, "qemuFlagCache", "");
        ReflectionHelpers.setStaticField(DeviceInfoCollector.class, "suPathCache", "KWE_N");
        ReflectionHelpers.setStaticField(DeviceInfoCollector.class, "fuelsCache", "");
        ReflectionHelpers.setStaticField(DeviceInfoCollector.class, "nameCache", "");
        CodecUtil.failureCount = 0;
        CodecUtil.correctPending = false;
        // Unlike initialized, this flag is reset in place, so references already taken through
        // didRequested() see false too.
        didRequested().set(false);
        KDfp.APP_START_TIME = 0L;
        DataUtil.setGlobalId(null);
    }

    /** KDfp's once-a-process mark of the did request. */
    static AtomicBoolean didRequested() {
        return ReflectionHelpers.getStaticField(KDfp.class, "didRequested");
    }

    /** DfpManager's once-a-process mark of the egid request. */
    static AtomicBoolean egidRequested() {
        // This is an instance field, so it is read from whichever DfpManager is current. After
        // restart, that is the renewed one.
        return ReflectionHelpers.getField(DfpManager.getInstance(), "callbackInvoked");
    }

    /** DfpManager's once-a-process mark of init. */
    static AtomicBoolean initialized() {
        return ReflectionHelpers.getStaticField(DfpManager.class, "initialized");
    }

    /** The module's executor pool (made on first use). */
    static ThreadPoolExecutor pool() {
        // Going through getInstance means calling pool() right after restart may itself bring the
        // executor back.
        return ReflectionHelpers.getField(TaskExecutor.getInstance(), "executor");
    }

    /** A process-wide instance (held in a final field) made as new again. */
    private static void renew(Object instance) {
        // The freshly constructed object serves only as a template of initial field values and is
        // then discarded.
        Object fresh = ReflectionHelpers.callConstructor(instance.getClass());
        // getDeclaredFields covers only the class's own fields, not inherited ones. Static fields
        // are skipped so class-wide state is left alone.
        for (Field field : instance.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // setAccessible also lets Field.set write private and final instance fields.
            field.setAccessible(true);
            try {
                field.set(instance, field.get(fresh));
            } catch (IllegalAccessException e) {
                // This is rethrown unchecked so restart needs to declare only
                // InterruptedException.
                throw new IllegalStateException(e);
            }
        }
    }
}
