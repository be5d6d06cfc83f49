// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

/** A posable node of a model: offset in pixels, angles in radians, named children. */
public final class ModelPart {

    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    private final float[] rest;
    private final Map<String, ModelPart> children;

    public ModelPart(float x, float y, float z, float xRot, float yRot, float zRot, Map<String, ModelPart> children) {
        this.rest = new float[] {x, y, z, xRot, yRot, zRot};
        this.children = children;
        resetPose();
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** Moves the pose to this part: offset in blocks, then the angles in Z, Y, X order. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0 || yRot != 0 || zRot != 0) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    /** Puts this part and its children back to their rest pose. */
    public void resetPose() {
        x = rest[0];
        y = rest[1];
        z = rest[2];
        xRot = rest[3];
        yRot = rest[4];
        zRot = rest[5];
        children.values().forEach(ModelPart::resetPose);
    }
}
