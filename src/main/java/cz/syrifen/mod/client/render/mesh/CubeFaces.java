package cz.syrifen.mod.client.render.mesh;

import cz.syrifen.mod.core.cosmetic.Face;
import cz.syrifen.mod.core.cosmetic.UvRect;

import java.util.EnumMap;
import java.util.Map;

/**
 * The faces of a cube in model space (pixels, y down, the front looking to -z).
 *
 * <p>Faces: {@code NORTH} at min z, {@code SOUTH} at max z, {@code WEST} at min x, {@code EAST} at max x,
 * {@code UP} at min y (the top as drawn, y points down) and {@code DOWN} at max y.
 *
 * <p>Box UV net of a w×h×d cube at (u, v), 2(w + d) wide and d + h tall:
 * <pre>
 *            u+d     u+d+w   u+d+2w
 *   v        | UP    | DOWN  |
 *   v+d  WEST| NORTH | EAST  | SOUTH
 *   v+d+h
 * </pre>
 * A mirrored cube swaps the WEST and EAST rectangles and reads every rectangle right to left. The DOWN
 * rectangle of the net is read bottom to top; rectangles given per face are read as written: (u0, v0) at
 * the face's top left seen from outside.
 */
final class CubeFaces {

    private CubeFaces() {
    }

    /** The box UV net's rectangle for every face, in texels. */
    static Map<Face, UvRect> netRects(float u, float v, float w, float h, float d, boolean mirror) {
        Map<Face, UvRect> rects = new EnumMap<>(Face.class);
        rects.put(Face.UP, new UvRect(u + d, v, u + d + w, v + d));
        rects.put(Face.DOWN, new UvRect(u + d + w, v, u + d + w + w, v + d));
        rects.put(mirror ? Face.EAST : Face.WEST, new UvRect(u, v + d, u + d, v + d + h));
        rects.put(Face.NORTH, new UvRect(u + d, v + d, u + d + w, v + d + h));
        rects.put(mirror ? Face.WEST : Face.EAST, new UvRect(u + d + w, v + d, u + d + w + d, v + d + h));
        rects.put(Face.SOUTH, new UvRect(u + d + w + d, v + d, u + 2 * (d + w), v + d + h));
        return rects;
    }

    /**
     * Writes one face of the cube from {@code origin - inflate} to {@code origin + size + inflate}: four corners
     * of x, y, z (pixels), u, v (texels) in {@code out}, in the order top left, top right, bottom right,
     * bottom left seen from outside, so the negated Newell normal points out of the cube.
     *
     * @param explicit whether the rectangle was given per face rather than taken from the box net
     */
    static void face(float ox, float oy, float oz, float w, float h, float d, float inflate,
                     Face side, UvRect rect, boolean mirror, boolean explicit, float[] out) {
        float x0 = ox - inflate, y0 = oy - inflate, z0 = oz - inflate;
        float x1 = ox + w + inflate, y1 = oy + h + inflate, z1 = oz + d + inflate;
        // The top left corner, then one step to the right (r) and one step down (s) across the face.
        float[] c = switch (side) {
            case NORTH -> new float[] {x0, y0, z0, x1 - x0, 0, 0, 0, y1 - y0, 0};
            case SOUTH -> new float[] {x1, y0, z1, x0 - x1, 0, 0, 0, y1 - y0, 0};
            case WEST -> new float[] {x0, y0, z1, 0, 0, z0 - z1, 0, y1 - y0, 0};
            case EAST -> new float[] {x1, y0, z0, 0, 0, z1 - z0, 0, y1 - y0, 0};
            case UP -> new float[] {x0, y0, z1, x1 - x0, 0, 0, 0, 0, z0 - z1};
            case DOWN -> new float[] {x0, y1, z0, x1 - x0, 0, 0, 0, 0, z1 - z0};
        };
        boolean flipU = mirror && !explicit;
        boolean flipV = side == Face.DOWN && !explicit;
        float ul = flipU ? rect.u1() : rect.u0(), ur = flipU ? rect.u0() : rect.u1();
        float vt = flipV ? rect.v1() : rect.v0(), vb = flipV ? rect.v0() : rect.v1();
        for (int i = 0; i < 4; i++) {
            // Corners 1 and 2 are on the right, 2 and 3 at the bottom.
            int r = i == 1 || i == 2 ? 1 : 0, s = i >= 2 ? 1 : 0;
            out[i * 5] = c[0] + r * c[3] + s * c[6];
            out[i * 5 + 1] = c[1] + r * c[4] + s * c[7];
            out[i * 5 + 2] = c[2] + r * c[5] + s * c[8];
            out[i * 5 + 3] = r == 1 ? ur : ul;
            out[i * 5 + 4] = s == 1 ? vb : vt;
        }
    }
}
