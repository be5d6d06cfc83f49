package cz.syrifen.mod.core.cosmetic;

/**
 * A parsed geometry cube. Origin is the minimum corner; {@code size} extends
 * from it, optionally grown by {@code inflate}.
 */
public record Cube(
        String material, Vec3 origin, Vec3 size, CubeUv uv, float inflate, boolean mirror) {
}
