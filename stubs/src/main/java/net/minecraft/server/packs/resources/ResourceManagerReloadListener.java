// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.server.packs.resources;

/** A reload listener that runs in one step with the new resources. */
public interface ResourceManagerReloadListener extends PreparableReloadListener {

    void onResourceManagerReload(ResourceManager manager);
}
