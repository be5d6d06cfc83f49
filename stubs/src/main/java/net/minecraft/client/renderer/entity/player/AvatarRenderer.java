// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3;

/** Draws players. */
public class AvatarRenderer<T extends Avatar> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {

    public AvatarRenderer(EntityRendererProvider.Context context) {
        super(new PlayerModel(context.getModelSet().bakeLayer(ModelLayers.PLAYER)));
    }

    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    /**
     * Fills the state from the entity for this frame: a standing 0.6×1.8 body, its age and yaw, its distance to the
     * camera, skin and name tag (none over the camera's own entity, as in the game).
     */
    public void extractRenderState(T entity, AvatarRenderState state, float partialTick) {
        Entity camera = Minecraft.getInstance().getCameraEntity();
        state.entityType = EntityTypes.PLAYER;
        state.ageInTicks = entity.tickCount + partialTick;
        state.bodyRot = entity.yBodyRot;
        state.boundingBoxWidth = 0.6f;
        state.boundingBoxHeight = 1.8f;
        state.eyeHeight = 1.62f;
        state.distanceToCameraSq = camera == null ? 0 : entity.distanceToSqr(camera);
        state.nameTagAttachment = new Vec3(0, state.boundingBoxHeight, 0);
        if (entity instanceof AbstractClientPlayer player) {
            state.skin = player.getSkin();
            state.nameTag = entity == camera ? null : Component.literal(player.getGameProfile().name());
        }
    }
}
