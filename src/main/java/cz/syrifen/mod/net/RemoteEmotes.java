package cz.syrifen.mod.net;

import cz.syrifen.mod.core.RateLimiter;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.api.EmoteProvider;
import cz.syrifen.mod.core.emote.BubbleDefinition;
import cz.syrifen.mod.core.emote.EmoteDefinition;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/**
 * Emotes and bubbles other players are playing, as reported over the relay. Entries expire when
 * they are read.
 */
public final class RemoteEmotes implements EmoteProvider {

	/** Per-kind capacity; when emotes and bubbles together reach twice this, everything is cleared. */
	public static final int MAX_ENTRIES = 1024;

	/** How long an emote missing from the catalogue is kept playing. */
	static final long UNKNOWN_LIFETIME_NANOS = 10_000_000_000L;

	private final Supplier<WardrobeData> data;
	private final LongSupplier nanos;

	private final ConcurrentHashMap<UUID, EmoteProvider.Active> emotes = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<UUID, EmoteProvider.Active> bubbles = new ConcurrentHashMap<>();

	/** At most one rate-limited report per player every 400 ms. */
	private final RateLimiter<UUID> limiter = new RateLimiter<>(400L);

	public RemoteEmotes(Supplier<WardrobeData> data, LongSupplier nanos) {
		this.data = data;
		this.nanos = nanos;
	}

	public RemoteEmotes(Supplier<WardrobeData> data) {
		this(data, System::nanoTime);
	}

	@Override
	public EmoteProvider.Active emoteOf(UUID player) {
		return current(emotes, player, true);
	}

	@Override
	public EmoteProvider.Active bubbleOf(UUID player) {
		return current(bubbles, player, false);
	}

	private EmoteProvider.Active current(ConcurrentHashMap<UUID, EmoteProvider.Active> book, UUID player, boolean animation) {
		EmoteProvider.Active active = book.get(player);
		if (active == null) {
			return null;
		}
		long now = nanos.getAsLong();
		if (animation) {
			// Finished entries are removed only if still the same entry, so a newer report survives.
			EmoteDefinition definition = data.get().emotes().get(active.id());
			if (definition == null
					? now - active.startedAtNanos() > UNKNOWN_LIFETIME_NANOS
					: definition.finished((now - active.startedAtNanos()) / 50_000_000F - 20.0F)) {
				book.remove(player, active);
				return null;
			}
			return active;
		}
		// Lifetime in ticks plus one second; a bubble missing from the catalogue expires at once.
		BubbleDefinition definition = data.get().bubbles().get(active.id());
		// A lifetime of 60 ticks lasts 3 s + 1 s = 4 s.
		long lifetime = definition == null ? 0L : definition.lifetime() * 50_000_000L + 1_000_000_000L;
		if (now - active.startedAtNanos() > lifetime) {
			book.remove(player, active);
			return null;
		}
		return active;
	}

	/** Applies one emote report; {@code rateLimited} subjects it to the per-player limit. Returns
	 *  whether anything was stored or stopped. */
	public boolean apply(UUID player, int kind, String id, boolean rateLimited) {
		if (player == null) {
			return false;
		}
		if (kind == RelayProtocol.KIND_STOP) {
			// A stop ends the emote only and leaves any bubble. It bypasses the id check and the
			// rate limit.
			return emotes.remove(player) != null;
		}
		if (kind != RelayProtocol.KIND_EMOTE && kind != RelayProtocol.KIND_BUBBLE) {
			return false;
		}
		Identifier parsed = id == null || id.length() > 64 ? null : Identifier.tryParse(id);
		if (parsed == null) {
			return false;
		}
		// Limited in milliseconds taken from the nano clock, and only after the report has proved
		// well formed.
		if (rateLimited && !limiter.tryAcquire(player, nanos.getAsLong() / 1_000_000L)) {
			return false;
		}
		// A resent report restarts its action from now.
		if (emotes.size() + bubbles.size() >= 2 * MAX_ENTRIES) {
			clear();
		}
		(kind == RelayProtocol.KIND_EMOTE ? emotes : bubbles).put(player, new EmoteProvider.Active(parsed, nanos.getAsLong()));
		return true;
	}

	public void forget(UUID player) {
		emotes.remove(player);
		bubbles.remove(player);
		limiter.forget(player);
	}

	public void clear() {
		emotes.clear();
		bubbles.clear();
		limiter.clear();
	}
}
