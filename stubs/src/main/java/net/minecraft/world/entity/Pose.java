// Stand-in for the game's enum: only what Syrifen+ calls.
package net.minecraft.world.entity;

/** The body pose of an entity. */
public enum Pose {
    STANDING
}
