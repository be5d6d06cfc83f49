/*
 * Adds a tracked emote's offsets onto the vanilla player model's six main parts, but only when the
 * player's slot has an active pose. For each bone, pose values 0 to 2 are added to the x, y and z
 * rotations and values 3 to 5 to the x, y and z positions, so the emote stacks on the parts'
 * current transforms instead of replacing them.
 */
package cz.syrifen.mod.client.render;

import cz.syrifen.mod.client.render.rules.EmotePose;
import cz.syrifen.mod.core.emote.Bone;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/**
 * Poses the vanilla player model by a tracked emote: the 6-DoF offsets added
 * onto each part's current transform.
 */
public final class EmotePoser {
	private EmotePoser() {
	}

	public static void apply(PlayerModel model, AvatarRenderState state) {
		PlayerSlot slot = RenderHooks.slotOf(state);
		if (slot == null || !slot.pose.active()) return;
		EmotePose pose = slot.pose;
		add(model.head, pose, Bone.HEAD);
		add(model.body, pose, Bone.BODY);
		add(model.leftArm, pose, Bone.LEFT_ARM);
		add(model.rightArm, pose, Bone.RIGHT_ARM);
		add(model.leftLeg, pose, Bone.LEFT_LEG);
		add(model.rightLeg, pose, Bone.RIGHT_LEG);
	}

	private static void add(ModelPart part, EmotePose pose, Bone bone) {
		part.xRot += pose.get(bone, 0);
		part.yRot += pose.get(bone, 1);
		part.zRot += pose.get(bone, 2);
		part.x += pose.get(bone, 3);
		part.y += pose.get(bone, 4);
		part.z += pose.get(bone, 5);
	}
}
