// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** Factories of the render types. */
public final class RenderTypes {

    private RenderTypes() {
    }

    /**
     * Each stub render type carries only a name and a texture, none of the drawing setup the
     * game's render types hold.
     */
    public static RenderType entityCutoutCull(Identifier texture) {
        return new RenderType("entity_cutout_cull", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    public static RenderType text(Identifier texture) {
        return new RenderType("text", texture);
    }

    public static RenderType textSeeThrough(Identifier texture) {
        return new RenderType("text_see_through", texture);
    }
}
