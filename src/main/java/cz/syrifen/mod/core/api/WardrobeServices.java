package cz.syrifen.mod.core.api;

import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.live.Service;

import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

/**
 * The hooks the renderer and the menus read, set at client start by the parts that know the
 * answers. Each starts as a provider of "nothing".
 */
public final class WardrobeServices {

    /** What each player wears. */
    public static volatile LoadoutProvider loadouts = player -> Loadout.EMPTY;

    /** Which emote and bubble each player shows. */
    public static volatile EmoteProvider emotes = new EmoteProvider() {
        @Override
        public Active emoteOf(UUID player) {
            return null;
        }

        @Override
        public Active bubbleOf(UUID player) {
            return null;
        }
    };

    /** Which services each player is live on. */
    public static volatile BadgeProvider badges = player -> Set.of();

    /** Whether the player owns a cosmetic; nothing is owned until the server says so. */
    public static volatile Predicate<Identifier> owned = id -> false;

    private WardrobeServices() {
    }

    /** Tells on which streaming services a player is live. */
    @FunctionalInterface
    public interface BadgeProvider {

        /** The services the player is live on now; empty or null when not live. */
        Set<Service> liveServicesOf(UUID player);
    }
}
