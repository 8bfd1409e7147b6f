/*
 * Checks that a GDTimer, paused right after starting and later resumed, ticks again on the main
 * looper.
 */
package com.autonavi.xmgd.networkapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The repeating timer that the traffic, GPS and start screens run on. */
@RunWith(RobolectricTestRunner.class)
public class GDTimerTest {

    /**
     * Counts the listener's calls; a fresh instance per test starts it at 0.
     */
    private int ticks;

    @Test
    public void aTimerResumedAfterALongPauseTicksAgain() {
        GDTimer timer = new GDTimer(100, new ITimerListener() {
            public void onTimer() {
                ticks++;
            }
        });
        timer.start(100);
        timer.pause();
        // While paused, 250 ms of looper time gives no tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(0, ticks);
        timer.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // After resuming, 250 ms at a 100 ms interval gives ticks at 100 and 200 ms, two in all.
        assertEquals(2, ticks);
    }
}
