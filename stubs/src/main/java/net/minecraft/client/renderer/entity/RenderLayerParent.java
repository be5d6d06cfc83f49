// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.client.renderer.entity;

/** A renderer that owns a model its layers draw on. */
public interface RenderLayerParent<S, M> {

    M getModel();
}
