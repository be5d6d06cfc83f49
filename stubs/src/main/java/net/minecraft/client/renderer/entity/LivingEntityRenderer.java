// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

/** Draws a living entity: its model and then its layers. The stand-in's models have no cubes of their own. */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends AvatarRenderState, M extends EntityModel<S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {

    protected final M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    @Override
    public M getModel() {
        return model;
    }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    /**
     * Submits the entity from the pose at its feet: turned by the body yaw, flipped into model space
     * (y down, 1.501 blocks up), the model posed, then every layer; then what every entity has.
     */
    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180 - state.bodyRot)));
        poseStack.scale(-state.scale, -state.scale, state.scale);
        poseStack.translate(0, -1.501f, 0);
        model.setupAnim(state);
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    /** u: the white flash, v: red while hurt. */
    public static int getOverlayCoords(AvatarRenderState state, float whiteOverlayProgress) {
        return OverlayTexture.pack((int) (whiteOverlayProgress * 15), state.hasRedOverlay ? 3 : 10);
    }
}
