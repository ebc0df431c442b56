/*
 * Abstract base that passes every Queue head operation (element, offer, peek, poll, remove) to the
 * queue returned by delegate(). Subclasses supply that queue and may override single calls, as
 * EvictingQueue does for offer.
 */
package com.kuaishou.android.vader.collections;

import java.util.Queue;

/**
 * A forwarding queue which can be extends for special use case.
 */
public abstract class ForwardingQueue<E> extends ForwardingCollection<E> implements Queue<E> {

    protected ForwardingQueue() {
    }

    @Override
    protected abstract Queue<E> delegate();

    @Override
    public E element() {
        return delegate().element();
    }

    @Override
    public boolean offer(E e) {
        return delegate().offer(e);
    }

    @Override
    public E peek() {
        return delegate().peek();
    }

    @Override
    public E poll() {
        return delegate().poll();
    }

    @Override
    public E remove() {
        return delegate().remove();
    }
}
