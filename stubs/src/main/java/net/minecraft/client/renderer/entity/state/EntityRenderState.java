// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.renderer.entity.state;

/** What a renderer draws an entity from; the stand-in keeps every field on {@link AvatarRenderState}. */
public class EntityRenderState {
}
