package cz.syrifen.mod.net;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.LoadoutCodec;
import cz.syrifen.mod.core.LoadoutValidator;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.api.LoadoutProvider;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Loadouts reported by other players, kept in memory for this session.
 *
 * <p>Everything in here is foreign and is treated as such: decoded through {@link LoadoutCodec}
 * and stripped through {@link LoadoutValidator} before it is stored.
 */
public final class RemoteLoadouts implements LoadoutProvider {

	/** How many loadouts may be held at once; the oldest update is evicted beyond it. */
	public static final int MAX_ENTRIES = 1024;

	private final Supplier<WardrobeData> data;

	/** Guards {@link #table}; every write is followed by a publish. */
	private final Object writeLock = new Object();
	private final LinkedHashMap<UUID, Loadout> table = new LinkedHashMap<>();

	/** What readers see: an immutable copy published after every write, read without a lock. */
	private volatile Map<UUID, Loadout> view = Map.of();

	public RemoteLoadouts(Supplier<WardrobeData> data) {
		this.data = data;
	}

	@Override
	public Loadout loadoutOf(UUID player) {
		// Lock-free read of the published copy. A null player throws, because immutable maps
		// refuse null lookups.
		Loadout loadout = view.get(player);
		return loadout == null ? Loadout.EMPTY : loadout;
	}

	/**
	 * Stores what {@code player} reported, or forgets them. Returns whether anything changed.
	 *
	 * <p>An empty {@code bytes} is the departure signal and routes to {@link #forget}.
	 */
	public boolean accept(UUID player, byte[] bytes) {
		// Null input and anything over 512 bytes is refused without touching the table.
		if (player == null || bytes == null || bytes.length > LoadoutCodec.MAX_BYTES) {
			return false;
		}
		if (bytes.length == 0) {
			return forget(player);
		}
		LoadoutCodec.Decoded decoded = LoadoutCodec.decode(bytes);
		if (!decoded.ok()) {
			SyrifenMod.LOGGER.debug("Relay: ignored a loadout of {}: {}", player, decoded.error());
			return false;
		}
		WardrobeData snapshot = data.get();
		Loadout clean = LoadoutValidator
			.sanitize(decoded.loadout(), snapshot.cosmetics(), snapshot.emotes())
			.loadout();

		// Nothing valid left to wear.
		if (clean.items().isEmpty()) {
			return forget(player);
		}
		synchronized (writeLock) {
			// Remove before put so the entry moves to the end: eviction order is last-update order.
			Loadout before = table.remove(player);
			table.put(player, clean);
			// After one put, at most one entry is over the limit. The iterator's first key is the
			// least recently updated player.
			while (table.size() > MAX_ENTRIES) {
				Iterator<UUID> oldest = table.keySet().iterator();
				oldest.next();
				oldest.remove();
			}
			publish();
			// Evicting someone else does not count as a change; only this player's old and new
			// entries are compared.
			return !clean.equals(before);
		}
	}

	public boolean forget(UUID player) {
		synchronized (writeLock) {
			if (table.remove(player) == null) {
				return false;
			}
			publish();
			return true;
		}
	}

	/** Forgets everyone but {@code present}. */
	public void retainOnly(Set<UUID> present) {
		synchronized (writeLock) {
			// Republishes only when something was dropped.
			if (table.keySet().retainAll(present)) {
				publish();
			}
		}
	}

	/** Forgets everyone. */
	public void clear() {
		synchronized (writeLock) {
			table.clear();
			publish();
		}
	}

	public int size() {
		return view.size();
	}

	/** Called under {@link #writeLock}. */
	private void publish() {
		// The copy keeps no insertion order. Readers only look up by player.
		view = Map.copyOf(table);
	}
}
