// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates: u = white flash 0..15, v = 3 hurt red, 10 none. */
public final class OverlayTexture {

    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
