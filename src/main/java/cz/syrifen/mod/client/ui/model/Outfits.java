package cz.syrifen.mod.client.ui.model;

import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.Tint;
import cz.syrifen.mod.core.WornItem;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.cosmetic.CosmeticRegistry;
import cz.syrifen.mod.core.cosmetic.Palette;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Outfit content model: the {@link WornItem}s a {@link Loadout} holds, and a random outfit for the
 * menu's random button.
 */
public final class Outfits {

    /** Odds that a slot is filled in a random outfit. */
    public static final double FILL_CHANCE = 0.7;

    private Outfits() {}

    /** Concrete item choices of an outfit in slot order, empty slots skipped. */
    public static List<WornItem> items(Loadout outfit) {
        List<WornItem> items = new ArrayList<>();
        // Iterating Slot.values() gives the slot order promised above.
        for (Slot slot : Slot.values()) {
            WornItem item = outfit.get(slot);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Random outfit: each slot filled with {@link #FILL_CHANCE}, an item drawn from
     * {@code registry} and randomly tinted. If no slot fills, one random item is worn. Items hidden
     * by another chosen item are dropped unless the two hide each other. Empty only when the
     * registry is empty.
     */
    public static Loadout random(CosmeticRegistry registry, Random random) {
        Map<Slot, WornItem> items = new EnumMap<>(Slot.class);
        Map<Slot, CosmeticDefinition> chosen = new EnumMap<>(Slot.class);
        for (Slot slot : Slot.values()) {
            List<CosmeticDefinition> options = registry.bySlot(slot);
            // The fill roll is drawn only for slots that have options. A slot fills when the roll
            // is below 0.7.
            if (options.isEmpty() || random.nextDouble() >= FILL_CHANCE) {
                continue;
            }
            chosen.put(slot, options.get(random.nextInt(options.size())));
        }
        // This fallback makes the outfit non-empty whenever the registry holds any item.
        if (chosen.isEmpty()) {
            List<CosmeticDefinition> all = registry.all();
            if (all.isEmpty()) {
                return Loadout.EMPTY;
            }
            CosmeticDefinition one = all.get(random.nextInt(all.size()));
            chosen.put(one.slot(), one);
        }
        // The loop walks a snapshot in slot order. A definition removed by an earlier one is still
        // visited and still applies its own hides.
        for (CosmeticDefinition definition : List.copyOf(chosen.values())) {
            for (Slot hidden : definition.rules().hidesSlots()) {
                // Self-hides and hidden slots that are already empty are skipped. Items are
                // dropped only for the slots they hide.
                if (hidden == definition.slot() || chosen.get(hidden) == null) {
                    continue;
                }
                if (chosen.get(hidden).rules().hidesSlots().contains(definition.slot())) {
                    continue; // mutual hide: keep both
                }
                chosen.remove(hidden);
            }
        }
        for (Map.Entry<Slot, CosmeticDefinition> entry : chosen.entrySet()) {
            CosmeticDefinition definition = entry.getValue();
            Tint tint;
            // A palette is used only when there is more than one, and then half the time.
            // Otherwise the tint is random.
            if (definition.palettes().size() > 1 && random.nextBoolean()) {
                Palette palette = definition.palettes().get(random.nextInt(definition.palettes().size()));
                tint = ColorEditor.withPalette(definition, palette);
            } else {
                tint = ColorEditor.random(definition, random);
            }
            items.put(entry.getKey(), new WornItem(definition.id(), tint));
        }
        return new Loadout(items, List.of());
    }
}
