// Stand-in for the game's interface: only what Syrifen+ calls (nothing; it is passed along).
package net.minecraft.commands;

/** The registries command arguments may look things up in. */
public interface CommandBuildContext {
}
