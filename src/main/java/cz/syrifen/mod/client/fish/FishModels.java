package cz.syrifen.mod.client.fish;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperties;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Lets item models select on the fish id stored in a stack's custom data.
 */
public final class FishModels {

    private FishModels() {
    }

    /** Registers the {@code syrifen:fish} select property for item models. */
    public static void init() {
        // Item model files select on this property by the id syrifen:fish.
        SelectItemModelProperties.ID_MAPPER.put(
                Identifier.fromNamespaceAndPath("syrifen", "fish"), FishId.TYPE);
    }

    /** The fish id of a stack from its {@code syrifen} custom data, or "" when there is none. */
    static String fishId(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return "";
        }
        // A missing syrifen compound or fish string gives "", the same as no custom data, so
        // models can treat "" as the no-fish case.
        return data.copyTag().getCompoundOrEmpty("syrifen").getStringOr("fish", "");
    }

    /** The select property whose value is the stack's fish id. */
    record FishId() implements SelectItemModelProperty<String> {
        /**
         * The property has no fields, so its codec carries nothing beyond the type. Values are
         * plain strings.
         */
        static final SelectItemModelProperty.Type<FishId, String> TYPE =
                SelectItemModelProperty.Type.create(MapCodec.unit(new FishId()), Codec.STRING);

        /**
         * Level, entity, seed and display context are ignored, so the result depends on the stack
         * alone.
         */
        @Override
        public String get(ItemStack stack, net.minecraft.client.multiplayer.ClientLevel level,
                          net.minecraft.world.entity.LivingEntity entity, int seed, ItemDisplayContext ctx) {
            return fishId(stack);
        }

        @Override
        public Codec<String> valueCodec() {
            return Codec.STRING;
        }

        @Override
        public SelectItemModelProperty.Type<FishId, String> type() {
            return TYPE;
        }
    }
}
