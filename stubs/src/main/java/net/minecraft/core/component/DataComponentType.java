// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.core.component;

/** The key of one kind of data component, compared by identity. */
public final class DataComponentType<T> {
}
