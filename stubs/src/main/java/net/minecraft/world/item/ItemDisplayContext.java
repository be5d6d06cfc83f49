// Stand-in for the game's enum: only what Syrifen+ calls.
package net.minecraft.world.item;

/** Where an item is being drawn. */
public enum ItemDisplayContext {
    NONE
}
