package cz.syrifen.mod.client.ui.model;

import cz.syrifen.mod.core.ColorChannel;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.Tint;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.WardrobeStateStore;
import cz.syrifen.mod.core.WornItem;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.cosmetic.Palette;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/**
 * Everything the wardrobe does that is not drawing: wearing, recolouring, outfits and emotes.
 * It reads and writes through {@link WardrobeStateStore} and answers the screen's questions from
 * the data it was handed.
 *
 * <p>The state is read back from the store on every call instead of being cached.</p>
 */
public final class WardrobeModel {

    /**
     * The data is held as a supplier and read again on each call, so a reload shows up without
     * rebuilding the model.
     */
    private final WardrobeStateStore store;
    private final Supplier<WardrobeData> data;

    /**
     * Each piece's colours, remembered across the time it spends off.
     *
     * <p>Strip a piece and try it again and it should be the colour you left it.</p>
     */
    private final Map<Identifier, Tint> colorMemory = new HashMap<>();

    public WardrobeModel(WardrobeStateStore store, Supplier<WardrobeData> data) {
        this.store = store;
        this.data = data;
    }

    /** The current data, picked up as it changes — never cached. */
    public WardrobeData data() {
        return data.get();
    }

    /** The backing store. */
    public WardrobeStateStore store() {
        return store;
    }

    // ---------- queries ----------

    public Loadout loadout() {
        return store().loadout();
    }

    public WornItem worn(Slot slot) {
        return loadout().get(slot);
    }

    public boolean isWorn(Identifier cosmetic) {
        WornItem item = worn(slotOf(cosmetic));
        return item != null && item.id().equals(cosmetic);
    }

    /**
     * Prefers the slot from the data. An id the data no longer knows is found by searching the
     * loadout. An id found in neither falls back to HAT, so isWorn answers against that slot.
     */
    private Slot slotOf(Identifier cosmetic) {
        CosmeticDefinition def = data().cosmetics().get(cosmetic);
        if (def != null) return def.slot();
        // A piece missing from the data still remembers where it went.
        for (var e : loadout().items().entrySet()) {
            if (e.getValue().id().equals(cosmetic)) return e.getKey();
        }
        return Slot.HAT;
    }

    // ---------- wearing ----------

    /** @return whether anything actually changed. */
    public boolean equip(CosmeticDefinition definition) {
        WornItem current = worn(definition.slot());
        // Equipping what is already on changes nothing and leaves its colours as they are.
        if (current != null && current.id().equals(definition.id())) return false;
        // The piece being pushed out keeps its tint, so putting it back later restores that
        // colour.
        if (current != null) colorMemory.put(current.id(), current.tint());
        // Come back in the colour it had; never worn means no tint.
        Tint tint = colorMemory.getOrDefault(definition.id(), Tint.NONE);
        store().setLoadout(loadout().with(definition.slot(), new WornItem(definition.id(), tint)));
        return true;
    }

    public boolean isFavorite(Identifier cosmetic) {
        return store().isFavorite(cosmetic);
    }

    /** @return whether it is a favourite once this click has done its work. */
    public boolean toggleFavorite(Identifier cosmetic) {
        return store().toggleFavorite(cosmetic);
    }

    /** Wear it if it is off, strip it if it is on — what a card's button does. */
    public boolean toggle(CosmeticDefinition definition) {
        // Returns whether the piece is on afterwards, not whether anything changed.
        if (isWorn(definition.id())) {
            unequip(definition.slot());
            return false;
        }
        equip(definition);
        return true;
    }

    public boolean unequip(Slot slot) {
        WornItem current = worn(slot);
        if (current == null) return false;
        // The tint is remembered before the slot is cleared, while it can still be read.
        colorMemory.put(current.id(), current.tint());
        store().setLoadout(loadout().without(slot));
        return true;
    }

    /**
     * Strip every slot, keeping all the colours.
     *
     * @return how many pieces came off
     */
    public int unequipAll() {
        Loadout before = loadout();
        Loadout after = before;
        // Every slot is cleared, even empty ones. Colours are remembered only for slots that held
        // something.
        for (Slot slot : Slot.values()) {
            WornItem item = before.get(slot);
            if (item != null) colorMemory.put(item.id(), item.tint());
            after = after.without(slot);
        }
        // When nothing was worn, the store is not written at all.
        if (!after.equals(before)) store().setLoadout(after);
        // Counts the entries in the original loadout, so an empty wardrobe gives zero.
        return before.items().size();
    }

    // ---------- colours ----------

    /** The definition of what is worn in a slot, or {@code null} for an empty or unknown one. */
    public CosmeticDefinition definitionIn(Slot slot) {
        WornItem item = worn(slot);
        return item == null ? null : data().cosmetics().get(item.id());
    }

    public boolean setColor(Slot slot, ColorChannel channel, int rgb) {
        CosmeticDefinition def = definitionIn(slot);
        // An empty slot, an unknown piece or a channel the piece does not offer refuses with false
        // and changes nothing.
        if (def == null || !def.offers(channel)) return false;
        // worn(slot) cannot be null here, because the definition was found through it.
        return replaceTint(slot, ColorEditor.withColor(def, worn(slot).tint(), channel, rgb));
    }

    public boolean resetColor(Slot slot, ColorChannel channel) {
        WornItem item = worn(slot);
        // Only the given channel is reset. The other channels keep their colours.
        return item != null && replaceTint(slot, item.tint().with(channel, Tint.DEFAULT));
    }

    public boolean resetColors(Slot slot) {
        // Tint.NONE is the same tint a piece gets when equipped with no remembered colour.
        return worn(slot) != null && replaceTint(slot, Tint.NONE);
    }

    public boolean applyPalette(Slot slot, Palette palette) {
        CosmeticDefinition def = definitionIn(slot);
        return def != null && replaceTint(slot, ColorEditor.withPalette(def, palette));
    }

    public boolean randomizeColors(Slot slot, Random random) {
        CosmeticDefinition def = definitionIn(slot);
        return def != null && replaceTint(slot, ColorEditor.random(def, random));
    }

    private boolean replaceTint(Slot slot, Tint tint) {
        WornItem item = worn(slot);
        if (item == null) return false;
        // Callers learn that the slot now has this tint. No store write happens for an identical
        // one.
        if (item.tint().equals(tint)) return true; // already like that — that is a success
        store().setLoadout(loadout().with(slot, item.withTint(tint)));
        return true;
    }

    // ---------- outfits ----------

    public Loadout outfit(int slot) {
        // check throws for anything outside 0 to 4.
        return store().outfit(check(slot));
    }

    /** Whether a slot holds a saved outfit. */
    public boolean outfitUsed(int slot) {
        // Only cosmetic items count. An outfit holding nothing but emotes reads as unused.
        return !outfit(slot).items().isEmpty();
    }

    /** Saving works from what is worn now, emotes left out. */
    public void saveOutfit(int slot) {
        store().saveOutfit(check(slot), cosmeticsOnly(loadout()));
    }

    public void clearOutfit(int slot) {
        store().deleteOutfit(check(slot));
    }

    /**
     * Put an outfit on.
     *
     * <p>Only the cosmetic slots change; emotes stay where they were.</p>
     *
     * @return whether anything was worn — {@code false} for a slot that was never saved
     */
    public boolean loadOutfit(int slot) {
        Loadout outfit = outfit(slot);
        // An unsaved slot leaves the current loadout untouched.
        if (outfit.items().isEmpty()) return false;
        store().setLoadout(withCosmeticsOf(loadout(), outfit));
        return true;
    }

    /**
     * Whether loading an outfit would throw away work that nothing else remembers.
     *
     * <p>It would lose what is on if the worn cosmetics match no saved outfit. An empty wardrobe
     * loses nothing, so the answer there is {@code false}.</p>
     */
    public boolean loadingLosesWork() {
        Loadout now = cosmeticsOnly(loadout());
        if (now.items().isEmpty()) return false;
        // Must cover the same five slots that check allows.
        for (int s = 0; s < 5; s++) {
            // Both sides drop emotes, so a different emote wheel never makes outfits look
            // different.
            if (cosmeticsOnly(outfit(s)).equals(now)) return false;
        }
        return true;
    }

    /** Dress in a random outfit; emotes stay where they were. */
    public void randomizeOutfit(Random random) {
        store().setLoadout(withCosmeticsOf(loadout(), Outfits.random(data().cosmetics(), random)));
    }

    private static Loadout cosmeticsOnly(Loadout loadout) {
        // Keeps the cosmetic items and gives an empty emote list, so comparisons and saves ignore
        // emotes.
        return new Loadout(loadout.items(), List.of());
    }

    /** {@code base} with every cosmetic slot replaced by {@code outfit}'s, empty ones included —
     *  an outfit that left a slot empty took that slot off. Emotes are not its business. */
    private static Loadout withCosmeticsOf(Loadout base, Loadout outfit) {
        Loadout result = base;
        for (Slot slot : Slot.values()) {
            result = result.with(slot, outfit.get(slot));
        }
        return result;
    }

    // ---------- emotes ----------

    public void assignEmote(int wheelSlot, Identifier emote) {
        store().setLoadout(EmoteBoard.assign(loadout(), wheelSlot, emote));
    }

    public void clearEmote(int wheelSlot) {
        store().setLoadout(loadout().withEmote(wheelSlot, null));
    }

    /**
     * The range 0 to 4 must match the five outfits loadingLosesWork scans.
     */
    private static int check(int outfit) {
        if (outfit < 0 || outfit >= 5) {
            throw new IndexOutOfBoundsException("outfit " + outfit);
        }
        return outfit;
    }
}
