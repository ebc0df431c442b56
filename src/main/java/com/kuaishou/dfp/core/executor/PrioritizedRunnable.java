/*
 * Base class for tasks on the priority executor. Subclasses put their work in execute(), which
 * run() calls. compareTo orders tasks by an int priority that is fixed at construction and is 5 by
 * default.
 */
package com.kuaishou.dfp.core.executor;

import android.annotation.TargetApi;

@TargetApi(9)
public abstract class PrioritizedRunnable implements PrioritizedTask {
    private int priority;

    public abstract void execute();

    public PrioritizedRunnable() {
        this(5);
    }

    // Higher priority values sort first
    public int comparePriority(PrioritizedRunnable prioritizedRunnable) {
        // Example: with this at 10 and the other at 5, the result is -5, so this task is taken
        // from the PriorityBlockingQueue first.
        return prioritizedRunnable.priority - this.priority;
    }

    @Override
    public int compareTo(Object o) {
        // Because of this cast, every task that shares a queue must be a PrioritizedRunnable.
        return comparePriority((PrioritizedRunnable) o);
    }

    @Override
    public void run() {
        execute();
    }

    public PrioritizedRunnable(int priority) {
        this.priority = priority;
    }
}
