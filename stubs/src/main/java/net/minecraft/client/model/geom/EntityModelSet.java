// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.model.geom;

import java.util.Map;

/** Builds the part tree of a model layer; the stand-in knows the player and its cape, without cubes. */
public class EntityModelSet {

    /** @throws IllegalArgumentException for a layer it does not know */
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        if (layer.equals(ModelLayers.PLAYER)) {
            return part(0, 0, 0, 0, Map.of("head", part(0, 0, 0, 0, Map.of()), "body", part(0, 0, 0, 0, Map.of()),
                    "right_arm", part(-5, 2, 0, 0, Map.of()), "left_arm", part(5, 2, 0, 0, Map.of()),
                    "right_leg", part(-1.9f, 12, 0, 0, Map.of()), "left_leg", part(1.9f, 12, 0, 0, Map.of())));
        }
        if (layer.equals(ModelLayers.PLAYER_CAPE)) {
            // The cape hangs 2 px behind the body, turned to face backwards.
            return part(0, 0, 0, 0, Map.of("body", part(0, 0, 0, 0, Map.of("cape", part(0, 0, 2, (float) Math.PI, Map.of())))));
        }
        throw new IllegalArgumentException("No model for layer " + layer);
    }

    private static ModelPart part(float x, float y, float z, float yRot, Map<String, ModelPart> children) {
        return new ModelPart(x, y, z, 0, yRot, 0, children);
    }
}
