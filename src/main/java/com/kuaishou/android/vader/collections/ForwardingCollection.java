/*
 * Base for wrappers: a subclass supplies delegate() and overrides only the calls whose behaviour
 * it changes. Every other method is answered by whatever collection delegate() returns at that
 * moment.
 */
package com.kuaishou.android.vader.collections;

import java.util.Collection;
import java.util.Iterator;

/**
 * A collection that passes every call on to {@link #delegate()}.
 */
public abstract class ForwardingCollection<E> implements Collection<E> {

    protected ForwardingCollection() {
    }

    /**
     * Called again on every forwarded call, so a subclass must return the same collection each
     * time for the calls to agree.
     */
    protected abstract Collection<E> delegate();

    @Override
    public int size() {
        return delegate().size();
    }

    @Override
    public boolean isEmpty() {
        return delegate().isEmpty();
    }

    @Override
    public boolean contains(Object object) {
        return delegate().contains(object);
    }

    @Override
    public Iterator<E> iterator() {
        // Removals through this iterator go straight to the delegate, bypassing any override of
        // remove.
        return delegate().iterator();
    }

    @Override
    public Object[] toArray() {
        return delegate().toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return delegate().toArray(array);
    }

    @Override
    public boolean add(E element) {
        return delegate().add(element);
    }

    @Override
    public boolean remove(Object object) {
        return delegate().remove(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return delegate().containsAll(collection);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // Forwarded whole, so an overridden add is not called for each element.
        return delegate().addAll(collection);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return delegate().removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return delegate().retainAll(collection);
    }

    @Override
    public void clear() {
        delegate().clear();
    }

    @Override
    public String toString() {
        // equals and hashCode are not forwarded, so two wrappers compare by identity.
        return delegate().toString();
    }
}
