/*
 * Runs posted work in order on one dedicated thread. The constructor starts the thread, and run()
 * prepares a Looper, creates the Handler on it and only then releases the latch. Every post or
 * cancel first waits on that latch until the handler exists, so a caller on another thread may
 * block briefly right after construction. The three pairs of public names lead to the same two
 * Handler calls.
 */
package com.belvinix;

import android.os.Handler;
import android.os.Looper;

import com.belvinix.logging.FileLog;

import java.util.concurrent.CountDownLatch;

/**
 * A thread with its own Looper and Handler. It starts in the constructor; runnables posted before
 * its looper is ready wait on the latch, so none are lost. post/postRunnable, postDelayed/
 * postRunnableDelayed and cancel/cancelRunnable are the same operations under two names.
 */
public class DispatchQueue extends Thread {

    private volatile Handler handler = null;
    private final CountDownLatch syncLatch = new CountDownLatch(1);

    public DispatchQueue(final String threadName) {
        setName(threadName);
        start();
    }

    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public void postRunnable(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public void postRunnableDelayed(Runnable runnable, long delay) {
        postDelayed(runnable, delay);
    }

    public void postDelayed(Runnable runnable, long delay) {
        awaitHandler();
        // A zero or negative delay posts for the next turn of the loop, behind work already
        // queued.
        if (delay <= 0) {
            handler.post(runnable);
        } else {
            handler.postDelayed(runnable, delay);
        }
    }

    public void cancelRunnable(Runnable runnable) {
        cancel(runnable);
    }

    public void cancel(Runnable runnable) {
        awaitHandler();
        handler.removeCallbacks(runnable);
    }

    private void awaitHandler() {
        try {
            syncLatch.await();
        } catch (InterruptedException e) {
            FileLog.logException(e);
        }
    }

    @Override
    public void run() {
        // prepare must come before new Handler(), which binds to the calling thread's Looper;
        // countDown must come before loop(), because loop() does not return while the queue runs.
        Looper.prepare();
        handler = new Handler();
        syncLatch.countDown();
        Looper.loop();
    }
}
