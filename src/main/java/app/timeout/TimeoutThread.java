/*
 * Runs a one-shot background timer that calls onTimeoutExpired on a TimeoutOwner held only weakly,
 * so the timer does not keep the owner reachable. The thread starts itself in its constructor;
 * counting down latch before timeoutMillis cancels the callback, while an interrupt fires it at
 * once.
 */
package app.timeout;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class TimeoutThread extends Thread {
    private final WeakReference dialogRef;
    private final long timeoutMillis;
    final CountDownLatch latch;
    boolean fired;

    public TimeoutThread(TimeoutOwner timeoutOwner, long millis) {
        super();
        dialogRef = new WeakReference(timeoutOwner);
        this.timeoutMillis = millis;
        latch = new CountDownLatch(1);
        fired = false;
        start();
    }

    private final void onTimeout() {
        TimeoutOwner owner = (TimeoutOwner) dialogRef.get();
        // If the owner has been collected, nothing is notified and fired stays false.
        if (owner != null) {
            owner.onTimeoutExpired();
            fired = true;
        }
    }

    // Notifies the owner unless the latch is counted down before the timeout elapses.
    @Override
    public final void run() {
        try {
            if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                onTimeout();
            }
        } catch (InterruptedException e) {
            onTimeout();
        }
    }
}
