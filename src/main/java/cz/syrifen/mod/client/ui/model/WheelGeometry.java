package cz.syrifen.mod.client.ui.model;

/**
 * Where the slices of the wheel are, and which one the cursor means.
 *
 * <p>Kept apart from the wheel's drawing so that drawing and picking share the same arithmetic.
 * Angle zero is straight up, and {@code sin}/{@code cos} on the angle give the offset, so place 0
 * sits above centre and the rest run clockwise.</p>
 *
 * <p>Picking is by angle from the centre, so the further out the cursor reaches the more
 * forgiving it is.</p>
 */
public final class WheelGeometry {

    private WheelGeometry() {}

    /**
     * The slice under the cursor, measured from the centre of the screen.
     *
     * @return {@code -1} in the dead zone around the centre, where no slice has been chosen yet
     */
    public static int placeAt(double dx, double dy, int count, double deadZone) {
        // A count of zero or less would divide by zero below, so it answers -1 like the dead zone.
        if (count <= 0 || Math.hypot(dx, dy) < deadZone) return -1;
        // Screen y grows downward, so -dy points up. The result runs from -π to π.
        double angle = Math.atan2(dx, -dy);           // 0 = straight up, clockwise positive
        double step = Math.PI * 2.0 / count;
        // Half a step is added so each slice is centred on its angle. With 4 slices, straight left
        // is -π/2, which floors to -1 and wraps to 3.
        int place = (int) Math.floor((angle + step / 2.0) / step);
        return Math.floorMod(place, count);
    }

    /**
     * Where a slice's centre falls, in the same coordinates {@link #placeAt} is fed from.
     *
     * @return {@code {dx, dy}} — offsets from the centre of the screen
     */
    public static double[] centerOf(int place, int count, double radius) {
        // Mirrors placeAt. Place 1 of 4 is at angle π/2, which gives (radius, 0), directly to the
        // right.
        double angle = Math.PI * 2.0 * place / count;
        return new double[]{Math.sin(angle) * radius, -Math.cos(angle) * radius};
    }

    /**
     * How far out the slices sit, scaled to the screen and clamped between 40 and 84.
     */
    public static int radiusFor(int screenWidth, int screenHeight) {
        // For example, a 480 px tall screen gives 240 - 50 = 190, clamped to 84. A 200 px one
        // gives 50.
        int room = Math.min(screenWidth, screenHeight) / 2 - 50;
        return Math.max(40, Math.min(84, room));
    }
}
