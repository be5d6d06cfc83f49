/*
 * Draws a player's worn cosmetics in the render-layer submit pass. submit finds the player's slot,
 * fills the slot's shared animation input from the render state, and then submitWorn walks the
 * worn array. For each cosmetic it pushes a pose, anchors it to the cape rig, the head or the
 * body, and draw submits one custom-geometry node for each baked material. fillInput has to run
 * before submitWorn, because draw reads the input that fillInput rewrites every frame.
 */
package cz.syrifen.mod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import cz.syrifen.mod.client.render.anim.AnimationInput;
import cz.syrifen.mod.client.render.mesh.BakedCosmetic;
import cz.syrifen.mod.client.render.mesh.BakedMaterial;
import cz.syrifen.mod.client.render.mesh.PartMatrices;
import cz.syrifen.mod.core.Slot;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Draws the equipped cosmetics of a player as a render layer, anchored to the
 * player model's bones or to the cape.
 */
public final class CosmeticLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
	/** Unlit layers (emissive/glow) render at the maximum light level. */
	static final int FULL_BRIGHT = 0x00F000F0;
	/**
	 * May be null, and then submitWorn skips every cape cosmetic.
	 */
	private final CapeRig cape;

	public CosmeticLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, CapeRig cape) {
		super(parent);
		this.cape = cape;
	}

	@Override
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
					   AvatarRenderState state, float yRot, float xRot) {
		PlayerSlot slot = RenderHooks.slotOf(state);
		if (slot == null || !slot.drawsCosmetics()) return;
		// The animation input is rewritten here, before any cosmetic reads it in draw.
		fillInput(slot, state);
		int overlay = LivingEntityRenderer.getOverlayCoords(state, 0.0f);
		submitWorn(slot, getParentModel(), cape, state, poseStack, collector, packedLight, overlay);
	}

	/** Draws every worn cosmetic at the model's bone transforms. */
	static void submitWorn(PlayerSlot slot, PlayerModel model, CapeRig cape,
						   AvatarRenderState state, PoseStack poseStack,
						   SubmitNodeCollector collector, int packedLight, int overlay) {
		for (int i = 0; i < slot.wornCount; i++) {
			WornCosmetic worn = slot.worn[i];
			BakedCosmetic baked = worn.mesh.baked();
			// Blocked cosmetics are skipped before a pose is pushed, so no push is left unmatched.
			if (CosmeticMeshes.isBlocked(baked.definition().id())) continue;
			boolean isCape = baked.definition().isCape();
			if (isCape && cape == null) continue;
			poseStack.pushPose();
			try {
				if (isCape) {
					cape.apply(poseStack, state);
					// Capes always get NO_OVERLAY and ignore the overlay computed in submit.
					draw(worn, slot.input, poseStack, collector, packedLight, OverlayTexture.NO_OVERLAY);
				} else {
					// Non-cape cosmetics start from the model root; a HEAD anchor then follows the
					// head part, and every other anchor follows the body.
					model.root().translateAndRotate(poseStack);
					if (worn.slot.anchor() == Slot.Anchor.HEAD) model.head.translateAndRotate(poseStack);
					else model.body.translateAndRotate(poseStack);
					draw(worn, slot.input, poseStack, collector, packedLight, overlay);
				}
			} catch (RuntimeException e) {
				// a cosmetic whose draw throws is blocked, so it cannot break the
				// player model below it
				CosmeticMeshes.block(baked.definition().id(), "failed to draw", e);
			} finally {
				// The pop runs in finally, so the pose stack stays balanced even when draw throws
				// and the cosmetic gets blocked.
				poseStack.popPose();
			}
		}
	}

	private static void draw(WornCosmetic worn, AnimationInput input, PoseStack poseStack,
							 SubmitNodeCollector collector, int packedLight, int overlay) {
		BakedCosmetic baked = worn.mesh.baked();
		input.headAnchored = worn.slot.anchor() == Slot.Anchor.HEAD;
		// The animator is evaluated only when there are animations; otherwise its rotation, offset
		// and strength keep their current values.
		if (baked.animations().length > 0) worn.animator.evaluate(input);
		if (worn.dynamic) PartMatrices.compute(baked, worn.animator.rotation, worn.animator.offset, worn.partMatrices);
		BakedMaterial[] materials = baked.materials();
		for (int m = 0; m < materials.length; m++) {
			BakedMaterial material = materials[m];
			// The per-material alpha comes from the strength array, and a material index past its
			// end uses 1. For example, with a strength array of length 2, material index 3 draws
			// at full alpha.
			float alpha = worn.animator.strength.length > material.index()
					? worn.animator.strength[material.index()] : 1f;
			int color = WornCosmetic.scale(worn.colors[m], alpha);
			// Materials flagged fullBright ignore the world light.
			int light = worn.mesh.fullBright()[m] ? FULL_BRIGHT : packedLight;
			MeshDraw draw = MeshDraw.obtain(baked, material, color, light, overlay,
					worn.dynamic ? worn.partMatrices : null);
			collector.submitCustomGeometry(poseStack, worn.mesh.types()[m], draw);
			RenderStats.INSTANCE.layersSubmitted++;
			RenderStats.INSTANCE.quadsSubmitted += material.quadCount();
		}
	}

	/** Render state -> animator input. */
	static void fillInput(PlayerSlot slot, AvatarRenderState state) {
		AnimationInput in = slot.input;
		long now = System.nanoTime();
		// The first frame gets a delta of 0. After that, delta is the seconds since the last
		// frame, clamped to the range 0 to 0.25: a 40 ms gap gives 0.04, and a 2 s stall gives
		// 0.25.
		in.delta = slot.lastFrameNanos == 0L ? 0f
				: Math.min(0.25f, Math.max(0f, (now - slot.lastFrameNanos) / 1.0E9f));
		slot.lastFrameNanos = now;
		// Ticks are converted at 20 per second, so 100 ticks give 5.0 seconds.
		in.seconds = state.ageInTicks / 20.0f;
		in.walk = state.walkAnimationSpeed;
		in.sneaking = state.isCrouching;
		in.gliding = state.isFallFlying;
		in.swimming = state.isVisuallySwimming;
		in.headYaw = state.yRot;
		in.headPitch = state.xRot;
		in.turnRate = slot.turnRate;
		in.airborne = slot.airborne;
		in.vertical = slot.vertical;
		in.enabled = PlayerTracker.animations;
	}
}
