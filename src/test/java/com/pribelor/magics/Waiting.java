/*
 * Polling helpers for tests whose results arrive from background threads. until checks a
 * condition, advancing the paused main looper and sleeping between checks, and fails the test
 * after 15 seconds. nextStarted uses until to wait for an activity's next started intent.
 */
package com.pribelor.magics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

/** Runs the main looper while the program's background threads work, until a condition holds. */
public final class Waiting {
    public interface Condition {
        boolean holds();
    }

    private Waiting() {
    }

    public static void until(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round advances the looper clock by 100 ms so posted and delayed main-thread
            // work runs, then sleeps 20 ms of real time for other threads.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling; the 15-second deadline still ends
                // the loop.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The next screen that the activity starts, waiting for it. */
    public static Intent nextStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        until("a screen started by " + activity.getClass().getSimpleName(), new Condition() {
            @Override
            public boolean holds() {
                // getNextStartedActivity consumes the intent, so the one found is kept in started
                // for the return.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }
}
