package cz.syrifen.mod.client.render;

import cz.syrifen.mod.client.render.rules.Visibility;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.api.EmoteProvider;
import cz.syrifen.mod.live.Service;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;

/**
 * Seams that force the state of the render layer without a network or a live server, for QA.
 *
 * <p>The extraction in {@link RenderHooks} asks here first and only then falls back to the real data, so a test
 * scenario goes through the same code path as production.
 */
public final class RenderQa {

    /**
     * Keyed by player UUID. A missing key means no force; put never stores a null value.
     */
    static final Map<UUID, Loadout> LOADOUTS = new HashMap<>();
    static final Map<UUID, EmoteProvider.Active> EMOTES = new HashMap<>();
    static final Map<UUID, EmoteProvider.Active> BUBBLES = new HashMap<>();
    static final Map<UUID, Set<Service>> BADGES = new HashMap<>();

    private RenderQa() {
    }

    // --- setters -----------------------------------------------------------------------------------------

    /** Forces a loadout onto the player (null removes the force). */
    public static void forceLoadout(UUID player, Loadout loadout) {
        put(LOADOUTS, player, loadout);
        // The emote and bubble forces are read by RenderHooks on every extraction. The loadout
        // force also invalidates the player's tracker entry.
        PlayerTracker.invalidate(player);
    }

    /** Starts an emote on the player, at the current moment (null stops it). */
    public static void forceEmote(UUID player, Identifier emote) {
        // The start stamp is the moment of the call, so the forced emote plays from tick 0.
        put(EMOTES, player, emote == null ? null : new EmoteProvider.Active(emote, System.nanoTime()));
    }

    /** Starts a bubble on the player, at the current moment (null stops it). */
    public static void forceBubble(UUID player, Identifier bubble) {
        put(BUBBLES, player, bubble == null ? null : new EmoteProvider.Active(bubble, System.nanoTime()));
    }

    /**
     * Forces the player's services; empty means "the player has no badge at all", null removes the force.
     */
    public static void forceBadge(UUID player, Set<Service> services) {
        // EnumSet.copyOf rejects an empty plain collection, hence the separate empty branch.
        // Set.copyOf makes the stored set unmodifiable and independent of the caller's set.
        put(BADGES, player, services == null ? null : Set.copyOf(
                services.isEmpty() ? EnumSet.noneOf(Service.class) : EnumSet.copyOf(services)));
    }

    /** Removes all forces. */
    public static void clear() {
        LOADOUTS.clear();
        EMOTES.clear();
        BUBBLES.clear();
        BADGES.clear();
        // Every loadout force is gone, so every tracker entry is invalidated, not only the forced
        // players'.
        PlayerTracker.invalidateAll();
    }

    // --- inspectors --------------------------------------------------------------------------------------

    /** The verdict of the latest extraction, null when the player has not been seen yet. */
    public static Visibility.Verdict verdictOf(UUID player) {
        PlayerSlot slot = PlayerTracker.peek(player);
        return slot == null ? null : slot.verdict;
    }

    /** How many cosmetics were drawn on the player the latest time, 0 = hidden or nothing worn. */
    public static int drawnCosmetics(UUID player) {
        PlayerSlot slot = PlayerTracker.peek(player);
        // wornCount alone can be stale from an earlier shown frame. It only counts while the slot
        // actually draws.
        return slot == null || !slot.drawsCosmetics() ? 0 : slot.wornCount;
    }

    /** Whether the emote currently poses the body. */
    public static boolean emotePosed(UUID player) {
        PlayerSlot slot = PlayerTracker.peek(player);
        return slot != null && slot.pose.active();
    }

    public static RenderStats stats() {
        return RenderStats.INSTANCE;
    }

    /** The shared body of the {@code force*} methods: a null player is ignored, a null value removes the entry. */
    private static <V> void put(Map<UUID, V> map, UUID player, V value) {
        // HashMap accepts a null key, so without this check a null player would store an entry.
        if (player == null) {
            return;
        }
        if (value == null) {
            map.remove(player);
        } else {
            map.put(player, value);
        }
    }
}
