// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** Names one model layer. */
public record ModelLayerLocation(Identifier model, String layer) {
}
