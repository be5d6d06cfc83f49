package cz.syrifen.mod.core;

import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.cosmetic.CosmeticRegistry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decides which worn cosmetics are drawn.
 *
 * <p>Unknown ids and pieces in a slot they do not belong to are not drawn (and not listed as
 * hidden). Under a helmet the {@link HelmetRule} hides the hat and pieces marked
 * {@code hide_with_helmet}; under an elytra pieces marked {@code hide_with_elytra} (capes by
 * default) and, if asked, wings are hidden. Of the rest, a piece hides the slots it lists in
 * {@code hides_slots}, unless the piece there hides it back: then both stay, as in a random outfit.
 */
public final class ConflictRules {

    private ConflictRules() {
    }

    /** Resolves with the rules set in the config. */
    public static EffectiveLoadout resolve(Loadout loadout, CosmeticRegistry registry, WardrobeConfig config, WornFlags worn) {
        return resolve(loadout, registry, config.hatWithHelmet, config.hideWingsWithElytra, worn);
    }

    public static EffectiveLoadout resolve(Loadout loadout, CosmeticRegistry registry, HelmetRule hatWithHelmet,
                                           boolean hideWingsWithElytra, WornFlags worn) {
        Map<Slot, CosmeticDefinition> known = new EnumMap<>(Slot.class);
        Map<Slot, EffectiveLoadout.Reason> hidden = new EnumMap<>(Slot.class);
        for (Map.Entry<Slot, WornItem> entry : loadout.items().entrySet()) {
            Slot slot = entry.getKey();
            CosmeticDefinition definition = registry.get(entry.getValue().id());
            if (definition == null || definition.slot() != slot) {
                continue;
            }
            if (worn.helmet() && hatWithHelmet != HelmetRule.SHOW_ALL
                    && (hatWithHelmet == HelmetRule.HIDE_HAT && slot == Slot.HAT || definition.rules().hideWithHelmet())) {
                hidden.put(slot, EffectiveLoadout.Reason.HELMET);
            } else if (worn.elytra() && (definition.rules().hideWithElytra()
                    || hideWingsWithElytra && "wings".equals(definition.category()))) {
                hidden.put(slot, EffectiveLoadout.Reason.ELYTRA);
            } else {
                known.put(slot, definition);
            }
        }
        // Every piece still in the running applies its hides, even one hidden by another, so the
        // result does not depend on the order the slots are looked at.
        for (CosmeticDefinition definition : known.values()) {
            for (Slot slot : definition.rules().hidesSlots()) {
                CosmeticDefinition other = known.get(slot);
                if (slot != definition.slot() && other != null && !other.rules().hidesSlots().contains(definition.slot())) {
                    hidden.put(slot, EffectiveLoadout.Reason.COSMETIC);
                }
            }
        }
        List<EffectiveLoadout.Drawn> drawn = new ArrayList<>();
        boolean hidesSkinHat = false;
        for (Map.Entry<Slot, CosmeticDefinition> entry : known.entrySet()) {
            if (!hidden.containsKey(entry.getKey())) {
                drawn.add(new EffectiveLoadout.Drawn(entry.getKey(), loadout.get(entry.getKey()), entry.getValue()));
                hidesSkinHat |= entry.getValue().rules().hidesSkinHatLayer();
            }
        }
        return new EffectiveLoadout(drawn, hidden, hidesSkinHat);
    }
}
