/*
 * Broadcasts each onNext, onError and onComplete to every observer registered at that moment. The
 * registered set is an immutable array in an AtomicReference, and subscribe and dispose replace it
 * with copies through compare-and-set. Each observer is wrapped in an a_3, whose AtomicBoolean
 * state marks it as disposed. A terminal event swaps in the sentinel array c, after which
 * registration fails and late observers get the stored error b or a completion instead.
 */
package io.reactivex.v;

import io.reactivex.Observer;
import io.reactivex.annotations.CheckReturnValue;
import io.reactivex.annotations.NonNull;
import io.reactivex.o.Disposable;
import io.reactivex.r.a.ObjectHelper;
import io.reactivex.t.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Subject that multicasts events to all Observers that are subscribed to it when the onXXX methods are called.
 * @param <T> the value type
 */
public final class a_2<T> extends b_2<T> {

    /** Terminated indicator. */
    static final a_3[] c = new a_3[0];
    /** Empty set. */
    static final a_3[] d = new a_3[0];

    /** The array of currently subscribed observers. */
    final AtomicReference<a_3<T>[]> a;

    /** The error, write before terminating. */
    Throwable b;

    /**
     * Creates a new subject.
     * @param <T> the value type
     */
    @CheckReturnValue
    @NonNull
    public static <T> a_2<T> F() {
        return new a_2<T>();
    }

    /**
     * Creates a new subject.
     */
    @SuppressWarnings("unchecked")
    a_2() {
        // Starts with the shared empty array d. c and d are both zero-length and are told apart
        // only by reference identity, which is what E, G and the terminal methods compare against.
        this.a = new AtomicReference<a_3<T>[]>(d);
    }

    /**
     * Appends ps by copying the current array into one a slot larger, so 2 observers become a new
     * array of 3 with ps at index 2. The loop retries if another thread swapped the array between
     * get and compareAndSet, and returns false without adding once c is set.
     */
    boolean E(a_3<T> ps) {
        for (;;) {
            a_3<T>[] a = this.a.get();
            if (a == c) {
                return false;
            }

            int n = a.length;
            @SuppressWarnings("unchecked")
            a_3<T>[] b = new a_3[n + 1];
            System.arraycopy(a, 0, b, 0, n);
            b[n] = ps;

            if (this.a.compareAndSet(a, b)) {
                return true;
            }
        }
    }

    /**
     * Removes ps by copying around it: with n = 3 and j = 1, index 0 is copied, then index 2
     * shifts into slot 1. It returns quietly if the subject is terminated, the array is empty or
     * ps is absent. A lone observer is replaced by d itself, so the empty sentinel keeps its
     * identity.
     */
    @SuppressWarnings("unchecked")
    void G(a_3<T> ps) {
        for (;;) {
            a_3<T>[] a = this.a.get();
            if (a == c || a == d) {
                return;
            }

            int n = a.length;
            int j = -1;
            for (int i = 0; i < n; i++) {
                if (a[i] == ps) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }
            a_3<T>[] b;
            if (n == 1) {
                b = d;
            } else {
                b = new a_3[n - 1];
                System.arraycopy(a, 0, b, 0, j);
                System.arraycopy(a, j + 1, b, j, n - j - 1);
            }
            if (this.a.compareAndSet(a, b)) {
                return;
            }
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Once terminated, nothing more will be forwarded, so the upstream is disposed at once.
        if (a.get() == c) {
            d.dispose();
        }
    }

    @Override
    public void onNext(T t) {
        ObjectHelper.requireNonNull(t, "onNext called with null. Null values are generally not allowed in 2.x operators and sources.");
        // Iterates the array snapshot taken here, so observers added during the loop miss this
        // item.
        for (a_3<T> md : a.get()) {
            md.c(t);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onError(Throwable t) {
        ObjectHelper.requireNonNull(t, "onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        // An error arriving after termination goes to the global RxJavaPlugins handler instead of
        // to observers.
        if (a.get() == c) {
            RxJavaPlugins.onError(t);
            return;
        }

        // b is written before the swap to c, so a subscriber that sees c in E then reads the error
        // from b.
        b = t;
        for (a_3<T> md : a.getAndSet(c)) {
            md.b(t);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete() {
        // A completion after termination is ignored.
        if (a.get() == c) {
            return;
        }

        for (a_3<T> md : a.getAndSet(c)) {
            md.a();
        }
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        a_3<T> pd = new a_3<T>(observer, this);
        // onSubscribe runs before registration, so the observer may dispose at once. That dispose
        // calls G before pd is in the array and finds nothing, which is why pd is removed again
        // after E if it is already disposed.
        observer.onSubscribe(pd);
        if (E(pd)) {
            if (pd.isDisposed()) {
                G(pd);
            }
        } else {
            // E failed because the subject terminated; b stays null after onComplete, so null
            // selects completion.
            Throwable ex = b;
            if (ex != null) {
                observer.onError(ex);
            } else {
                observer.onComplete();
            }
        }
    }

    static final class a_3<T> extends AtomicBoolean implements Disposable {

        private static final long serialVersionUID = 3562861878281475070L;

        final Observer<? super T> a;
        final a_2<T> b;

        a_3(Observer<? super T> downstream, a_2<T> parent) {
            this.a = downstream;
            this.b = parent;
        }

        public void c(T t) {
            // Values are dropped once this observer is disposed.
            if (!get()) {
                a.onNext(t);
            }
        }

        public void b(Throwable t) {
            // An error for an already disposed observer is handed to RxJavaPlugins rather than
            // delivered.
            if (get()) {
                RxJavaPlugins.onError(t);
            } else {
                a.onError(t);
            }
        }

        public void a() {
            if (!get()) {
                a.onComplete();
            }
        }

        @Override
        public void dispose() {
            // compareAndSet lets only the first dispose remove this wrapper from the parent.
            if (compareAndSet(false, true)) {
                b.G(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }
}
