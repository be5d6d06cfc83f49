package cz.syrifen.mod.core.cosmetic;

import cz.syrifen.mod.core.Slot;

import java.util.EnumSet;
import java.util.Set;

/**
 * Visibility rules of a cosmetic: the equipment slots it hides, whether it is
 * hidden by a worn helmet or elytra, and whether it hides the skin's hat layer.
 */
public record Rules(
        Set<Slot> hidesSlots,
        boolean hideWithHelmet,
        boolean hideWithElytra,
        boolean hidesSkinHatLayer) {
    /** No rules at all. */
    public static final Rules NONE = new Rules(Set.of(), false, false, false);

    /** Capes hide behind worn elytra. */
    public static final Rules CAPE = new Rules(Set.of(), false, true, false);

    public Rules {
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, hence the empty
        // check first.
        hidesSlots = hidesSlots.isEmpty() ? Set.of() : Set.copyOf(EnumSet.copyOf(hidesSlots));
    }
}
