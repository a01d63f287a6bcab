/*
 * Replaces SystemClock.sleep on Robolectric's paused clock. The main thread keeps the shadow's own
 * sleep, while any other thread polls once per real millisecond until the shadow clock reaches its
 * wake time.
 */
package com.tool.audio.mix;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Test helper: a background thread's SystemClock.sleep waits for the test's clock, as it waits on
 * a device, instead of moving the clock on at once. Without it the app's background loops
 * (WaveformLoadTask, the playback tasks) race ahead of the main thread's layout and playback.
 */
@Implements(SystemClock.class)
public class DeviceSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        // The shadow's sleep moves the clock itself, so the main thread does not wait. Polling
        // here instead would block the thread that advances the clock.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        long from = ShadowPausedSystemClock.uptimeMillis();
        long until = from + millis;
        // A clock that went back was reset for the next test: this thread's test is over.
        while (ShadowPausedSystemClock.uptimeMillis() < until && ShadowPausedSystemClock.uptimeMillis() >= from) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // An interrupt ends the wait before the wake time.
                return;
            }
        }
    }
}
