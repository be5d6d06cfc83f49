/*
 * Checks that the bundled cod item model definition, a select on the mod's fish property, picks a
 * fish's own model from the fish id kept in a syrifen compound of the stack's custom data, and the
 * plain cod in every other case. pick does the selection the way the game does: it finds the
 * property type by the definition's property id, decodes the property from the same JSON object,
 * reads the stack's value and returns the model of the first case whose parsed when equals it,
 * else the fallback's model.
 */
package cz.syrifen.mod.client.fish;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperties;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;

/** The bundled cod model picking its case by the {@code syrifen:fish} property. */
class FishModelsTest {

    /** The model a select item model definition picks for {@code stack}. */
    private static String pick(JsonObject select, ItemStack stack) {
        // The type is looked up by id, so the fish property must be registered before this runs;
        // the test makes sure of that first.
        SelectItemModelProperty.Type<?, ?> type =
            SelectItemModelProperties.ID_MAPPER.getValue(Identifier.parse(select.get("property").getAsString()));
        SelectItemModelProperty<?> property = type.propertyCodec().decode(select);
        // No level or entity is passed, so the value the cases are matched against comes from the
        // stack alone.
        Object value = property.get(stack, null, null, 0, ItemDisplayContext.NONE);
        for (JsonElement entry : select.getAsJsonArray("cases")) {
            // The when value is parsed with the property's own value codec so that it is compared
            // as the same type as the value read from the stack.
            if (property.valueCodec().parse(entry.getAsJsonObject().get("when")).equals(value)) {
                return entry.getAsJsonObject().getAsJsonObject("model").get("model").getAsString();
            }
        }
        return select.getAsJsonObject("fallback").get("model").getAsString();
    }

    private static ItemStack withData(CompoundTag tag) {
        ItemStack stack = new ItemStack();
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    @Test
    void fishPropertyGivesTheStacksFishId() {
        // init runs only when no type is known under syrifen:fish, so it is not registered a
        // second time in a JVM where it already was.
        if (SelectItemModelProperties.ID_MAPPER.getValue(Identifier.fromNamespaceAndPath("syrifen", "fish")) == null) {
            FishModels.init();
        }
        // The definition sits at the vanilla cod path in the mod's resources, and its model object
        // is the select being tested.
        JsonObject select = JsonParser.parseReader(new InputStreamReader(FishModelsTest.class.getResourceAsStream(
            "/assets/minecraft/items/cod.json"), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("model");
        CompoundTag fish = new CompoundTag();
        fish.putString("fish", "golden_carp");
        CompoundTag data = new CompoundTag();
        data.put("syrifen", fish);
        // data holds {syrifen:{fish:golden_carp}}, so the property gives golden_carp and that
        // case's model is picked.
        assertEquals("syrifen:item/fish/golden_carp", pick(select, withData(data)));
        // No custom data, no syrifen compound, or another fish: "" or no case, so the plain cod.
        CompoundTag other = new CompoundTag();
        // Here the fish id sits at the top level of the custom data, outside any syrifen compound.
        other.putString("fish", "golden_carp");
        assertEquals("minecraft:item/cod", pick(select, new ItemStack()));
        assertEquals("minecraft:item/cod", pick(select, withData(other)));
        // A new stack is built from data with a fish that has no case of its own.
        fish.putString("fish", "pike");
        assertEquals("minecraft:item/cod", pick(select, withData(data)));
        // fishId reads the same place the property does and gives the empty string when the
        // syrifen compound is missing.
        assertEquals("", FishModels.fishId(withData(other)));
    }
}
