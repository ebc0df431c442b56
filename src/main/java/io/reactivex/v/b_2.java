package io.reactivex.v;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * Abstract base class for Subjects: an Observable that is also an Observer.
 * @param <T> the value type received and emitted
 */
public abstract class b_2<T> extends Observable<T> implements Observer<T> {
}
