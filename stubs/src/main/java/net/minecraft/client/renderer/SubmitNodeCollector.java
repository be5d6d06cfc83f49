// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Collects what a frame submits. The stand-in runs each geometry callback at once into a vertex consumer
 * that keeps the posed positions and colours, and keeps one {@link Submitted} a call.
 */
public class SubmitNodeCollector {

    private final List<Submitted> submitted = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        Recorder recorder = new Recorder();
        renderer.render(poseStack.last().copy(), recorder);
        submitted.add(new Submitted(type, recorder.xyz.stream().mapToDouble(Float::doubleValue).toArray(),
                recorder.argb.stream().mapToInt(Integer::intValue).toArray()));
    }

    /** Everything submitted so far, in order. */
    public List<Submitted> submitted() {
        return submitted;
    }

    /** Draws geometry into the consumer of its render type. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    /**
     * One submit: its render type, x, y, z of every vertex written, and their ARGB colours.
     */
    public record Submitted(RenderType type, double[] xyz, int[] argb) {
        public int quads() {
            return argb.length / 4;
        }
    }

    private static final class Recorder implements VertexConsumer {
        private final List<Float> xyz = new ArrayList<>();
        private final List<Integer> argb = new ArrayList<>();

        @Override
        public VertexConsumer addVertex(float x, float y, float z, int color, float u, float v, int overlay,
                                        int light, float nx, float ny, float nz) {
            xyz.addAll(List.of(x, y, z));
            argb.add(color);
            return this;
        }
    }
}
