// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/** The free-form {@code minecraft:custom_data} of a stack; holds its own copy of the tag. */
public final class CustomData {

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }
}
