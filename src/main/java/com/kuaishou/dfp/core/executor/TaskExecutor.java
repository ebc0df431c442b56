/*
 * Process-wide executor that holds two pools. A ThreadPoolExecutor takes PrioritizedTask work
 * through a priority queue. A separate scheduled pool runs delayed tasks by due time rather than
 * by priority. Both pools are sized from the CPU count when the singleton is first created.
 * shutdown() stops both pools and clears the instance, so the next getInstance() builds fresh
 * pools.
 */
package com.kuaishou.dfp.core.executor;

import com.kuaishou.dfp.core.Logger;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static TaskExecutor instance;
    private static long KEEP_ALIVE_SECONDS = 120;
    private ThreadPoolExecutor executor;
    private ScheduledExecutorService scheduler;

    private TaskExecutor() {
        // Example: 8 cores give 4+2=6, 4 cores give 4, and 2 cores give 3. Any result above 4
        // becomes 6, so 6 cores give 5, which then becomes 6.
        int availableCores = (availableCores() / 2) + 2;
        if (availableCores > 4) {
            availableCores = 6;
        }
        // The PriorityBlockingQueue is unbounded, so tasks wait in it and the pool does not grow
        // past the core size. Queued tasks must be comparable with one another, which
        // PrioritizedRunnable provides.
        this.executor = new ThreadPoolExecutor(availableCores, availableCores * 2, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new PriorityBlockingQueue());
        this.executor.setThreadFactory(new PriorityThreadFactory());
        this.scheduler = Executors.newScheduledThreadPool(availableCores);
    }

    public static TaskExecutor getInstance() {
        synchronized (TaskExecutor.class) {
            if (instance == null) {
                instance = new TaskExecutor();
            }
        }
        return instance;
    }

    public void scheduleMillis(PrioritizedTask prioritizedTask, long millis) {
        try {
            // A failure such as rejection after shutdown is only logged, and the task never runs.
            this.scheduler.schedule(prioritizedTask, millis, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    public int getActiveCount() {
        return this.executor.getActiveCount();
    }

    public int availableCores() {
        try {
            // Counts the entries in /sys/devices/system/cpu/ that CpuFileFilter accepts. If
            // listFiles returns null, the resulting exception falls back to the JVM's processor
            // count.
            return new File("/sys/devices/system/cpu/").listFiles(new CpuFileFilter(this)).length;
        } catch (Throwable th) {
            return Runtime.getRuntime().availableProcessors();
        }
    }

    public void shutdown() {
        try {
            this.executor.shutdownNow();
            this.scheduler.shutdownNow();
            instance = null;
        } catch (Throwable th) {
            Logger.log(th);
        }
    }

    public void execute(PrioritizedTask prioritizedTask) {
        // Unlike the schedule methods, this does not catch exceptions, so a rejection after
        // shutdown reaches the caller.
        this.executor.execute(prioritizedTask);
    }

    public void scheduleSeconds(PrioritizedTask prioritizedTask, long seconds) {
        try {
            this.scheduler.schedule(prioritizedTask, seconds, TimeUnit.SECONDS);
        } catch (Throwable th) {
            Logger.log(th);
        }
    }
}
