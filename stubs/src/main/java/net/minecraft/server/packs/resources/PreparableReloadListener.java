// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.server.packs.resources;

/** Something run on a resource reload; the stand-in knows only {@link ResourceManagerReloadListener}. */
public interface PreparableReloadListener {
}
