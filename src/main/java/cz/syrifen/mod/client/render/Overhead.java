package cz.syrifen.mod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import cz.syrifen.mod.core.api.WardrobeServices;
import cz.syrifen.mod.core.emote.BubbleDefinition;
import cz.syrifen.mod.live.Service;
import cz.syrifen.mod.live.Streamer;

import java.util.ArrayDeque;
import java.util.Set;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the live badge and the emote bubble over the player nameplate from the
 * render state. The badge is submitted twice — {@code text} for the visible
 * side, and {@code textSeeThrough} at low opacity behind walls unless the
 * player is sneaking.
 */
public final class Overhead {

	/** World units one sprite pixel covers. */
	static final float TEXT_SCALE = 0.025F;

	/** Extra height of the nameplate when a scoreboard row is shown. */
	static final float SCORE_SHIFT = 0.25875F;

	/** Icon edge in sprite pixels. */
	static final float ICON = 9F;

	/** Gap between badge icons and above the nameplate, in sprite pixels. */
	static final float GAP = 2F;

	/** How far a non-popping bubble rises over its lifetime. */
	static final float BUBBLE_RISE = 0.5F;

	/** Every streamer service a badge can show, in display order. */
	private static final Service[] SERVICES = Service.values();

	/** The badge icon of each service, indexed by its ordinal. */
	private static final Identifier[] BADGE_TEXTURES = new Identifier[SERVICES.length];

	static {
		// Indexed by ordinal so a lookup needs no map; the icon path comes from service.id().
		for (final Service service : SERVICES)
			BADGE_TEXTURES[service.ordinal()] =
					Identifier.fromNamespaceAndPath("syrifen", "textures/gui/badge/" + service.id() + ".png");
	}

	private Overhead() {
	}


	/**
	 * Draws the badge and the emote bubble of one player, each only when asked for.
	 *
	 * @param state the extracted render state, with the tag position
	 * @param poseStack the world pose stack to draw into
	 * @param collector the world node collector
	 * @param camera the extracted camera, for billboarding
	 */
	public static void submit(final AvatarRenderState state, final PoseStack poseStack,
			final SubmitNodeCollector collector, final CameraRenderState camera) {
		final PlayerSlot slot = RenderHooks.slotOf(state);
		// Without an orientation the sprites cannot be turned toward the camera, so nothing is
		// drawn.
		if (slot == null || camera == null || camera.orientation == null) return;
		try {
			final boolean badge = submitBadge(slot, state, poseStack, collector, camera);
			// The badge goes first because the bubble's height depends on whether one was drawn.
			if (slot.bubble != null)
				submitBubble(slot, state, badge, poseStack, collector, camera);
		} catch (final RuntimeException e) {
			// One key for every player, so only the first failure anywhere is logged.
			LogOnce.warn("overhead", "could not draw the badge or bubble of a player", e);
		}
	}

	/**
	 * @param slot the player
	 * @return the services on which they are live, empty whenever the badge is
	 * switched off or the player is not a streamer
	 */
	static Set<Service> liveServices(final PlayerSlot slot) {
		// The qa override is consulted only after the setting and the streamer check pass.
		if (!PlayerTracker.showLiveBadge || !Streamer.isOwner(slot.uuid)) return Set.of();
		final Set<Service> forced = RenderQa.BADGES.get(slot.uuid);
		if (forced != null) return forced;
		try {
			final Set<Service> live = WardrobeServices.badges.liveServicesOf(slot.uuid);
			// A null answer from the provider counts as not live.
			return live == null ? Set.of() : live;
		} catch (final RuntimeException e) {
			// A broken provider must not stop the render loop.
			LogOnce.warn("provider|badges", "the live badge provider failed", e);
			return Set.of();
		}
	}

	/**
	 * Draws the live badge: the icon of every live service that has one, side by
	 * side above the nameplate.
	 *
	 * @return whether a badge was drawn
	 */
	private static boolean submitBadge(final PlayerSlot slot, final AvatarRenderState state,
			final PoseStack poseStack, final SubmitNodeCollector collector, final CameraRenderState camera) {
		final Vec3 attachment = state.nameTagAttachment;
		if (state.nameTag == null || attachment == null) return false;
		final Set<Service> live = liveServices(slot);
		if (live.isEmpty()) return false;

		// Only the services whose icon exists take a width, so a missing icon
		// never leaves a gap between its neighbours.
		int count = 0;
		for (final Service service : SERVICES)
			if (live.contains(service) && CosmeticMeshes.textureExists(BADGE_TEXTURES[service.ordinal()])) ++count;
		// The same filter as the layout loop below, so the width matches the icons actually drawn.
		if (count == 0) {
			LogOnce.warn("badge|textures",
					"no live badge icon textures (textures/gui/badge/<service>.png) were found", null);
			return false;
		}
		poseStack.pushPose();
		final float lift = state.scoreText != null ? SCORE_SHIFT : 0F;
		// Half a block above the tag attachment, raised by the score row when one is shown.
		poseStack.translate(attachment.x, attachment.y + 0.5 + lift, attachment.z);
		rotate(poseStack, camera);
		// The negative y scale makes sprite y grow downward, so top < bottom means higher on
		// screen.
		poseStack.scale(TEXT_SCALE, -TEXT_SCALE, TEXT_SCALE);
		// Without extra ears nameTop is −1, bottom −3 and top −12; with them −11, −13, −22.
		final float nameTop = (state.showExtraEars ? -10F : 0F) - 1F;
		final float bottom = nameTop - GAP;
		final float top = bottom - ICON;
		final int light = state.lightCoords;

		// Lay the icons out from the middle, so the row is centred on the nameplate.
		final float width = count * ICON + (count - 1) * GAP;
		float left = -width / 2F;
		for (final Service service : SERVICES) {
			final Identifier texture = BADGE_TEXTURES[service.ordinal()];
			if (!live.contains(service) || !CosmeticMeshes.textureExists(texture)) continue;
			sprite(collector, poseStack, RenderTypes.text(texture), left, top, left + ICON, bottom, 0xFFFFFFFF, light);
			// Sneaking players get no see-through copy; 0x20 alpha is 32/255.
			if (!state.isDiscrete)
				sprite(collector, poseStack, RenderTypes.textSeeThrough(texture), left, top, left + ICON, bottom,
						0x20FFFFFF, light);
			left += ICON + GAP;
		}
		poseStack.popPose();
		RenderStats.INSTANCE.badgesDrawn++;
		return true;
	}

	/**
	 * Draws the emote bubble above the nameplate (and the badge, when one was
	 * drawn) of one player, fading in and out from its tick counter.
	 */
	private static void submitBubble(final PlayerSlot slot, final AvatarRenderState state, final boolean badge,
			final PoseStack poseStack, final SubmitNodeCollector collector, final CameraRenderState camera) {
		final BubbleDefinition bubble = slot.bubble;
		final Identifier texture = bubble.textureId();
		if (!CosmeticMeshes.textureExists(texture)) {
			// The key includes the texture, so each missing texture is logged once.
			LogOnce.warn("bubble|" + texture, "bubble texture " + texture + " is missing", null);
			return;
		}
		final float t = slot.bubbleTicks;
		// At least 1, so the rise below never divides by zero.
		final float life = Math.max(1F, bubble.lifetime());
		// Fades in over 3 ticks and out over the last 8. With life 40: t = 1.5 gives 0.5, t = 36
		// gives 0.5; t = 0 or t ≥ life gives 0 and returns.
		final float alpha = Math.min(1F, Math.min(t / 3F, (life - t) / 8F));
		if (alpha <= 0F)
			return;
		final float scale;
		final float rise;
		if (bubble.motion() == BubbleDefinition.Motion.POP) {
			scale = popScale(t);
			rise = 0F;
		} else {
			scale = 1F;
			// Rises linearly from 0 to BUBBLE_RISE over the lifetime.
			rise = BUBBLE_RISE * (t / life);
		}
		// Above the nameplate, the scoreboard row and the badge when present;
		// otherwise above the bounding box.
		final double plane;
		// Each 0.3 leaves room for the nameplate or the badge above it.
		if (state.nameTag != null && state.nameTagAttachment != null)
			plane = state.nameTagAttachment.y + 0.5 + 0.3 + (state.scoreText != null ? SCORE_SHIFT : 0F)
					+ (badge ? 0.3 : 0.0);
		else
			plane = state.boundingBoxHeight + 0.35;
		poseStack.pushPose();
		poseStack.translate(0, plane + 0.25 + rise, 0);
		rotate(poseStack, camera);
		poseStack.scale(TEXT_SCALE, -TEXT_SCALE, TEXT_SCALE);
		// At scale 1 the quad is 20 sprite pixels wide, 20 × 0.025 = 0.5 blocks; a pop peaks at 24
		// pixels.
		final float half = 10F * scale;
		// alpha 0.5 rounds to 128, giving 0x80FFFFFF; alpha never exceeds 1, so the byte stays
		// within 255.
		final int argb = (Math.round(alpha * 255) << 24) | 0xFFFFFF;
		// FULL_BRIGHT is full block and sky light, so the bubble ignores world lighting.
		sprite(collector, poseStack, RenderTypes.text(texture), -half, -half, half, half, argb, CosmeticLayer.FULL_BRIGHT);
		poseStack.popPose();
		RenderStats.INSTANCE.bubblesDrawn++;
	}

	/**
	 * @return the bubble scale: it grows to 1.2x over the first 3 ticks and
	 * shrinks back to 1x over the next 2
	 */
	static float popScale(final float t) {
		// t = 1.5 gives 0.6 and t = 4 gives 1.1; the zero scale at t = 0 is never drawn because
		// alpha is 0 there too.
		if (t < 3F) return 1.2F * (t / 3F);
		if (t < 5F) return 1.2F - 0.2F * ((t - 3F) / 2F);
		return 1F;
	}

	/**
	 * Turns the current pose toward the camera, rotating both the pose and the
	 * normal matrix.
	 */
	private static void rotate(final PoseStack poseStack, final CameraRenderState camera) {
		final PoseStack.Pose pose = poseStack.last();
		pose.pose().rotate(camera.orientation);
		// The normal matrix is turned too, so it stays consistent with the pose.
		pose.normal().rotate(camera.orientation);
	}

	/**
	 * Hands one textured quad to the collector.
	 */
	private static void sprite(final SubmitNodeCollector collector, final PoseStack poseStack, final RenderType type,
			final float x0, final float y0, final float x1, final float y1, final int argb, final int light) {
		// A pooled object per call; it goes back to the pool once render runs.
		collector.submitCustomGeometry(poseStack, type, SpriteDraw.obtain(x0, y0, x1, y1, argb, light));
	}

	/**
	 * The single pooled quad behind one submit.
	 */
	static final class SpriteDraw implements SubmitNodeCollector.CustomGeometryRenderer {

		private static final ArrayDeque<SpriteDraw> POOL = new ArrayDeque<>();

		private float x0;
		private float y0;
		private float x1;
		private float y1;
		private int argb;
		private int light;

		static SpriteDraw obtain(final float x0, final float y0, final float x1, final float y1, final int argb,
				final int light) {
			SpriteDraw draw = POOL.pollFirst();
			if (draw == null) draw = new SpriteDraw();
			draw.x0 = x0;
			draw.y0 = y0;
			draw.x1 = x1;
			draw.y1 = y1;
			draw.argb = argb;
			draw.light = light;
			return draw;
		}

		@Override
		public void render(final PoseStack.Pose pose, final VertexConsumer consumer) {
			try {
				final Matrix4f m = pose.pose();
				// uv (0, 0) sits at (x0, y0) and (1, 1) at (x1, y1).
				vertex(consumer, m, x0, y0, 0F, 0F);
				vertex(consumer, m, x0, y1, 0F, 1F);
				vertex(consumer, m, x1, y1, 1F, 1F);
				vertex(consumer, m, x1, y0, 1F, 0F);
			} finally {
				// Returned in finally, so a throwing consumer does not leak it; above 256 it is
				// left to the GC.
				if (POOL.size() < 256) POOL.addLast(this);
			}
		}

		private void vertex(final VertexConsumer consumer, final Matrix4f m, final float x, final float y,
				final float u, final float v) {
			// The z column is skipped because sprite z is always 0.
			final float px = m.m00() * x + m.m10() * y + m.m30();
			final float py = m.m01() * x + m.m11() * y + m.m31();
			final float pz = m.m02() * x + m.m12() * y + m.m32();
			// The normal is a fixed +Z and is not transformed by the pose; overlay is 0.
			consumer.addVertex(px, py, pz, this.argb, u, v, 0, this.light, 0F, 0F, 1F);
		}
	}
}
