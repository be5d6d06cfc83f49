// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.world.level;

/** A world; entities in different levels are never near each other. */
public abstract class Level {
}
