// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.util;

/** Maths helpers. */
public final class Mth {

    private Mth() {
    }

    /** The angle in degrees wrapped to [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360f;
        if (wrapped >= 180f) {
            wrapped -= 360f;
        }
        if (wrapped < -180f) {
            wrapped += 360f;
        }
        return wrapped;
    }
}
