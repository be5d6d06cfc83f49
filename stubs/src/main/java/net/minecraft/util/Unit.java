// Stand-in for the game's enum: only what Syrifen+ calls.
package net.minecraft.util;

/** The one value of a component that is there or not. */
public enum Unit {
    INSTANCE
}
