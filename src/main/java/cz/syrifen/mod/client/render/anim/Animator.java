package cz.syrifen.mod.client.render.anim;

import cz.syrifen.mod.client.render.mesh.BakedAnimation;
import cz.syrifen.mod.client.render.mesh.BakedCosmetic;

import java.util.Arrays;

/**
 * Evaluates the animations of one worn cosmetic into per-part rotations and offsets and per-material
 * strengths.
 *
 * <p>With {@code t} = {@link AnimationInput#seconds} and {@code wave(p)} = {@code sin(2π·t/p)}, each animation
 * adds to its part on its axis (angles in degrees, turned into radians; lengths in pixels, into blocks):
 * <ul>
 *   <li>spin: rotation += {@code speed·t}, wrapped to a turn;</li>
 *   <li>sway: rotation += {@code amplitude·wave(period)};</li>
 *   <li>bob: offset += {@code amplitude·wave(period)};</li>
 *   <li>flap: rotation += {@code amplitude·sin(2π·speed·t)·k}, {@code k} = 1 gliding, else
 *       {@code idle + (1 - idle)·min(1, walk)};</li>
 *   <li>sweep: offset (all axes) += {@code from + (to - from)·(0.5 - 0.5·cos(2π·t/period))};</li>
 *   <li>pulse: strength of its material ×= {@code min + (max - min)·(0.5 + 0.5·wave(period))}.</li>
 * </ul>
 * Animations on the same part or material add up (pulses multiply). With {@link AnimationInput#enabled}
 * off everything stays at rest: no rotation, no offset, strength 1.
 */
public final class Animator {

    private static final float DEG = (float) (Math.PI / 180.0);
    private static final float TAU = (float) (2 * Math.PI);

    private final BakedAnimation[] animations;

    /** x, y, z a part, radians, added to the rest angles. */
    public final float[] rotation;
    /** x, y, z a part, blocks, added to the pivot. */
    public final float[] offset;
    /** One a declared material, 1 = full colour. */
    public final float[] strength;

    public Animator(BakedCosmetic baked) {
        this.animations = baked.animations();
        this.rotation = new float[baked.parts().length * 3];
        this.offset = new float[rotation.length];
        this.strength = new float[baked.definition().materials().size()];
        Arrays.fill(strength, 1f);
    }

    /** Recomputes the outputs for this frame. */
    public void evaluate(AnimationInput in) {
        Arrays.fill(rotation, 0f);
        Arrays.fill(offset, 0f);
        Arrays.fill(strength, 1f);
        if (!in.enabled) {
            return;
        }
        float t = in.seconds;
        for (BakedAnimation a : animations) {
            float[] p = a.params();
            int at = a.part() * 3 + a.axis();
            switch (a.kind()) {
                case SPIN -> rotation[at] += (p[0] * t % 360f) * DEG;
                case SWAY -> rotation[at] += p[0] * wave(t, p[1]) * DEG;
                case BOB -> offset[at] += p[0] * wave(t, p[1]) / 16f;
                case FLAP -> rotation[at] += p[0] * (float) Math.sin(TAU * p[1] * t)
                        * (in.gliding ? 1f : p[2] + (1 - p[2]) * Math.min(1f, in.walk)) * DEG;
                case PULSE -> strength[a.material()] *= p[0] + (p[1] - p[0]) * (0.5f + 0.5f * wave(t, p[2]));
                case SWEEP -> {
                    float k = 0.5f - 0.5f * (float) Math.cos(TAU * t / p[0]);
                    for (int i = 0; i < 3; i++) {
                        offset[a.part() * 3 + i] += a.from()[i] + (a.to()[i] - a.from()[i]) * k;
                    }
                }
            }
        }
    }

    private static float wave(float t, float period) {
        return (float) Math.sin(TAU * t / period);
    }
}
