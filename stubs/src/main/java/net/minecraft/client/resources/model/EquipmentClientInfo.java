// Stand-in for the game's record: only what Syrifen+ calls.
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** How an equipment asset is drawn: texture layers per layer type. */
public record EquipmentClientInfo(Map<LayerType, List<Layer>> layers) {

    public List<Layer> getLayers(LayerType type) {
        return layers.getOrDefault(type, List.of());
    }

    /** Where a layer is drawn. */
    public enum LayerType {
        HUMANOID
    }

    /** One texture of a layer. */
    public record Layer(Identifier texture) {
    }
}
