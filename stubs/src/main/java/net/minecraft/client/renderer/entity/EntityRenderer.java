// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity from its render state. */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {

    /** Submits what every entity has over its body, from the pose at its feet; the stand-in draws no name tags. */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
    }
}
