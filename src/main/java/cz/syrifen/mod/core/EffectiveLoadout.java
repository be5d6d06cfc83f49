package cz.syrifen.mod.core;

import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;

import java.util.List;
import java.util.Map;

/**
 * What of a loadout is actually drawn, in slot order, and why the other worn slots are not.
 *
 * @param hidden worn slots of known cosmetics that are not drawn, and the reason
 * @param hidesSkinHatLayer whether a drawn cosmetic hides the skin's hat layer
 */
public record EffectiveLoadout(List<Drawn> drawn, Map<Slot, Reason> hidden, boolean hidesSkinHatLayer) {

    /** Nothing drawn, nothing hidden. */
    public static final EffectiveLoadout NOTHING = new EffectiveLoadout(List.of(), Map.of(), false);

    public EffectiveLoadout {
        drawn = List.copyOf(drawn);
        hidden = Map.copyOf(hidden);
    }

    /** A worn item that is drawn, with its definition. */
    public record Drawn(Slot slot, WornItem item, CosmeticDefinition definition) {
    }

    /** Why a worn cosmetic is not drawn. */
    public enum Reason {
        /** A helmet is worn ({@link HelmetRule}). */
        HELMET,
        /** An elytra is worn. */
        ELYTRA,
        /** Another drawn cosmetic hides this slot ({@code hides_slots}). */
        COSMETIC
    }
}
