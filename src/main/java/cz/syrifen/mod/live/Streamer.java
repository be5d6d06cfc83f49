package cz.syrifen.mod.live;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One streamer of the live feed: the player, the name to announce and the streams on air now
 * (empty while offline).
 */
public record Streamer(UUID player, String name, Map<Service, LiveStream> live) {

    /** The players listed in the last feed read; set by {@link LiveFeed#parse}. */
    private static volatile Set<UUID> owners = Set.of();

    /**
     * {@code true} when the player is a streamer of the last feed read, live or not: only such
     * players may carry a LIVE badge.
     */
    public static boolean isOwner(UUID player) {
        return player != null && owners.contains(player);
    }

    static void owners(Set<UUID> players) {
        owners = Set.copyOf(players);
    }
}
