package cz.syrifen.mod.net.hub;

import java.util.function.LongSupplier;

/**
 * The wait after failed hub requests: 5 s after the first failure in a row, doubling with each
 * further one up to 10 min, and never shorter than the hub's {@code Retry-After}. Thread-safe.
 */
public final class HubBackoff {
	private static final long FIRST_WAIT_MS = 5_000L;
	private static final long MAX_WAIT_MS = 600_000L;

	private final LongSupplier clockMs;
	private int failures;
	private long readyAt;

	public HubBackoff(LongSupplier clockMs) {
		this.clockMs = clockMs;
	}

	/** False while the wait after a failure runs. */
	public synchronized boolean ready() {
		return clockMs.getAsLong() >= readyAt;
	}

	/** The hub answered: the failure streak ends and no wait is left. */
	public synchronized void success() {
		failures = 0;
		readyAt = 0;
	}

	/** Counts a failure and starts its wait. Returns the wait in ms. */
	public synchronized long failure(long retryAfterMs) {
		failures++;
		long wait = Math.max(retryAfterMs, Math.min(MAX_WAIT_MS, FIRST_WAIT_MS << Math.min(failures - 1, 20)));
		readyAt = clockMs.getAsLong() + wait;
		return wait;
	}

	/** Failures in a row, the last one included. */
	public synchronized int failures() {
		return failures;
	}
}
