package cz.syrifen.mod.net;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.LoadoutCodec;
import cz.syrifen.mod.core.LoadoutValidator;
import cz.syrifen.mod.core.RateLimiter;
import cz.syrifen.mod.core.WardrobeData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/**
 * Keeps the current loadout of every player who announced one and relays loadouts and emotes to
 * the other announced players.
 *
 * <p>Every incoming loadout is decoded, sanitised against the catalogue and re-encoded before it is
 * stored or forwarded; messages that fail a check or come too fast are dropped and counted.
 */
public final class RelayServer {

	/** Shortest gap between two accepted hellos of one player. */
	static final long MIN_HELLO_INTERVAL_MS = 2000L;

	/** Shortest gap between two accepted emote stops of one player. */
	static final long MIN_STOP_INTERVAL_MS = 100L;

	/** The stored form of "wears nothing". */
	private static final byte[] NOTHING = new byte[0];

	private final RelayTransport transport;
	private final LongSupplier clockMs;
	private final Supplier<WardrobeData> data;

	/** Who announced, and what they wear, insertion-ordered. */
	private final Map<UUID, Peer> peers = new LinkedHashMap<>();

	/** Per-player budgets, one per kind of message so that one kind cannot starve another. */
	private final RateLimiter<UUID> updates = new RateLimiter<>(1000L);

	private final RateLimiter<UUID> emotes = new RateLimiter<>(400L);

	private final RateLimiter<UUID> stops = new RateLimiter<>(MIN_STOP_INTERVAL_MS);

	private final RateLimiter<UUID> hellos = new RateLimiter<>(MIN_HELLO_INTERVAL_MS);

	/**
	 * Not reset by clear().
	 */
	private long accepted;
	private long dropped;

	/** What the relay knows of one announced player: its protocol, capabilities and last loadout. */
	private static final class Peer {

		int protocol;

		/** From the same hello, masked to the known bits. */
		int capabilities;

		byte[] loadout = NOTHING;
	}

	public RelayServer(RelayTransport transport, LongSupplier clockMs, Supplier<WardrobeData> data) {
		this.transport = transport;
		this.clockMs = clockMs;
		this.data = data;
	}

	public synchronized void onHello(UUID player, HelloPayload hello) {
		// Older protocols are refused outright. A newer one is accepted and downgraded below.
		if (hello == null || hello.protocol() < RelayProtocol.VERSION) {
			drop(player, "hello with protocol "
				+ (hello == null ? "null" : hello.protocol()));
			return;
		}
		// Checked before the snapshot is built and sent.
		if (!hellos.tryAcquire(player, clockMs.getAsLong())) {
			drop(player, "hello too soon");
			return;
		}
		// A repeated hello keeps the stored loadout, refreshes only protocol and capabilities, and
		// resends the snapshot.
		Peer peer = peers.computeIfAbsent(player, id -> new Peer());

		// A newer peer is spoken to in this build's version.
		peer.protocol = Math.min(hello.protocol(), RelayProtocol.VERSION);
		peer.capabilities = hello.capabilities() & RelayProtocol.KNOWN_CAPABILITIES;
		accepted++;
		// The newcomer is already in peers here; sendSnapshot skips it.
		sendSnapshot(player);
	}

	public synchronized void onLoadoutUpdate(UUID player, LoadoutUpdatePayload update) {
		Peer peer = peers.get(player);
		// No hello, no relay.
		if (peer == null) {
			drop(player, "loadout before hello");
			return;
		}
		// Checked before the decode and the broadcast.
		if (!updates.tryAcquire(player, clockMs.getAsLong())) {
			drop(player, "loadout update too soon");
			return;
		}
		// Empty or fully stripped bytes come back as NOTHING, so taking everything off is relayed
		// like any other change.
		byte[] cleaned = clean(update.loadout());
		if (cleaned == null) {
			drop(player, "loadout does not decode");
			return;
		}
		// Counted as accepted even when the loadout is unchanged and nothing is relayed.
		accepted++;
		if (Arrays.equals(cleaned, peer.loadout)) {
			return; // a resend changes nothing anyone relays
		}
		peer.loadout = cleaned;
		broadcastLoadout(player, cleaned);
	}

	public synchronized void onEmote(UUID player, EmotePlayPayload play) {
		Peer peer = peers.get(player);
		if (peer == null || (peer.capabilities & RelayProtocol.CAP_EMOTES) == 0) {
			drop(player, "emote without hello or without the emote capability");
			return;
		}
		int kind = play.kind();
		String id = play.id();
		if (kind == RelayProtocol.KIND_STOP) {
			// A stop names no emote.
			if (!stops.tryAcquire(player, clockMs.getAsLong())) {
				drop(player, "stop too soon");
				return;
			}
			// Whatever id the client sent with a stop is discarded before relaying.
			id = "";
		} else {
			// Malformed emotes are refused before the budget is touched, so they do not use it up.
			if (kind != RelayProtocol.KIND_EMOTE && kind != RelayProtocol.KIND_BUBBLE) {
				drop(player, "unknown emote kind " + kind);
				return;
			}
			// RemoteEmotes applies the same 64-character and parse checks.
			if (id.isEmpty() || id.length() > 64 || Identifier.tryParse(id) == null) {
				drop(player, "emote id is not an id");
				return;
			}
			// Checked before the player list is walked and the packet encoded.
			if (!emotes.tryAcquire(player, clockMs.getAsLong())) {
				drop(player, "emote too soon");
				return;
			}
		}
		accepted++;
		// Built once and shared by every send in the loop.
		EmoteBroadcastPayload out = new EmoteBroadcastPayload(player, kind, id);
		for (Map.Entry<UUID, Peer> entry : peers.entrySet()) {
			UUID other = entry.getKey();
			// Only to peers that announced the emote capability and are within range.
			if (!other.equals(player) && (entry.getValue().capabilities & RelayProtocol.CAP_EMOTES) != 0
				&& transport.near(player, other)) {
				transport.send(other, out);
			}
		}
	}

	public synchronized void onDisconnect(UUID player) {
		// Removed first, so the broadcast below does not address the leaver.
		Peer gone = peers.remove(player);
		// Budgets are forgotten so that a rejoin does not wait out an old interval.
		updates.forget(player);
		emotes.forget(player);
		stops.forget(player);
		hellos.forget(player);
		// Others are told only if something was worn. An empty loadout needs no retraction.
		if (gone != null && gone.loadout.length > 0) {
			broadcastLoadout(player, NOTHING);
		}
	}

	/** Forgets everything. */
	public synchronized void clear() {
		peers.clear();
		updates.clear();
		emotes.clear();
		stops.clear();
		hellos.clear();
	}

	public synchronized int announcedPlayers() {
		return peers.size();
	}

	/** What is stored for a wearer; {@link #NOTHING} for one who wears nothing or announced nothing. */
	public synchronized byte[] storedLoadout(UUID player) {
		Peer peer = peers.get(player);
		// A copy, so callers cannot alter the stored bytes. The shared empty array has nothing to
		// alter.
		return peer == null ? NOTHING : peer.loadout.clone();
	}

	public synchronized long acceptedMessages() {
		return accepted;
	}

	public synchronized long droppedMessages() {
		return dropped;
	}

	/**
	 * {@code raw} sanitised and re-encoded, {@code NOTHING} when nothing is left to wear, or
	 * {@code null} when the bytes cannot be read or re-encoded.
	 */
	private byte[] clean(byte[] raw) {
		// Empty bytes are the "wears nothing" signal and skip decoding.
		if (raw.length == 0) {
			return NOTHING;
		}
		// Over 512 bytes is refused before decoding; RemoteLoadouts uses the same limit.
		if (raw.length > LoadoutCodec.MAX_BYTES) {
			return null;
		}
		LoadoutCodec.Decoded decoded = LoadoutCodec.decode(raw);
		if (!decoded.ok()) {
			return null;
		}
		// Read once per message, so both sanitize arguments come from the same catalogue.
		WardrobeData snapshot = data.get();
		Loadout cleaned = LoadoutValidator
			.sanitize(decoded.loadout(), snapshot.cosmetics(), snapshot.emotes())
			.loadout();

		if (cleaned.items().isEmpty()) {
			return NOTHING;
		}
		// An encode failure yields null, so the update is dropped rather than stored.
		return LoadoutCodec.tryEncode(cleaned).orElse(null);
	}

	/** Tells every other announced player what {@code player} wears; empty bytes mean nothing. */
	private void broadcastLoadout(UUID player, byte[] loadout) {
		LoadoutBroadcastPayload out = new LoadoutBroadcastPayload(player, loadout);
		for (UUID other : peers.keySet()) {
			if (!other.equals(player)) {
				transport.send(other, out);
			}
		}
	}

	/** Tells a newcomer what the players already there wear, in chunks of at most
	 *  {@link RelayProtocol#MAX_SNAPSHOT_ENTRIES}. */
	private void sendSnapshot(UUID to) {
		List<SnapshotPayload.Entry> chunk = new ArrayList<>();
		for (Map.Entry<UUID, Peer> entry : peers.entrySet()) {
			// Players wearing nothing are not sent: the newcomer holds nothing for them anyway.
			if (!entry.getKey().equals(to) && entry.getValue().loadout.length > 0) {
				chunk.add(new SnapshotPayload.Entry(entry.getKey(), entry.getValue().loadout));
				// Flushed at exactly 32: 70 wearers go out as 32, 32 and 6.
				if (chunk.size() == RelayProtocol.MAX_SNAPSHOT_ENTRIES) {
					transport.send(to, new SnapshotPayload(chunk));
					chunk = new ArrayList<>();
				}
			}
		}
		// No payload at all when nobody else wears anything.
		if (!chunk.isEmpty()) {
			transport.send(to, new SnapshotPayload(chunk));
		}
	}

	/** Counts and logs a refused message. */
	private void drop(UUID player, String why) {
		dropped++;
		SyrifenMod.LOGGER.debug("Relay: dropped a message of {}: {}", player, why);
	}
}
