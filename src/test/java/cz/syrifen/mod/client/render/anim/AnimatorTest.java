/*
 * Parses and bakes a cosmetic with parts a and b (b a child of a) and one material m, then
 * evaluates Animator at a fixed time and checks its arrays: rotation and offset hold three floats
 * per part, a before b, and strength holds one per material. The test then sets gliding and
 * finally turns animation off.
 */
package cz.syrifen.mod.client.render.anim;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import cz.syrifen.mod.client.render.mesh.MeshBaker;
import cz.syrifen.mod.core.cosmetic.CosmeticParser;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class AnimatorTest {

    /**
     * Multiplying degrees by DEG gives radians.
     */
    private static final float DEG = (float) (Math.PI / 180);

    @Test
    void everyKindMovesItsPartOrMaterial() {
        String json = """
                {"format": 1, "slot": "back", "materials": {"m": {"texture": "x"}},
                 "geometry": {"texture": [16, 16], "parts": [
                   {"name": "a", "cubes": [{"material": "m", "origin": [0, 0, 0], "size": [1, 1, 1], "uv": [0, 0]}]},
                   {"name": "b", "parent": "a"}]},
                 "animations": [
                   {"kind": "spin", "part": "a", "speed": 90},
                   {"kind": "sway", "part": "a", "axis": "x", "amplitude": 10, "period": 2},
                   {"kind": "bob", "part": "b", "amplitude": 2, "period": 2},
                   {"kind": "flap", "part": "b", "axis": "z", "amplitude": 20, "speed": 1, "idle": 0.5},
                   {"kind": "pulse", "material": "m", "min": 0.2, "max": 1, "period": 2},
                   {"kind": "sweep", "part": "b", "from": [0, 0, 0], "to": [16, 0, 0], "period": 2}]}
                """;
        Animator animator = new Animator(MeshBaker.bake(
                CosmeticParser.parse(Identifier.fromNamespaceAndPath("syrifen", "t"), json).value()));
        AnimationInput in = new AnimationInput();
        in.enabled = true;
        // A quarter second: a 2 s wave is at sin(45°), a 1 Hz flap at its top.
        in.seconds = 0.25f;
        float wave = (float) Math.sin(Math.PI / 4);
        float sweep = 0.5f - 0.5f * wave;
        animator.evaluate(in);
        assertArrayEquals(new float[] {10 * wave * DEG, 22.5f * DEG, 0, 0, 0, 10 * DEG}, animator.rotation, 1e-5f);
        assertArrayEquals(new float[] {0, 0, 0, sweep, 2 * wave / 16, 0}, animator.offset, 1e-5f);
        assertArrayEquals(new float[] {0.2f + 0.8f * (0.5f + 0.5f * wave)}, animator.strength, 1e-5f);

        // Gliding flaps fully; switched off, everything rests.
        in.gliding = true;
        // While gliding, b flaps at its full 20° amplitude.
        animator.evaluate(in);
        assertArrayEquals(new float[] {0, 0, 20 * DEG}, java.util.Arrays.copyOfRange(animator.rotation, 3, 6), 1e-5f);
        in.enabled = false;
        // Turned off, every rotation and offset is 0 and strength rests at 1.
        animator.evaluate(in);
        assertArrayEquals(new float[6], animator.rotation);
        assertArrayEquals(new float[6], animator.offset);
        assertArrayEquals(new float[] {1}, animator.strength);
    }
}
