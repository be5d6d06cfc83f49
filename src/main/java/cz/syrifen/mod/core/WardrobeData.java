package cz.syrifen.mod.core;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.core.cosmetic.CosmeticLoader;
import cz.syrifen.mod.core.cosmetic.CosmeticRegistry;
import cz.syrifen.mod.core.emote.BubbleRegistry;
import cz.syrifen.mod.core.emote.EmoteLoader;
import cz.syrifen.mod.core.emote.EmoteRegistry;

import net.minecraft.server.packs.resources.ResourceManager;

/**
 * All three registries as one immutable whole, and the currently active one.
 *
 * <p>They are swapped together in a single volatile write, so readers never see old and new
 * registries mixed.
 */
public record WardrobeData(CosmeticRegistry cosmetics, EmoteRegistry emotes, BubbleRegistry bubbles) {

    public static final WardrobeData EMPTY =
            new WardrobeData(CosmeticRegistry.EMPTY, EmoteRegistry.EMPTY, BubbleRegistry.EMPTY);

    /**
     * Volatile, so a swap made on the reload thread is seen by every reader without locking.
     */
    private static volatile WardrobeData current = EMPTY;

    /** The active data; {@link #EMPTY} until something is swapped in. */
    public static WardrobeData current() {
        return current;
    }

    public static void swap(WardrobeData data) {
        // null resets to EMPTY, so current() never returns null.
        current = data == null ? EMPTY : data;
    }

    /** Loads all registries from the resource manager, logging each load report. */
    public static WardrobeData load(ResourceManager manager) {
        // All three registries are fully built before anything is swapped. Until the caller swaps
        // them in, readers keep the old set.
        CosmeticLoader.Result cosmetics = CosmeticLoader.fromResourceManager(manager);
        EmoteLoader.EmoteResult emotes = EmoteLoader.emotesFromResourceManager(manager);
        EmoteLoader.BubbleResult bubbles = EmoteLoader.bubblesFromResourceManager(manager);
        cosmetics.report().log(SyrifenMod.LOGGER, "cosmetics");
        emotes.report().log(SyrifenMod.LOGGER, "emotes");
        bubbles.report().log(SyrifenMod.LOGGER, "bubbles");
        return new WardrobeData(cosmetics.registry(), emotes.registry(), bubbles.registry());
    }

    /** Loads all registries from the mod's own resources, logging each load report. */
    public static WardrobeData loadFromMod() {
        // Builds and logs the registries the same way as load, from the mod's own resources.
        CosmeticLoader.Result cosmetics = CosmeticLoader.fromMod("syrifen");
        EmoteLoader.EmoteResult emotes = EmoteLoader.emotesFromMod("syrifen");
        EmoteLoader.BubbleResult bubbles = EmoteLoader.bubblesFromMod("syrifen");
        cosmetics.report().log(SyrifenMod.LOGGER, "cosmetics");
        emotes.report().log(SyrifenMod.LOGGER, "emotes");
        bubbles.report().log(SyrifenMod.LOGGER, "bubbles");
        return new WardrobeData(cosmetics.registry(), emotes.registry(), bubbles.registry());
    }
}
