package cz.syrifen.mod.core;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A per-key minimum interval between accepted events.
 */
public final class RateLimiter<K> {

    /** Once this many keys are tracked, expired entries are thrown out. */
    private static final int PURGE_THRESHOLD = 4096;

    private final long minIntervalMs;
    private final ConcurrentHashMap<K, Long> lastAccepted = new ConcurrentHashMap<>();

    public RateLimiter(long minIntervalMs) {
        // Zero is allowed and accepts every event.
        if (minIntervalMs < 0) {
            throw new IllegalArgumentException("interval must not be negative");
        }
        this.minIntervalMs = minIntervalMs;
    }

    /**
     * True when the event may pass, in which case it is recorded.
     *
     * <p>If the clock went backwards since the last accepted event, the event is accepted.
     */
    public boolean tryAcquire(K key, long nowMs) {
        // Only keys whose interval has passed are purged. If all of them are still active, the map
        // grows past the threshold and every call scans it.
        if (lastAccepted.size() >= PURGE_THRESHOLD) {
            purge(nowMs);
        }
        AtomicBoolean accepted = new AtomicBoolean();
        // compute runs atomically per key, so two concurrent calls for one key cannot both be
        // accepted within the interval.
        lastAccepted.compute(key, (k, last) -> {
            // Example with a 1000 ms interval and last = 5000: now 5600 is rejected, now 6000 is
            // accepted, now 4000 is accepted and becomes the new last.
            if (last != null && nowMs - last < minIntervalMs && nowMs >= last) {
                return last;
            }
            accepted.set(true);
            return nowMs;
        });
        return accepted.get();
    }

    /** Forgets one key. */
    public void forget(K key) {
        lastAccepted.remove(key);
    }

    public void clear() {
        lastAccepted.clear();
    }

    /** How many keys this limiter is holding. */
    public int tracked() {
        return lastAccepted.size();
    }

    private void purge(long nowMs) {
        // Removed entries would be accepted anyway, so purging changes no outcome. Entries from a
        // clock that went backwards give a negative difference and are kept.
        lastAccepted.values().removeIf(last -> nowMs - last >= minIntervalMs);
    }
}
