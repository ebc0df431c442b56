/*
 * Wraps a view's click so that a burst of taps reaches the listener only once per time window. The
 * static with() installs the view's click handler, timeOut() sets the window and click() sets the
 * listener; click() returns nothing, so it must come last in a chain. Each tap feeds a lazily
 * created RxJava subject. Its throttleFirst passes the first event of a window and drops the rest,
 * and the result is delivered on the main thread.
 */
package com.kwai.common.view;

import android.view.View;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

/***
 * 防手抖处理，防止短时间内多次点击带来的问题
 */
public class ThrottleClickView {

    private PublishSubject<Integer> mPublishSubject;
    private final View mTargetView;
    private ClickListener mOuterClickListener;
    /**
     * Window length in milliseconds. It is read only when the first tap builds the pipeline, so a
     * timeOut() call made after that tap has no effect.
     */
    private long timeOutOffset = 1500L;

    private ThrottleClickView(View targetView) {
        this.mTargetView = targetView;
    }

    private void attachClickListener() {
        if (this.mTargetView != null)
            mTargetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick(v);
                }
            });
    }

    private void performClick(final View v) {
        if (mPublishSubject == null) {
            mPublishSubject = PublishSubject.create();
            // With the default 1500 ms, taps at 0, 700 and 1600 ms deliver only the ones at 0 and
            // 1600, because the 700 ms tap falls inside the window opened at 0.
            mPublishSubject.throttleFirst(timeOutOffset, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull Integer integer) {
                            if (mOuterClickListener != null) {
                                mOuterClickListener.onClick(v);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
        mPublishSubject.onNext(1);
    }

    public static ThrottleClickView with(View target) {

        ThrottleClickView throttleView = new ThrottleClickView(target);
        throttleView.attachClickListener();
        return throttleView;
    }

    public void click(ClickListener clickListener) {
        this.mOuterClickListener = clickListener;
    }

    public interface ClickListener {
        void onClick(View view);
    }

    public ThrottleClickView timeOut(long timeOut) {
        this.timeOutOffset = timeOut;
        return this;
    }
}
