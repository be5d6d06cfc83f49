// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** The model layers the stand-in knows. */
public final class ModelLayers {

    public static final ModelLayerLocation PLAYER = new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "main");
    public static final ModelLayerLocation PLAYER_CAPE = new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "cape");

    private ModelLayers() {
    }
}
