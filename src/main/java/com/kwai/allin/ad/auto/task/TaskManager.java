/*
 * Starts the ad layer's start-up tasks once per process, one after the other on a background
 * thread.
 */
package com.kwai.allin.ad.auto.task;

import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ThreadUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the start-up tasks of the ad layer once, off the main thread and in order: the local
 * config (assets ks_ad_config.json) first, then the cold-start splash that reads what it saved.
 */
public class TaskManager {

    private static final TaskManager instance = new TaskManager();

    private final AtomicBoolean started = new AtomicBoolean(false);

    public static TaskManager getInstance() {
        return instance;
    }

    public void init() {
        // compareAndSet lets only the first caller schedule the tasks, even under a race; later
        // calls return at once.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // runTask catches and logs any failure, so SplashTask still runs after ConfigTask
                // throws.
                runTask(new ConfigTask());
                runTask(new SplashTask());
            }
        });
    }

    private void runTask(Runnable task) {
        try {
            task.run();
        } catch (Throwable e) {
            // Only the task's class name and the error are logged; the Throwable is not passed on.
            Log.e("TaskManager", task.getClass().getSimpleName() + " failed: " + e);
        }
    }
}
