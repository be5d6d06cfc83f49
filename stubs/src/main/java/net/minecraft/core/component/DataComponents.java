// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.core.component;

import net.minecraft.util.Unit;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.equipment.Equippable;

public final class DataComponents {

    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>();
    /** Set on items that let their wearer glide, like the elytra. */
    public static final DataComponentType<Unit> GLIDER = new DataComponentType<>();
    public static final DataComponentType<Equippable> EQUIPPABLE = new DataComponentType<>();

    private DataComponents() {
    }
}
