/*
 * Keeps at most maxSize non-null elements in an ArrayDeque, dropping the oldest head element to
 * make room when add or offer is called on a full queue. Reads and head removals pass through to
 * the deque via the forwarding base class, while null arguments to add, contains and remove are
 * rejected with IllegalArgumentException.
 */
package com.kuaishou.android.vader.collections;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Queue;

/**
 * A non-blocking queue which automatically evicts elements from the head of
 * the queue when attempting to add new elements onto the queue and it is full.
 */
public class EvictingQueue<E> extends ForwardingQueue<E> {

    private final Queue<E> delegate;

    final int maxSize;

    private EvictingQueue(int maxSize) {
        if (maxSize < 0) {
            throw new IllegalArgumentException("maxSize (%s) must >= 0." + maxSize);
        }
        delegate = new ArrayDeque<>(maxSize);
        this.maxSize = maxSize;
    }

    public static <E> EvictingQueue<E> create(int maxSize) {
        return new EvictingQueue<>(maxSize);
    }

    @Override
    public boolean add(E e) {
        if (e == null) {
            throw new IllegalArgumentException();
        }

        // With a capacity of zero the element is discarded, but the call still reports success.
        if (maxSize == 0) {
            return true;
        }
        // Example: with maxSize 3 holding a, b, c, adding d first removes a, leaving b, c, d.
        if (size() == maxSize) {
            delegate.remove();
        }
        delegate.add(e);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
    	throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Object object) {
        if (object == null) {
            throw new IllegalArgumentException();
        }
        return delegate().contains(object);
    }

    public int remainingCapacity() {
        return maxSize - size();
    }

    @Override
    public boolean remove(Object object) {
        if (object == null) {
            throw new IllegalArgumentException();
        }
        return delegate().remove(object);
    }

    @Override
    protected Queue<E> delegate() {
        return delegate;
    }

    @Override
    public boolean offer(E e) {
        return add(e);
    }
}
