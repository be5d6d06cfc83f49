package cz.syrifen.mod.client.render;

import cz.syrifen.mod.SyrifenMod;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs a problem the first time it is seen and then stays silent. The renderer
 * hits the same broken cosmetic on every frame, so without this a single bad
 * texture would fill the log.
 */
final class LogOnce {

	/** Keys we have already reported. */
	private static final Set<String> SEEN = ConcurrentHashMap.newKeySet();

	/** Most keys remembered; once reached, new keys are no longer logged. */
	private static final int MAX_KEYS = 4096;

	private LogOnce() {
	}


	/**
	 * @param key stable identity of what failed (topic, definition id, texture, ...)
	 * @param message what went wrong and what happens instead
	 * @param error the exception, or null for a message without one
	 */
	static void warn(final String key, final String message, final Throwable error) {
		// Once MAX_KEYS keys are held even a new key returns here, so the set stops growing; add
		// returns false for a key already reported, which keeps each key to one log line.
		if (SEEN.size() >= MAX_KEYS || !SEEN.add(key)) return;
		if (error != null) SyrifenMod.LOGGER.warn("Syrifen+: {}", message, error);
		else SyrifenMod.LOGGER.warn("Syrifen+: {}", message);
	}

	/** Forgets every key. */
	static void reset() {
		// After a reset every key can log once more.
		SEEN.clear();
	}
}
