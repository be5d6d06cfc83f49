package cz.syrifen.mod.client.render;

import cz.syrifen.mod.client.render.rules.EmotePlayback;
import cz.syrifen.mod.client.render.rules.Visibility;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.api.EmoteProvider;
import cz.syrifen.mod.core.api.WardrobeServices;
import cz.syrifen.mod.core.emote.BubbleDefinition;
import cz.syrifen.mod.core.emote.EmoteDefinition;

import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.player.Player;

/**
 * Stores the per-player cosmetic slot on the {@link AvatarRenderState}, so the layers can read what the
 * extraction decided for this frame.
 */
public final class RenderHooks {

    /** The key under which the player's {@link PlayerSlot} is attached to its render state. */
    public static final RenderStateDataKey<PlayerSlot> SLOT =
            RenderStateDataKey.create(() -> "syrifen:player");

    /** Extraction reuses these instead of allocating a holder per player per frame. */
    private static final Visibility.Facts FACTS = new Visibility.Facts();
    private static final EmotePlayback.Motion MOTION = new EmotePlayback.Motion();

    private RenderHooks() {
    }

    /**
     * The cosmetic state recorded for this render state, or null when the player was never extracted this frame.
     */
    public static PlayerSlot slotOf(AvatarRenderState state) {
        return state.getData(SLOT);
    }

    /** Mixin entry point, runs once per player per frame right after vanilla filled its state. */
    public static void afterExtract(Avatar entity, AvatarRenderState state) {
        try {
            // extract attaches the slot before filling it, so a throw part-way would leave a
            // half-updated slot on the state; the catch detaches it so the layers draw nothing
            // instead.
            extract(entity, state);
        } catch (RuntimeException e) {
            // A failure here must never cost the player their whole model, so the layers fall back to nothing.
            state.setData(SLOT, null);
            LogOnce.warn("extract", "could not prepare the cosmetics of a player", e);
        }
    }

    private static void extract(final Avatar entity, final AvatarRenderState state) {
        Minecraft client = Minecraft.getInstance();
        UUID uuid = entity.getUUID();

        PlayerSlot slot = PlayerTracker.slot(uuid);
        // Attached first, so the catch in afterExtract has a slot to detach whatever step fails
        // afterwards.
        state.setData(SLOT, slot);
        long now = System.nanoTime();
        slot.lastSeenNanos = now;
        slot.local = entity == client.player;

        // FACTS is shared by every player. Each field is reassigned below before decide, so
        // nothing from the previous player leaks into this verdict. A new field must be set here
        // too.
        Visibility.Facts f = FACTS;
        f.local = slot.local;
        f.showOthers = PlayerTracker.showOthers;
        f.hiddenByUser = PlayerTracker.isHidden(entity.getId());
        f.distanceSq = state.distanceToCameraSq;
        f.renderDistance = PlayerTracker.renderDistance;
        // Only Player entities go through the nearest check; any other avatar always counts as
        // nearest.
        f.nearest = !(entity instanceof Player) || PlayerTracker.isNearest(entity.getId());
        f.invisible = state.isInvisible;
        f.spectator = state.isSpectator;
        // First person applies only to the local player, and only while no screen is open.
        f.firstPersonView = slot.local
                && client.options.getCameraType().isFirstPerson()
                && client.gui.screen() == null;
        slot.verdict = Visibility.decide(f);

        WardrobeData data = WardrobeData.current();
        boolean helmet = !state.headEquipment.isEmpty();
        boolean elytra = state.chestEquipment.has(DataComponents.GLIDER);
        // Only a shown player is refreshed; a hidden player's slot keeps the loadout from its last
        // shown frame.
        if (slot.verdict == Visibility.Verdict.SHOWN) {
            slot.refresh(PlayerTracker.loadoutOf(uuid), helmet, elytra,
                    PlayerTracker.hatWithHelmet, PlayerTracker.hideWingsWithElytra, data);
            // Checked only when something is worn, so an empty loadout never hides the skin's hat
            // layer.
            if (slot.wornCount > 0 && slot.effective().hidesSkinHatLayer()) {
                state.showHat = false;
            }
            // Hidden only while a cosmetic draws the cape itself; otherwise the vanilla cape stays.
            if (slot.drawsCape()) {
                state.showCape = false;
            }
        }

        // wrapDegrees keeps the step in [-180, 180), so turning across 359° to 0° counts as +1°,
        // not -359°.
        float yawStep = Mth.wrapDegrees(entity.yBodyRot - entity.yBodyRotO);
        // Degrees per tick times 20 ticks per second gives degrees per second; a 3° step is 60°/s.
        slot.turnRate = yawStep * 20f;
        slot.airborne = !entity.onGround() && !entity.isInWater() && !entity.onClimbable();
        // Blocks moved vertically since the previous tick; positive means rising.
        slot.vertical = (float) (entity.getY() - entity.yo);

        boolean others = !slot.local;
        // The "show emotes" and "show bubbles" settings only hide other players; the local player
        // always sees their own.
        sampleEmote(slot, entity, state, data, now, others && !PlayerTracker.showEmotes);
        sampleBubble(slot, data, now, others && !PlayerTracker.showBubbles);
    }

    private static void sampleEmote(
            PlayerSlot slot, Avatar entity, AvatarRenderState state, WardrobeData data,
            long now, boolean off
    ) {
        // A QA force wins over the provider. When off, neither is asked.
        EmoteProvider.Active active = off ? null : RenderQa.EMOTES.get(slot.uuid);
        if (active == null && !off) {
            active = emoteOf(slot.uuid);
        }
        EmoteDefinition emote = active == null ? null : data.emotes().get(active.id());

        EmotePlayback.Motion m = MOTION;
        m.walkSpeed = state.walkAnimationSpeed;
        // More than 0.08 blocks of vertical movement since the last tick counts as jumping, in
        // either direction.
        m.jumping = Math.abs(entity.getY() - entity.yo) > 0.08;
        m.sneaking = state.isCrouching;
        m.swimming = state.isVisuallySwimming;
        m.riding = state.isPassenger;
        m.gliding = state.isFallFlying;
        m.hurt = state.hasRedOverlay;

        // When update returns false the pose is cleared, but the playback is kept unless the emote
        // is gone.
        if (emote != null && slot.playback.update(emote, active.id(), active.startedAtNanos(), now, m)) {
            slot.pose.sample(emote, slot.playback.ticks(), slot.playback.weight());
        } else {
            // The playback is only reset when there is no emote at all; a suppressed emote keeps its progress.
            if (emote == null) {
                slot.playback.reset();
            }
            slot.pose.clear();
        }
    }

    private static void sampleBubble(PlayerSlot slot, WardrobeData data, long now, boolean off) {
        // Cleared first, so every early return below leaves the player without a bubble.
        slot.bubble = null;
        if (off) {
            return;
        }
        EmoteProvider.Active active = RenderQa.BUBBLES.get(slot.uuid);
        if (active == null) {
            try {
                active = WardrobeServices.emotes.bubbleOf(slot.uuid);
            } catch (RuntimeException e) {
                LogOnce.warn("provider|bubbles", "the emote provider failed", e);
            }
        }
        if (active == null) {
            return;
        }
        BubbleDefinition bubble = data.bubbles().get(active.id());
        if (bubble == null) {
            return;
        }
        // 50,000,000 ns is one tick at 20 ticks per second; 1.5 s after the start gives 30 ticks.
        // A start stamp later than now gives a negative value, which is not shown.
        float ticks = (now - active.startedAtNanos()) / 50_000_000f;
        // ">=", not ">": a bubble whose lifetime is 0 is never visible.
        if (ticks < 0 || ticks >= bubble.lifetime()) {
            return;
        }
        slot.bubble = bubble;
        slot.bubbleTicks = ticks;
    }

    /** The provider's emote for the player, or null when the provider fails. */
    private static EmoteProvider.Active emoteOf(UUID uuid) {
        try {
            return WardrobeServices.emotes.emoteOf(uuid);
        } catch (RuntimeException e) {
            LogOnce.warn("provider|emotes", "the emote provider failed", e);
            return null;
        }
    }

}
