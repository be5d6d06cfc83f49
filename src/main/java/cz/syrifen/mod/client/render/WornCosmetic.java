package cz.syrifen.mod.client.render;

import cz.syrifen.mod.client.render.anim.Animator;
import cz.syrifen.mod.client.render.mesh.BakedMaterial;
import cz.syrifen.mod.core.ColorChannel;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.Tint;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;

import org.joml.Matrix4f;

/**
 * One equipped cosmetic on the player: its mesh, its slot, its animator, and the colours precomputed to draw.
 */
final class WornCosmetic {

    final CosmeticMeshes.Entry mesh;

    final Slot slot;

    /** The animation state, so that an animation can be played on a specific player. */
    final Animator animator;

    /** Colour per material, ARGB, resolved once at construction. */
    final int[] colors;

    /**
     * One matrix per part when the cosmetic has moving parts; empty for everything rigid.
     */
    final Matrix4f[] partMatrices;

    /** Whether any of the cosmetic's parts moves, and needs to be drawn through per-part matrices. */
    final boolean dynamic;

    WornCosmetic(CosmeticMeshes.Entry mesh, Slot slot, Tint tint) {
        this.mesh = mesh;
        this.slot = slot;
        this.animator = new Animator(mesh.baked());
        CosmeticDefinition definition = mesh.baked().definition();
        BakedMaterial[] materials = mesh.baked().materials();
        this.colors = new int[materials.length];
        for (int i = 0; i < colors.length; i++) {
            // Opaque alpha over the resolved RGB.
            colors[i] = 0xFF00_0000 | colorOf(definition, materials[i].material().tint(), tint);
        }
        this.dynamic = mesh.baked().hasDynamicParts();
        // A rigid cosmetic gets a zero-length array, so no matrices are allocated.
        this.partMatrices = new Matrix4f[dynamic ? mesh.baked().parts().length : 0];
        for (int i = 0; i < partMatrices.length; i++) {
            partMatrices[i] = new Matrix4f();
        }
    }

    /**
     * A material's colour to draw: the tint's value for the channel, or the definition's default colour.
     *
     * @return RGB, no alpha; white without a channel on the material
     */
    static int colorOf(CosmeticDefinition definition, ColorChannel channel, Tint tint) {
        if (channel == null) {
            // White, without consulting the tint or the definition's default.
            return 0xFF_FFFF;
        }
        // White is passed to the definition as the fallback for this channel.
        int fallback = definition.defaultColor(channel, 0xFF_FFFF);
        // A null tint is treated as Tint.NONE.
        int rgb = (tint == null ? Tint.NONE : tint).resolve(channel, fallback);
        // Drops any alpha bits the tint or the definition may carry.
        return rgb & 0xFF_FFFF;
    }

    /**
     * Multiplies a colour's RGB channels by a strength, keeping its alpha.
     *
     * @param strength <code>0</code>&nbsp;– black, <code>1</code>&nbsp;– full colour; below 0 it is cut to 0,
     *             from 1 up the colour is returned unchanged
     */
    static int scale(int argb, float strength) {
        // Never brightens: 1 or more returns the colour as is. A NaN strength turns every channel
        // black, since Math.round(NaN) is 0.
        if (strength >= 1) {
            return argb;
        }
        float s = Math.max(0, strength);
        // Rounds to nearest: scale(0xFF804020, 0.5f) gives 0xFF402010, and a channel of 1 at 0.5
        // stays 1.
        int r = Math.round(((argb >> 16) & 0xFF) * s);
        int g = Math.round(((argb >> 8) & 0xFF) * s);
        int b = Math.round((argb & 0xFF) * s);
        return (argb & 0xFF00_0000) | (r << 16) | (g << 8) | b;
    }
}
