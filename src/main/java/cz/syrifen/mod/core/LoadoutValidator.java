package cz.syrifen.mod.core;

import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.cosmetic.CosmeticRegistry;
import cz.syrifen.mod.core.emote.EmoteRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Checks a loadout against the registries and returns the part of it that may be used, together
 * with a list of what was changed or removed and why.
 *
 * <p>Unknown cosmetics and emotes are kept but flagged; cosmetics in the wrong slot are removed;
 * colours on channels a cosmetic does not offer are reset; the largest known cosmetics are removed
 * while the total exceeds the primitive budget; and emotes, then slots, are removed until the
 * loadout can be encoded.
 */
public final class LoadoutValidator {

    private LoadoutValidator() {
    }

    /** Why a piece of the loadout was flagged. */
    public enum Kind {
        /** Names no cosmetic in the registry. Kept, but not drawn. */
        UNKNOWN_COSMETIC,
        /** Names no emote in the registry. Kept, but not played. */
        UNKNOWN_EMOTE,
        /** A known cosmetic worn in a slot it does not belong to. Removed. */
        WRONG_SLOT,
        /** A colour set on a channel the cosmetic does not offer. Reset to the default. */
        BAD_COLOR,
        /** Removed because the known cosmetics together exceed the primitive budget. */
        OVER_BUDGET,
        /** Removed because the encoded loadout would not fit in a message. */
        TOO_LARGE
    }

    /** One thing flagged, and why. */
    public record Flag(Kind kind, String subject, String message) {
    }

    /** The loadout that may be used, and the flags raised getting there. */
    public record Result(Loadout loadout, List<Flag> flags) {
        public Result {
            // The list is copied, so later changes to the list passed in do not show in the
            // result, and the result's list cannot be modified.
            flags = List.copyOf(flags);
        }

        /** True when the sanitized loadout equals the given one. */
        public boolean unchanged(Loadout original) {
            // Unknown cosmetics and emotes are kept as given, so this can be true while the flags
            // are not empty.
            return loadout.equals(original);
        }
    }

    /**
     * Returns the loadout that may be used, checked against the given registries.
     */
    public static Result sanitize(Loadout incoming, CosmeticRegistry registry, EmoteRegistry emotes) {
        List<Flag> flags = new ArrayList<>();

        // A cosmetic unknown to the registry keeps its slot, but is not counted against the budget.
        Map<Slot, WornItem> clean = new EnumMap<>(Slot.class);
        // Holds only known items in their correct slot. Only these count against the budget, and
        // only these can be removed for it.
        Map<Slot, CosmeticDefinition> resolved = new EnumMap<>(Slot.class);
        for (Map.Entry<Slot, WornItem> entry : incoming.items().entrySet()) {
            Slot slot = entry.getKey();
            WornItem item = entry.getValue();
            CosmeticDefinition def = registry.get(item.id());
            if (def == null) {
                flags.add(new Flag(Kind.UNKNOWN_COSMETIC, item.id().toString(),
                        "not known here, kept but not drawn"));
                clean.put(slot, item);
                continue;
            }
            if (def.slot() != slot) {
                // A known piece worn in the wrong slot is dropped.
                flags.add(new Flag(Kind.WRONG_SLOT, item.id().toString(),
                        "belongs in " + def.slot().id() + ", not " + slot.id()));
                continue;
            }
            Tint tint = item.tint();
            for (ColorChannel channel : ColorChannel.values()) {
                // Untinted channels are never flagged, even on a cosmetic that offers no channels
                // at all.
                if (tint.get(channel) != Tint.DEFAULT && !def.offers(channel)) {
                    flags.add(new Flag(Kind.BAD_COLOR, item.id().toString(),
                            "channel " + channel.id() + " cannot be changed"));
                    tint = tint.with(channel, Tint.DEFAULT);
                }
            }
            // The original item is reused when no channel had to be reset.
            clean.put(slot, tint.equals(item.tint()) ? item : item.withTint(tint));
            resolved.put(slot, def);
        }

        // Only what is known is rendered, so only what is known is counted against the budget.
        dropOverBudget(clean, resolved, flags);

        for (Identifier emote : incoming.emotes()) {
            // NO_EMOTE marks an empty emote position and is never flagged.
            if (!emote.equals(Loadout.NO_EMOTE) && !emotes.contains(emote)) {
                flags.add(new Flag(Kind.UNKNOWN_EMOTE, emote.toString(),
                        "not known here, kept but not played"));
            }
        }
        // Emotes are passed on as given, unknown ones included. Only fitToWire removes any.
        Loadout result = fitToWire(new Loadout(clean, incoming.emotes()), flags);
        return new Result(result, flags);
    }

    /**
     * Removes known cosmetics, the one with the most primitives first (ties go to the later slot),
     * until the total is within 400.
     */
    private static void dropOverBudget(Map<Slot, WornItem> clean,
                                       Map<Slot, CosmeticDefinition> resolved, List<Flag> flags) {
        int total = resolved.values().stream().mapToInt(CosmeticDefinition::primitiveCount).sum();
        // Example: cosmetics of 250 and 200 primitives total 450, so the 250 one is removed and
        // the total becomes 200.
        while (total > 400) {
            // On equal counts the higher ordinal wins the max. Example: HAT and CAPE at 210 each
            // (420 in total) removes CAPE.
            Slot worst = resolved.entrySet().stream()
                    .max(Comparator.<Map.Entry<Slot, CosmeticDefinition>>comparingInt(
                            e -> e.getValue().primitiveCount())
                            .thenComparing(e -> e.getKey().ordinal()))
                    .orElseThrow()
                    .getKey();
            total -= resolved.remove(worst).primitiveCount();
            // Every key in resolved is also in clean, so this always returns the worn item.
            WornItem dropped = clean.remove(worst);
            flags.add(new Flag(Kind.OVER_BUDGET, dropped.id().toString(),
                    "removed, together the cosmetics exceed 400 cubes"));
        }
    }

    /**
     * Removes parts of the loadout until it can be encoded: emotes first, then worn items.
     */
    private static Loadout fitToWire(Loadout loadout, List<Flag> flags) {
        Loadout current = loadout;
        // An empty result means the loadout does not encode. Each pass removes one emote or one
        // slot, or returns, so the loop ends.
        while (LoadoutCodec.tryEncode(current).isEmpty()) {
            // First the emotes, the last one first; then the slots, the last slot first.
            int lastEmote = -1;
            for (int i = current.emotes().size() - 1; i >= 0; i--) {
                if (!current.emotes().get(i).equals(Loadout.NO_EMOTE)) {
                    lastEmote = i;
                    break;
                }
            }
            if (lastEmote >= 0) {
                flags.add(new Flag(Kind.TOO_LARGE, current.emotes().get(lastEmote).toString(),
                        "emote removed, the message would be too large"));
                // This must take the emote out of the set scanned above, or the same index would
                // be found again and the loop would not end.
                current = current.withEmote(lastEmote, null);
                continue;
            }
            Slot lastSlot = null;
            // Takes the last key in the items map's iteration order.
            for (Slot slot : current.items().keySet()) {
                lastSlot = slot;
            }
            // The loadout returned here may still fail to encode.
            if (lastSlot == null) {
                // Nothing left to remove.
                return current;
            }
            flags.add(new Flag(Kind.TOO_LARGE, current.get(lastSlot).id().toString(),
                    "removed, the message would be too large"));
            current = current.without(lastSlot);
        }
        return current;
    }
}
