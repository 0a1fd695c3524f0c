/*
 * Drains five of the app's dispatch queues after every test. The after hook posts a flag-setting
 * marker onto each queue. It then alternately lets the Robolectric main looper run queued work and
 * sleeps, and returns once every flag is set or the rounds run out.
 */
package com.belvinix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.time.Duration;

/**
 * Lets the app's background work of a test end within the test: work that blocks a queue thread
 * until the main looper runs a step would stay blocked for good once the test host resets the
 * looper, and every later test that posts to that queue would wait on it. Each queue gets a marker,
 * and the main looper runs until all markers have run.
 */
public class QueuesDrained extends ExternalResource {

    @Override
    protected void after() {
        DispatchQueue[] queues = {Utilities.queue, Utilities.workerQueue, Utilities.globalQueue,
                Utilities.stageQueue, Storage.getInstance().getStorageQueue()};
        boolean[] done = new boolean[queues.length];
        for (int i = 0; i < queues.length; i++) {
            // The lambda needs an effectively final copy of the loop index.
            int index = i;
            queues[i].postRunnable(() -> done[index] = true);
        }
        // There are at most 100 rounds of 50 ms looper time plus a 20 ms real sleep, so about two
        // seconds at worst; after that the rule returns even if a marker never ran, without
        // failing the test.
        for (int round = 0; round < 100; round++) {
            boolean all = true;
            for (boolean d : done) {
                all &= d;
            }
            if (all) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
