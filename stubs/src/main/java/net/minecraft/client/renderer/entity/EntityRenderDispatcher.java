// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.renderer.entity;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.world.entity.EntityTypes;

/** Holds the entity renderers; the stand-in has only the player's. */
public class EntityRenderDispatcher {

    private AvatarRenderer<AbstractClientPlayer> avatarRenderer;

    /**
     * The player renderer, built on first use (the client builds it at start). Building it fires
     * {@link LivingEntityRenderLayerRegistrationCallback} with it, as the game does.
     */
    @SuppressWarnings("unchecked")
    public AvatarRenderer<AbstractClientPlayer> getAvatarRenderer() {
        if (avatarRenderer == null) {
            EntityRendererProvider.Context context = new EntityRendererProvider.Context(
                    new EntityModelSet(), new EquipmentAssetManager());
            AvatarRenderer<AbstractClientPlayer> renderer = new AvatarRenderer<>(context);
            LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderers(EntityTypes.PLAYER, renderer,
                    layer -> renderer.addLayer((RenderLayer<AvatarRenderState, PlayerModel>) layer), context);
            avatarRenderer = renderer;
        }
        return avatarRenderer;
    }
}
