/*
 * Joins Runnable with Comparable so that one object can both wait in a PriorityBlockingQueue and
 * run on a pool.
 */
package com.kuaishou.dfp.core.executor;

public interface PrioritizedTask<T> extends Comparable<T>, Runnable {
    @Override
    int compareTo(T other);

    @Override
    void run();
}
