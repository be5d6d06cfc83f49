package cz.syrifen.mod.client.render;

import cz.syrifen.mod.client.render.rules.NearestSelector;
import cz.syrifen.mod.core.HelmetRule;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.WardrobeConfig;
import cz.syrifen.mod.core.WardrobeStateStore;
import cz.syrifen.mod.core.api.WardrobeServices;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Keeps one {@link PlayerSlot} per player, ranks the remote players with
 * cosmetics by distance, tracks the hidden ones, and every 40 ticks prunes the
 * slots of players not seen for a while.
 */
final class PlayerTracker {

	/** Time unseen after which a slot is dropped. */
	private static final long FORGET_AFTER_NANOS = 10_000_000_000L;

	/** One slot per player, touched on the game thread only. */
	private static final Map<UUID, PlayerSlot> SLOTS = new HashMap<>();

	/** Ranks the remote players with cosmetics by distance to the viewer. */
	private static final NearestSelector NEAREST = new NearestSelector();

	/** The tick's hidden set, kept separate from the selector's chosen set. */
	private static final NearestSelector.IntSet HIDDEN = new NearestSelector.IntSet();

	/** Ticks since startup; paces the prune pass. */
	private static int ticks;

	// The polled settings, re-read every tick.

	/** Draw remote players' cosmetics at all. */
	static boolean showOthers = true;

	/** Replay other players' emotes. */
	static boolean showEmotes = true;

	/** Show emote bubbles of other players. */
	static boolean showBubbles = true;

	/** Show the live-badge icons over other players. */
	static boolean showLiveBadge = true;

	/** Procedural limb animation master switch. */
	static boolean animations = true;

	/** Players further away do not draw at all. */
	static int renderDistance = 64;

	/** How many remote players with cosmetics draw per frame. */
	static int maxPlayers = 24;

	/** The settings screen's hat-with-helmet rule. */
	static HelmetRule hatWithHelmet = HelmetRule.HIDE_HAT;

	/** The settings screen's hide-wings-with-elytra behavior. */
	static boolean hideWingsWithElytra = true;

	private PlayerTracker() {
	}


	// --- Read paths -----------------------------------------------------------------

	/**
	 * Returns the slot of a player, creating it when needed.
	 */
	static PlayerSlot slot(final UUID uuid) {
		// Plain HashMap: game thread only, as the field states.
		PlayerSlot slot = SLOTS.get(uuid);
		if (slot == null) {
			slot = new PlayerSlot(uuid);
			// No cap here; slots go away only through forgetStale or forgetAll.
			SLOTS.put(uuid, slot);
		}
		return slot;
	}

	/**
	 * @param uuid a player identity, or null
	 * @return the slot of a player tracked so far, or null
	 */
	static PlayerSlot peek(final UUID uuid) {
		return uuid == null ? null : SLOTS.get(uuid);
	}

	/**
	 * True only for the players ranked nearest at the last tick, which enforces
	 * the cap on drawn players.
	 *
	 * @param entityId the player's entity id
	 */
	static boolean isNearest(final int entityId) {
		// Reflects the last select call, so it can lag one tick behind players joining or moving.
		return NEAREST.chosen().contains(entityId);
	}

	/**
	 * @param entityId the entity id of the player
	 * @return whether the cosmetics of the player have to stay hidden
	 */
	static boolean isHidden(final int entityId) {
		return HIDDEN.contains(entityId);
	}


	// --- Invalidation ---------------------------------------------------------------

	/**
	 * Drops the resolved decision of a player so the next refresh re-resolves it.
	 */
	static void invalidate(final UUID uuid) {
		final PlayerSlot slot = peek(uuid);
		if (slot != null) slot.invalidate();
	}

	/**
	 * Drops the resolved decision of every player.
	 */
	static void invalidateAll() {
		for (final PlayerSlot slot : SLOTS.values()) slot.invalidate();
	}

	/**
	 * Forgets every tracked player, so the maps do not keep filling across
	 * worlds.
	 */
	static void forgetAll() {
		SLOTS.clear();
		NEAREST.clear();
		// Recomputes the chosen set from no candidates, so no stale entity id stays chosen.
		NEAREST.select(0);
		HIDDEN.clear();
	}

	/**
	 * Asks the provider for the loadout of a player, treating a throwing provider
	 * as an empty loadout, since nothing may stop the render loop.
	 */
	static Loadout loadoutOf(final UUID uuid) {

		// The qa hooks pin a loadout here, ahead of the provider.
		final Loadout forced = RenderQa.LOADOUTS.get(uuid);
		// A pinned loadout wins even when the provider would answer differently.
		if (forced != null) return forced;
		Loadout loadout = null;
		try {
			loadout = WardrobeServices.loadouts.loadoutOf(uuid);
		} catch (final RuntimeException e) {
			LogOnce.warn("provider|loadouts", "the loadout provider failed", e);
		}
		// Callers never get null.
		return loadout == null ? Loadout.EMPTY : loadout;
	}


	// --- Maintenance ----------------------------------------------------------------

	/**
	 * Runs once per client tick; forgets everything while no world is loaded.
	 */
	static void tick(final Minecraft client) {
		// Runs before the level check, so the settings stay current with no world loaded.
		copySettings();
		++ticks;
		if (client.level == null) {
			if (!SLOTS.isEmpty()) forgetAll();
			return;
		}
		// Re-rank every tick, since distances move.
		final Entity viewer = client.getCameraEntity() != null ? client.getCameraEntity() : client.player;
		NEAREST.clear();
		HIDDEN.clear();
		final WardrobeStateStore store = WardrobeStateStore.get();
		final List<AbstractClientPlayer> players = client.level.players();
		for (int i = 0, n = players.size(); i < n; ++i) {
			final AbstractClientPlayer player = players.get(i);
			// The local player is never ranked or hidden.
			if (player == client.player) continue;
			final UUID uuid = player.getUUID();

			// Checked before the loadout filter, so a hidden player without cosmetics is still
			// recorded.
			if (store.isHidden(uuid)) HIDDEN.add(player.getId());

			// Rank only the players with a worn loadout, so a player without
			// cosmetics never takes the place of one with them.
			if (loadoutOf(uuid).items().isEmpty()) continue;
			// Squared distance orders players the same way as distance, without the square root.
			NEAREST.add(player.getId(), viewer == null ? 0 : player.distanceToSqr(viewer));
		}
		// copySettings has already clamped this to 1–64.
		NEAREST.select(maxPlayers);
		// 40 ticks is two seconds at the usual 20 ticks per second.
		if (ticks % 40 == 0) forgetStale();
	}

	/**
	 * Drops the slots of the players not seen for a little while.
	 */
	private static void forgetStale() {
		final long now = System.nanoTime();
		final Iterator<PlayerSlot> it = SLOTS.values().iterator();
		while (it.hasNext())
			if (now - it.next().lastSeenNanos > FORGET_AFTER_NANOS) it.remove();
	}

	/**
	 * Copies the settings into the polled fields the hooks read, clamped to the
	 * supported ranges.
	 */
	static void copySettings() {
		final WardrobeConfig config = WardrobeConfig.get();
		PlayerTracker.showOthers = config.showOthersCosmetics;
		PlayerTracker.showEmotes = config.showEmotes;
		PlayerTracker.showBubbles = config.showEmoteBubbles;
		PlayerTracker.showLiveBadge = config.showLiveBadge;
		PlayerTracker.animations = config.animations;
		// Clamped to 1–128: 200 becomes 128 and 0 becomes 1.
		PlayerTracker.renderDistance = Math.max(1, Math.min(128, config.renderDistance));
		PlayerTracker.maxPlayers = Math.max(1, Math.min(64, config.maxRenderedPlayers));
		// A null rule falls back to the same default as the field.
		PlayerTracker.hatWithHelmet = config.hatWithHelmet == null ? HelmetRule.HIDE_HAT : config.hatWithHelmet;
		PlayerTracker.hideWingsWithElytra = config.hideWingsWithElytra;
	}
}
