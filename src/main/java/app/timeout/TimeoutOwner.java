package app.timeout;

/**
 * Told by a TimeoutThread when its time runs out before the latch is counted down.
 */
interface TimeoutOwner {
    void onTimeoutExpired();
}
