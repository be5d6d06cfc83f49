package cz.syrifen.mod.client.render.mesh;

import org.joml.Matrix4f;

/**
 * Local and model matrices of baked parts.
 */
public final class PartMatrices {

    private PartMatrices() {
    }

    /**
     * The part's own transform: translate to the pivot (plus the offset), rotate by the rest angles
     * plus the given deltas in ZYX order, then translate back from the pivot.
     *
     * @param out what to fill; returned.
     */
    public static Matrix4f local(BakedPart part, float dx, float dy, float dz,
                                 float ox, float oy, float oz, Matrix4f out) {
        // translation() overwrites out, so its previous contents do not matter. The offset applies
        // only to the first translation, so it moves the part without moving the point it rotates
        // around.
        return out.translation(ox + part.pivotX(), oy + part.pivotY(),
                        oz + part.pivotZ())
                .rotateZYX(part.restZ() + dz, part.restY() + dy, part.restX() + dx)
                .translate(-part.pivotX(), -part.pivotY(), -part.pivotZ());
    }

    /**
     * Fills {@code out} with every part's model matrix: the parent's multiplied by the part's own.
     *
     * <p>Parents are read back out of {@code out}, so each parent must come before its children.</p>
     *
     * @param rotation one (x, y, z) rotation triple per part, in radians.
     * @param offset   one (x, y, z) offset triple per part.
     * @param out      one matrix per part; filled in.
     */
    public static void compute(BakedCosmetic cosmetic, float[] rotation, float[] offset, Matrix4f[] out) {
        BakedPart[] parts = cosmetic.parts();
        for (int i = 0; i < parts.length; i++) {
            BakedPart part = parts[i];
            int k = i * 3;
            // rotation and offset need at least 3 × parts.length entries. Every out[i] must be a
            // separate, non-null matrix.
            local(part, rotation[k], rotation[k + 1], rotation[k + 2],
                    offset[k], offset[k + 1], offset[k + 2], out[i]);
            if (part.parent() >= 0) {
                // mulLocal gives parent × local, so the part's own transform is applied first and
                // the parent's after it.
                out[i].mulLocal(out[part.parent()]);
            }
        }
    }
}
