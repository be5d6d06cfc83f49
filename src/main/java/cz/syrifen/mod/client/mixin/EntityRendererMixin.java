package cz.syrifen.mod.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import cz.syrifen.mod.client.render.Overhead;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Submits a player's badge and bubble where the game submits the name tag: at the end of the entity's
 * submit, from the pose at its feet. Also when no name tag is shown, so a bubble still floats over the body.
 */
@Mixin(EntityRenderer.class)
abstract class EntityRendererMixin {

    @Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/EntityRenderState;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;"
            + "Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V", at = @At("TAIL"))
    private void syrifen$overhead(EntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                                  CameraRenderState camera, CallbackInfo ci) {
        if (state instanceof AvatarRenderState avatar) {
            Overhead.submit(avatar, poseStack, collector, camera);
        }
    }
}
