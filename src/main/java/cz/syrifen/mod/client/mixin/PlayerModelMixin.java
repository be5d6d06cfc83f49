/*
 * Hooks the end of the player model's per-frame setupAnim and passes the model and its render
 * state to EmotePoser, so emote rotations land on the finished game pose.
 */
package cz.syrifen.mod.client.mixin;

import cz.syrifen.mod.client.render.EmotePoser;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds the emote pose once the game has posed the player model for the frame. */
@Mixin(PlayerModel.class)
abstract class PlayerModelMixin {

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V", at = @At("TAIL"))
    private void syrifen$poseEmote(AvatarRenderState state, CallbackInfo ci) {
        // The cast through Object compiles because the mixin class is not a PlayerModel in source;
        // at run time this is the model.
        EmotePoser.apply((PlayerModel) (Object) this, state);
    }
}
