// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.resources.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

/**
 * The equipment assets, read from {@code assets/<ns>/equipment/<path>.json} of the client's resources:
 * {@code {"layers": {"humanoid": [{"texture": "ns:name"}], ...}}}. An unknown asset has no layers.
 */
public class EquipmentAssetManager {

    /**
     * Unlike the game, which loads the assets once at resource reload, this stub reads the file
     * again on each call. It keeps only a layer's texture id, as written, and ignores the layer's
     * other fields.
     */
    public EquipmentClientInfo get(Identifier asset) {
        Map<EquipmentClientInfo.LayerType, List<EquipmentClientInfo.Layer>> layers =
                new EnumMap<>(EquipmentClientInfo.LayerType.class);
        Identifier file = Identifier.fromNamespaceAndPath(asset.getNamespace(), "equipment/" + asset.getPath() + ".json");
        Resource resource = Minecraft.getInstance().getResourceManager().getResource(file).orElse(null);
        if (resource != null) {
            try (Reader reader = resource.openAsReader()) {
                var all = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("layers");
                for (EquipmentClientInfo.LayerType type : EquipmentClientInfo.LayerType.values()) {
                    JsonArray list = all.getAsJsonArray(type.name().toLowerCase(Locale.ROOT));
                    List<EquipmentClientInfo.Layer> read = new ArrayList<>();
                    for (JsonElement layer : list == null ? new JsonArray() : list) {
                        read.add(new EquipmentClientInfo.Layer(
                                Identifier.parse(layer.getAsJsonObject().get("texture").getAsString())));
                    }
                    layers.put(type, read);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new EquipmentClientInfo(layers);
    }
}
