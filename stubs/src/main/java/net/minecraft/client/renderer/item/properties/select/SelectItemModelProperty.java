// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.client.renderer.item.properties.select;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * A value of a stack that a {@code "type": "minecraft:select"} item model picks its case by; the
 * cases' {@code when} values are read with {@link #valueCodec()}.
 */
public interface SelectItemModelProperty<T> {

    T get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext context);

    Codec<T> valueCodec();

    Type<? extends SelectItemModelProperty<T>, T> type();

    /** How a property is read from the model file's fields, and its values. */
    record Type<P extends SelectItemModelProperty<T>, T>(MapCodec<P> propertyCodec, Codec<T> valueCodec) {

        public static <P extends SelectItemModelProperty<T>, T> Type<P, T> create(MapCodec<P> propertyCodec, Codec<T> valueCodec) {
            return new Type<>(propertyCodec, valueCodec);
        }
    }
}
