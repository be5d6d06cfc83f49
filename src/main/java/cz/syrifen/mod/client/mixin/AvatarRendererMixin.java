/*
 * Hooks the end of the avatar renderer's state extraction and hands the entity, with the render
 * state the game just filled, to RenderHooks.
 */
package cz.syrifen.mod.client.mixin;

import cz.syrifen.mod.client.render.RenderHooks;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets the cosmetics read every player's state right after the game extracted it. */
@Mixin(AvatarRenderer.class)
abstract class AvatarRendererMixin {

    /**
     * At TAIL the game's own writes to the state are done, so whatever the hook sets there is not
     * overwritten by them.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;"
            + "Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
    private void syrifen$afterExtract(Avatar entity, AvatarRenderState state, float partialTick, CallbackInfo ci) {
        RenderHooks.afterExtract(entity, state);
    }
}
