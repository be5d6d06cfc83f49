package cz.syrifen.mod.net;

import net.minecraft.resources.Identifier;

/**
 * The relay channel's version and its limits — the values both ends have to agree on, kept apart
 * from the {@code CustomPacketPayload} types they travel in.
 */
public final class RelayProtocol {

	/** The wire-protocol version both ends write into {@link HelloPayload}. */
	public static final int VERSION = 1;

	/** Capability bit in {@link HelloPayload}: the sender plays and receives emotes. */
	public static final int CAP_EMOTES = 1 << 0;

	/** All capability bits this build knows; others are masked off. */
	public static final int KNOWN_CAPABILITIES = CAP_EMOTES;

	/** How many announcements one {@link SnapshotPayload} carries; a snapshot of a crowd travels as
	 *  several. One number, because the sender packs by it and the reader refuses more. */
	public static final int MAX_SNAPSHOT_ENTRIES = 32;

	/** {@link EmotePlayPayload} kinds: play an emote, show a bubble, stop the emote. */
	public static final int KIND_EMOTE = 0;
	/**
	 * These numbers travel on the wire. Renumbering them breaks peers built with the old values.
	 */
	public static final int KIND_BUBBLE = 1;
	public static final int KIND_STOP = 2;

	/** How far, in blocks, an emote carries when relayed. */
	public static final double EMOTE_RANGE = 256.0;

	private RelayProtocol() {}

	/**
	 * Every relay channel sits under one namespace; channel("snapshot") gives
	 * syrifen:relay/snapshot.
	 */
	static Identifier channel(String path) {
		return Identifier.fromNamespaceAndPath("syrifen", "relay/" + path);
	}
}
