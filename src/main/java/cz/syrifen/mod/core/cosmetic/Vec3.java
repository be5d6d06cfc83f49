package cz.syrifen.mod.core.cosmetic;

/** Three floats from a data file: a point, size or rotation, in pixels or degrees. */
public record Vec3(float x, float y, float z) {

    public static final Vec3 ZERO = new Vec3(0f, 0f, 0f);

    /** The first three values of {@code xyz}. */
    public static Vec3 of(float[] xyz) {
        return new Vec3(xyz[0], xyz[1], xyz[2]);
    }
}
