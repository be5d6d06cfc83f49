package cz.syrifen.mod.net.hub;

import cz.syrifen.mod.core.Loadout;

import java.util.Objects;
import java.util.Optional;

/**
 * What our hub entry should be: the loadout when it has items, otherwise none (a delete). A state
 * is offered until it is confirmed, at most once every 5 s, so quick changes go out as the
 * latest one. After {@link #onJoin()} the hub's entry counts as unknown and is offered again.
 * Thread-safe: polled on the tick thread, confirmed on the worker.
 */
public final class HubPublishPlanner {
	static final long MIN_GAP_MS = 5_000L;

	/** One state to send: the loadout to put, or null to delete the entry. */
	public record Publication(Loadout body) {
	}

	private boolean known;
	private Loadout confirmed;
	private long nextAt;

	/** The hub's entry is unknown again (a new connection or a new hub). */
	public synchronized void onJoin() {
		known = false;
	}

	/** The publication to send now for {@code desired} (null: nothing to show), if any. */
	public synchronized Optional<Publication> poll(Loadout desired, long nowMs) {
		Loadout body = desired == null || desired.items().isEmpty() ? null : desired;
		if (known && Objects.equals(body, confirmed) || nowMs < nextAt) return Optional.empty();
		nextAt = nowMs + MIN_GAP_MS;
		return Optional.of(new Publication(body));
	}

	/** The hub took {@code p}. */
	public synchronized void confirm(Publication p) {
		known = true;
		confirmed = p.body();
	}
}
