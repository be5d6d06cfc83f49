package cz.syrifen.mod.client.render;

import cz.syrifen.mod.client.api.PreviewDrawer;
import cz.syrifen.mod.client.render.rules.Visibility;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.emote.EmoteDefinition;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.PlayerSkin;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws the player with a loadout into a screen rectangle for the wardrobe UI.
 *
 * <p>The character is drawn through a pre-built render state that goes through the same cosmetic layer as the
 * real player; only the player's skin is borrowed from the client, the equipment and the vanilla cape stay
 * empty.
 *
 * <p>Each preview keeps its own clock from construction: the cape swings by itself and a non-looping emote
 * replays after a short rest.
 */
public final class WardrobePreview implements PreviewDrawer {

    /** A short still pause between two passes of a non-looping emote. */
    static final int EMOTE_REST_TICKS = 20;

    /** The preview player's id; no real entity has it. */
    private static final UUID PREVIEW_ID = new UUID(0, 0);

    /** Degrees to radians. */
    private static final float DEG = (float) (Math.PI / 180.0);

    /**
     * The bound of the slot map, so that it does not grow with every opened screen. There are only a few
     * panels on screen at the same time.
     */
    private static final int MAX_SLOTS = 16;

    /** Screen rectangle → its own tracker entry, so that loadouts do not leak between the panels. */
    private final LinkedHashMap<Long, PlayerSlot> slots = new LinkedHashMap<>(16, .75f, true) {
        // With access order on, this is an LRU map. A 17th panel evicts the slot of the panel
        // drawn least recently.
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, PlayerSlot> eldest) {
            return size() > MAX_SLOTS;
        }
    };

    /** The moment of construction: the preview's own tick clock, independent of the client clock. */
    private final long born = System.nanoTime();

    /** The player's skin lookup; created once, replaced by the default skin after an error. */
    private Supplier<PlayerSkin> skin;

    @Override
    public void draw(
            GuiGraphicsExtractor graphics, int x, int y, int width, int height,
            Loadout loadout, float yaw, float pitch, float zoom, Identifier emote, long emoteStartNanos
    ) {
        // Nothing is drawn or counted for a missing graphics or an empty rectangle.
        if (graphics == null || width <= 0 || height <= 0) {
            return;
        }
        try {
            // Refresh the tracker's copy of the settings before building the state.
            PlayerTracker.copySettings();

            Minecraft client = Minecraft.getInstance();
            PlayerSlot slot = slotFor(x, y, width, height);
            AvatarRenderState state = state(client, slot, loadout, emote, emoteStartNanos);

            // The scale fits 2.5 blocks of height and 1.6 of width. A 160×100 rectangle gives
            // min(40, 62.5) = 40 px per block, so the 1.8-block body is 72 px tall. Zoom is kept
            // in [0.25, 8], and a non-finite zoom becomes 1.
            float fit = Math.min(height / 2.5f, width / 1.6f)
                    * clamp(finite(zoom, 1), .25f, 8f);
            Quaternionf cameraRotation = new Quaternionf()
                    .rotateX(clamp(finite(pitch, 0), -60, 60) * DEG);
            // The half turn about Z is combined with the pitch for the model; the pitch alone is
            // passed as the second rotation.
            Quaternionf modelRotation = new Quaternionf().rotateZ((float) Math.PI).mul(cameraRotation);
            // Half the 1.8 bounding box plus 1/16 block: a lift of 0.9625.
            Vector3f translation = new Vector3f(0, state.boundingBoxHeight / 2 + 0.0625f, 0);

            // The character faces the viewer, as in vanilla menus
            state.bodyRot = 180 + finite(yaw, 0);
            graphics.entity(state, fit, translation, modelRotation, cameraRotation, x, y, x + width, y + height);
            // Counted only after the draw call returned without throwing.
            RenderStats.INSTANCE.previewsDrawn++;
        } catch (RuntimeException e) {
            // A failed preview must not break the screen around it.
            LogOnce.warn("preview", "the wardrobe preview could not be drawn", e);
        }
    }

    /**
     * The render state of one panel at the current moment.
     *
     * @param emoteStartNanos when this emote started playing
     */
    AvatarRenderState state(Minecraft client, PlayerSlot slot, Loadout loadout, Identifier emote, long emoteStartNanos) {
        long now = System.nanoTime();
        AvatarRenderState state = new AvatarRenderState();
        state.entityType = EntityTypes.PLAYER;
        state.skin = skin(client);
        // The preview's own age at 20 ticks per second; 3 s after construction gives 60.
        state.ageInTicks = (now - born) / 50_000_000f;
        state.boundingBoxWidth = 0.6f;
        state.boundingBoxHeight = 1.8f;
        state.eyeHeight = 1.62f;
        state.lightCoords = CosmeticLayer.FULL_BRIGHT; // full sky + block
        state.scale = 1;
        state.ageScale = 1;
        state.pose = Pose.STANDING;
        state.showHat = true;
        state.showJacket = true;
        state.showLeftPants = true;
        state.showRightPants = true;
        state.showLeftSleeve = true;
        state.showRightSleeve = true;
        state.showCape = false;
        state.showExtraEars = false;
        // Must come after ageInTicks, which drives the swing.
        swingCape(state);

        // No name tag above the preview.
        state.nameTag = null;

        WardrobeData data = WardrobeData.current();
        // A missing loadout is drawn as an empty one.
        slot.lastSeenNanos = now;
        slot.local = true; // the preview always shows the local player's loadout
        slot.verdict = Visibility.Verdict.SHOWN;
        // No helmet and no elytra: the preview state carries no equipment.
        slot.refresh(
                loadout == null ? Loadout.EMPTY : loadout, false, false,
                PlayerTracker.hatWithHelmet, PlayerTracker.hideWingsWithElytra, data
        );
        if (slot.wornCount > 0 && slot.effective().hidesSkinHatLayer()) {
            state.showHat = false;
        }

        // The emote is given as an id plus a start timestamp, and sampled like the other players' emotes.
        EmoteDefinition definition = emote == null ? null : data.emotes().get(emote);
        if (definition != null) {
            // Clamped at 0, so a start stamp in the future shows the first frame. A non-looping
            // emote 40 ticks long repeats every 60 ticks, with ticks 40–59 as the rest.
            float ticks = Math.max(0, (now - emoteStartNanos) / 50_000_000f);
            if (!definition.loop()) {
                // One pass plus a rest, then it starts over; a looping emote just plays on.
                ticks %= definition.length() + EMOTE_REST_TICKS;
            }
            // Full weight, so no blending in or out.
            slot.pose.sample(definition, ticks, 1);
        } else {
            slot.pose.clear();
        }
        // The preview turns through bodyRot, not turn rate, so turning motion stays at zero.
        slot.turnRate = 0;
        // Attached under the same key as a real player, so the cosmetic layer finds it through
        // slotOf.
        state.setData(RenderHooks.SLOT, slot);
        return state;
    }

    /** The way the cape hangs: leaning backwards with a gentle, regular swing. */
    static void swingCape(AvatarRenderState state) {
        float t = state.ageInTicks;
        // Lean stays within 1–11 over about 105 ticks, flap within ±1.5 over about 30 ticks, and
        // the second lean within ±3 over about 140 ticks.
        state.capeLean = 6 + 5 * (float) Math.sin(t * 0.060f);
        state.capeFlap = 1.5f * (float) Math.sin(t * 0.210f);
        state.capeLean2 = 3 * (float) Math.sin(t * 0.045f);
    }

    /**
     * A slot for a rectangle on the screen; the key cuts the coordinates to 16 bits each.
     */
    PlayerSlot slotFor(int x, int y, int width, int height) {
        // Only the low 16 bits of each value are kept, so x = -1 keys as 0xFFFF. Coordinates that
        // differ by a multiple of 65536 share a slot.
        long key = ((long) (x & 0xFFFF) << 48) | ((long) (y & 0xFFFF) << 32)
                | ((long) (width & 0xFFFF) << 16) | (height & 0xFFFF);
        PlayerSlot slot = slots.get(key);
        if (slot == null) {
            // Every panel slot uses the same fixed id; the map key keeps them apart.
            slot = new PlayerSlot(PREVIEW_ID);
            slots.put(key, slot);
        }
        return slot;
    }

    private PlayerSkin skin(Minecraft client) {
        // In a world the live player's skin is used, and the cached lookup is not touched.
        if (client.player != null) {
            return client.player.getSkin();
        }
        // Without a loaded player (in a menu) the skin is looked up from the game profile. After the first error
        // the default skin is used for good.
        try {
            // Created lazily, once, on the first menu draw.
            if (skin == null) {
                skin = client.getSkinManager().createLookup(client.getGameProfile(), false);
            }
            PlayerSkin value = skin.get();
            if (value != null) {
                return value;
            }
        } catch (RuntimeException e) {
            LogOnce.warn("preview|skin", "the preview could not look up the player's skin, using the default one", e);
            // Replacing the lookup means later calls return the default skin without retrying the
            // lookup.
            skin = DefaultPlayerSkin::getDefaultSkin;
        }
        // Also reached when the lookup returns null.
        return DefaultPlayerSkin.getDefaultSkin();
    }

    private static float finite(float value, float fallback) {
        return Float.isFinite(value) ? value : fallback;
    }

    private static float clamp(float value, float lo, float hi) {
        // Callers pass finite() results. A NaN would pass through, since neither comparison
        // catches it.
        return value < lo ? lo : Math.min(value, hi);
    }
}
