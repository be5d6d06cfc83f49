package cz.syrifen.mod.core.api;

import cz.syrifen.mod.core.Loadout;

import java.util.UUID;

/** Tells what a player wears. */
@FunctionalInterface
public interface LoadoutProvider {

    /** The player's loadout; {@link Loadout#EMPTY} when nothing is known. */
    Loadout loadoutOf(UUID player);
}
