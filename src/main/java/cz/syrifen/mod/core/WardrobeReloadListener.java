package cz.syrifen.mod.core;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * Reloads the wardrobe registries from the resource manager on every resource reload.
 */
public final class WardrobeReloadListener implements ResourceManagerReloadListener {

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        // The new registries are built completely before the swap, so readers keep the old data
        // until it ends.
        WardrobeData.swap(WardrobeData.load(manager));
    }
}
