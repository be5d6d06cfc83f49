package cz.syrifen.mod.core.cosmetic;

import cz.syrifen.mod.core.ColorChannel;

/** A named texture and render mode used by one or more authored parts. */
public record Material(
        String name, String texture, ColorChannel tint, RenderMode mode) {
    /** Namespace-relative cosmetic texture path. */
    public String texturePath() {
        // Texture "hat/red" gives "textures/cosmetic/hat/red.png".
        return "textures/cosmetic/" + texture + ".png";
    }
}
