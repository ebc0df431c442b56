/*
 * Checks that ThrottleClickView lets only the first click of a burst through, runs it on the main
 * thread, and accepts clicks again once its window has passed.
 */
package com.kwai.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The first click reaches the listener on the main thread; clicks inside the window are dropped;
 * a click after the window passes again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThrottleClickViewTest {

    @Test
    public void clicksWithinTheWindowAreDropped() throws Exception {
        View view = new View(RuntimeEnvironment.getApplication());
        final List<View> clicked = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        // timeOut(300) sets the window in milliseconds; the listener records each view and the
        // thread it ran on.
        ThrottleClickView.with(view).timeOut(300).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v);
                threads.add(Thread.currentThread());
            }
        });

        // Three clicks in a row fall inside one window; idling the main looper then delivers
        // whatever was posted.
        view.performClick();
        view.performClick();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, clicked.size());
        assertSame(view, clicked.get(0));
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));

        // throttleFirst measures the window on the computation scheduler's real clock.
        Thread.sleep(450);
        // 450 ms is past the 300 ms window with margin, so this click opens a new window and
        // reaches the listener.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, clicked.size());
    }
}
