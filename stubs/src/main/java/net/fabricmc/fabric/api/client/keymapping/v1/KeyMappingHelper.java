// Stand-in for Fabric API's class: only what Syrifen+ calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

/** Adds mod key mappings to the game's controls. */
public final class KeyMappingHelper {

    private static final List<KeyMapping> MODDED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        MODDED.add(mapping);
        return mapping;
    }

    /** The mappings added so far, in order (the stand-in's controls list). */
    public static List<KeyMapping> registered() {
        return List.copyOf(MODDED);
    }
}
