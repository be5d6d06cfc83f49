package cz.syrifen.mod.client.render.mesh;

import cz.syrifen.mod.core.cosmetic.Animation;
import cz.syrifen.mod.core.cosmetic.Vec3;

import java.util.List;

/**
 * One animation with its names resolved to indices.
 *
 * @param part     part index, -1 when the kind moves no part
 * @param material material declaration index, -1 when the kind fades no material
 * @param axis     0, 1, 2 for x, y, z; -1 without an axis
 * @param params   the kind's parameters in {@link Animation.Kind#params()} order
 * @param from     sweep start in blocks (x, y, z), zeros for other kinds
 * @param to       sweep end in blocks
 */
public record BakedAnimation(Animation.Kind kind, int part, int material, int axis, float[] params,
                             float[] from, float[] to) {

    static BakedAnimation of(Animation animation, int part, int material) {
        List<Animation.Param> declared = animation.kind().params();
        float[] params = new float[declared.size()];
        for (int i = 0; i < params.length; i++) {
            Animation.Param p = declared.get(i);
            params[i] = animation.params().getOrDefault(p.name(), p.fallback()).floatValue();
        }
        int axis = animation.axis() == null ? -1 : "xyz".indexOf(animation.axis());
        return new BakedAnimation(animation.kind(), part, material, axis, params,
                blocks(animation.from()), blocks(animation.to()));
    }

    private static float[] blocks(Vec3 pixels) {
        return pixels == null ? new float[3]
                : new float[] {pixels.x() / 16f, pixels.y() / 16f, pixels.z() / 16f};
    }
}
