/*
 * Drives the cosmetic render path on a windowless client: extract fires the client tick event,
 * fills an AvatarRenderState, lets a lambda set vanilla fields such as equipment, then runs
 * RenderHooks.afterExtract; submit renders that state into a SubmitNodeCollector whose entries
 * expose render type, colours, quad count and corner positions. Loadouts and badges are forced per
 * player through RenderQa, which also reports verdicts and counters, and emote state comes from a
 * fixed EmoteProvider. All tests share one client and renderer, so reset rebuilds the level's
 * player list and render limit before each test and clear undoes forced state after it.
 */
package cz.syrifen.mod.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import cz.syrifen.mod.client.api.Preview;
import cz.syrifen.mod.client.render.mesh.BakedCosmetic;
import cz.syrifen.mod.client.render.mesh.BakedMaterial;
import cz.syrifen.mod.client.render.mesh.MeshBaker;
import cz.syrifen.mod.client.render.rules.Visibility.Verdict;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.Tint;
import cz.syrifen.mod.core.WardrobeConfig;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.WardrobeStateStore;
import cz.syrifen.mod.core.WornItem;
import cz.syrifen.mod.core.api.EmoteProvider;
import cz.syrifen.mod.core.api.WardrobeServices;
import cz.syrifen.mod.live.LiveFeed;
import cz.syrifen.mod.live.Service;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The render jobs on the stand-in client: a frame is extract, the mixin's hook, submit. */
class RenderJobsTest {

    @TempDir
    static Path dir;
    static Minecraft mc;
    static AvatarRenderer<AbstractClientPlayer> renderer;

    @BeforeAll
    static void start() {
        FabricLoader.getInstance().setGameDir(dir);
        mc = new Minecraft(new GameProfile(UUID.randomUUID(), "Alice"));
        mc.level = new ClientLevel();
        // The packet listener drops everything sent, as no server is attached.
        mc.player = new LocalPlayer(mc.level, mc.getGameProfile(), new ClientPacketListener(mc, (channel, bytes) -> { }));
        // Bundled data is loaded before the render hooks are registered and before any cosmetic is
        // looked up by id.
        WardrobeData.swap(WardrobeData.loadFromMod());
        WardrobeRender.init();
        renderer = mc.getEntityRenderDispatcher().getAvatarRenderer();
    }

    @BeforeEach
    void reset() {
        // Only the local player stays in the level, so one test's players never enter another
        // test's nearest-player ranking.
        mc.level.players().clear();
        mc.level.players().add(mc.player);
        // Restores the limit that onlyTheNearestPlayersWithCosmeticsDraw lowers to 2.
        WardrobeConfig.get().maxRenderedPlayers = 24;
    }

    @AfterEach
    void clear() {
        RenderQa.clear();
        emotes(null, null);
    }

    static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("syrifen", path);
    }

    static RenderType cutout(String texture) {
        return RenderTypes.entityCutoutCull(id("textures/cosmetic/" + texture + ".png"));
    }

    /**
     * The player is placed at (x, 0, 0) and added to the level so distance checks and ranking see
     * it; each cosmetic goes into the slot its definition names.
     */
    static AbstractClientPlayer player(double x, String... worn) {
        AbstractClientPlayer player = new AbstractClientPlayer(mc.level, new GameProfile(UUID.randomUUID(), "P" + x));
        player.setPos(x, 0, 0);
        mc.level.players().add(player);
        Loadout loadout = Loadout.EMPTY;
        for (String cosmetic : worn) {
            Slot slot = WardrobeData.current().cosmetics().get(id(cosmetic)).slot();
            loadout = loadout.with(slot, new WornItem(id(cosmetic), Tint.NONE));
        }
        RenderQa.forceLoadout(player.getUUID(), loadout);
        return player;
    }

    /** The tick, then the frame's extraction as the mixin runs it. */
    static AvatarRenderState extract(AbstractClientPlayer player, Consumer<AvatarRenderState> vanilla) {
        // The tick runs first, so per-tick work has seen the current players before this frame is
        // extracted.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        AvatarRenderState state = renderer.createRenderState();
        renderer.extractRenderState(player, state, 0);
        // The lambda runs between the renderer's own extraction and the hook, where vanilla fields
        // such as equipment are already set.
        vanilla.accept(state);
        RenderHooks.afterExtract(player, state);
        return state;
    }

    static List<SubmitNodeCollector.Submitted> submit(AvatarRenderState state) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        renderer.submit(state, new PoseStack(), collector, new CameraRenderState());
        return collector.submitted();
    }

    /**
     * Replaces the global provider with one that returns the same emote and bubble for every
     * player; clear passes null, null to remove both.
     */
    static void emotes(EmoteProvider.Active emote, EmoteProvider.Active bubble) {
        WardrobeServices.emotes = new EmoteProvider() {
            @Override
            public Active emoteOf(UUID player) {
                return emote;
            }

            @Override
            public Active bubbleOf(UUID player) {
                return bubble;
            }
        };
    }

    static long ticksAgo(int ticks) {
        // A tick is 50 ms, or 50,000,000 ns, so ticksAgo(12) gives a start 600 ms before now on
        // the System.nanoTime clock.
        return System.nanoTime() - ticks * 50_000_000L;
    }

    @Test
    void bakesBundledHat() {
        // The top hat bakes without problems into one part of 18 quads: 12 in the felt material
        // and 6 in the band.
        BakedCosmetic hat = MeshBaker.bake(WardrobeData.current().cosmetics().get(id("top_hat")));
        assertEquals(List.of(), hat.problems());
        assertEquals(1, hat.parts().length);
        assertEquals(18, hat.quadCount());
        BakedMaterial felt = hat.materials()[0];
        assertEquals(List.of(12, 6), List.of(felt.quadCount(), hat.materials()[1].quadCount()));
        // The brim (quads 0-5, 10x1x10 px about (0, -8.5, 0)): every face looks away from its centre.
        float[] v = felt.vertices();
        for (int q = 0; q < 6; q++) {
            float[] c = new float[3];
            for (int k = 0; k < 4; k++) {
                for (int a = 0; a < 3; a++) {
                    // The centre of a face is the mean of its four corner positions.
                    c[a] += v[(q * 4 + k) * 8 + a] / 4;
                }
            }
            int n = q * 32 + 5;
            // Positions are in blocks, so the brim centre 8.5 px down is 8.5/16; a positive dot
            // product of normal and centre offset means the face points outward.
            assertTrue(c[0] * v[n] + (c[1] + 8.5f / 16) * v[n + 1] + c[2] * v[n + 2] > 0, "face " + q);
        }
        // Its north face takes the net's front rectangle: u 10..20, v 10..11 of 64x32.
        float[] u = {v[3], v[11], v[19], v[27]};
        float[] w = {v[4], v[12], v[20], v[28]};
        assertEquals(10 / 64f, Math.min(Math.min(u[0], u[1]), Math.min(u[2], u[3])), 1e-6);
        assertEquals(20 / 64f, Math.max(Math.max(u[0], u[1]), Math.max(u[2], u[3])), 1e-6);
        assertEquals(11 / 32f, Math.max(Math.max(w[0], w[1]), Math.max(w[2], w[3])), 1e-6);
        // Float 7 is the z of quad 0's first normal; -1 means the north face points toward
        // negative z.
        assertEquals(-1, v[7], 1e-6);
    }

    @Test
    void layerDrawsWornCosmeticsInTheirTints() {
        AbstractClientPlayer bob = player(5);
        // Only the hat's first tint channel is set, to 0x112233.
        RenderQa.forceLoadout(bob.getUUID(), Loadout.EMPTY
                .with(Slot.HAT, new WornItem(id("top_hat"), new Tint(0x112233, Tint.DEFAULT, Tint.DEFAULT)))
                .with(Slot.BACK, new WornItem(id("small_wings"), Tint.NONE))
                .with(Slot.CAPE, new WornItem(id("plain_cape"), Tint.NONE)));
        long quads = RenderQa.stats().quadsSubmitted();
        AvatarRenderState state = extract(bob, s -> { });
        List<SubmitNodeCollector.Submitted> got = submit(state);

        assertEquals(List.of(cutout("top_hat/felt"), cutout("top_hat/band"), cutout("small_wings/feathers"),
                cutout("plain_cape/cloth")), got.stream().map(SubmitNodeCollector.Submitted::type).toList());
        // The felt draws in the given tint with full alpha added, 0xFF112233.
        assertEquals(List.of(0xFF112233, 0xFFB3263A, 0xFFFFFFFF, 0xFF3B5BA5),
                got.stream().map(s -> s.argb()[0]).toList());
        assertEquals(List.of(12, 6, 12, 6), got.stream().map(SubmitNodeCollector.Submitted::quads).toList());
        // The counter grows by 12 + 6 + 12 + 6 = 36 quads.
        assertEquals(quads + 36, RenderQa.stats().quadsSubmitted());
        assertEquals(Verdict.SHOWN, RenderQa.verdictOf(bob.getUUID()));
        // Three cosmetics are drawn even though there are four submissions, because the hat has
        // two materials.
        assertEquals(3, RenderQa.drawnCosmetics(bob.getUUID()));
        // A worn cape replaces the vanilla one, and moves out over a chestplate.
        assertFalse(state.showCape);
        ItemStack plate = new ItemStack();
        plate.set(DataComponents.EQUIPPABLE, new Equippable(Optional.of(Identifier.withDefaultNamespace("iron"))));
        // Entry 3 is the cape; the drop in its first corner's y and z between the plain frame and
        // the armoured one equals CapeRig's armour offsets.
        double[] armoured = submit(extract(bob, s -> s.chestEquipment = plate)).get(3).xyz();
        assertEquals(CapeRig.ARMOUR_Y, got.get(3).xyz()[1] - armoured[1], 1e-5);
        assertEquals(CapeRig.ARMOUR_Z, got.get(3).xyz()[2] - armoured[2], 1e-5);

        // A disconnect clears the verdicts.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, mc);
        assertNull(RenderQa.verdictOf(bob.getUUID()));
    }

    @Test
    void hiddenOrFarPlayersDrawNothing() {
        // The far player is 65 blocks away; the hidden one is near but is flagged in the shared
        // state store, which the finally block resets.
        AbstractClientPlayer far = player(65, "top_hat");
        AbstractClientPlayer hidden = player(4, "top_hat");
        WardrobeStateStore.get().setHidden(hidden.getUUID(), true);
        try {
            assertEquals(List.of(), submit(extract(far, s -> { })));
            assertEquals(Verdict.TOO_FAR, RenderQa.verdictOf(far.getUUID()));
            assertEquals(List.of(), submit(extract(hidden, s -> { })));
            assertEquals(Verdict.HIDDEN_PLAYER, RenderQa.verdictOf(hidden.getUUID()));
            assertEquals(0, RenderQa.drawnCosmetics(hidden.getUUID()));
        } finally {
            WardrobeStateStore.get().setHidden(hidden.getUUID(), false);
        }
    }

    @Test
    void emotePosesTheModel() {
        AbstractClientPlayer bob = player(3);
        // The wave holds the arm at -160° from tick 8 to 32.
        emotes(new EmoteProvider.Active(id("wave"), ticksAgo(12)), null);
        AvatarRenderState state = extract(bob, s -> { });
        PlayerModel model = renderer.getModel();
        // setupAnim runs first, as vanilla does, and EmotePoser then overrides the arm it
        // animates; the left arm keeps 0.
        model.setupAnim(state);
        EmotePoser.apply(model, state);
        assertEquals(Math.toRadians(-160), model.rightArm.xRot, 1e-4);
        assertEquals(0, model.leftArm.xRot);
        assertTrue(RenderQa.emotePosed(bob.getUUID()));
    }

    @Test
    void bubbleAndBadgeOverTheNameTag() {
        AbstractClientPlayer bob = player(3);
        // The feed lists Bob without any live entry; forceBadge then sets Twitch directly.
        LiveFeed.parse("{\"streamers\": [{\"uuid\": \"" + bob.getUUID() + "\", \"name\": \"Bob\"}]}");
        RenderQa.forceBadge(bob.getUUID(), EnumSet.of(Service.TWITCH));
        emotes(null, new EmoteProvider.Active(id("heart"), ticksAgo(20)));
        AvatarRenderState state = extract(bob, s -> { });
        SubmitNodeCollector collector = new SubmitNodeCollector();
        Overhead.submit(state, new PoseStack(), collector, new CameraRenderState());

        Identifier twitch = id("textures/gui/badge/twitch.png");
        // The badge is submitted twice, as normal text and as see-through text with alpha 0x20,
        // and the bubble after it.
        assertEquals(List.of(RenderTypes.text(twitch), RenderTypes.textSeeThrough(twitch),
                RenderTypes.text(id("textures/gui/bubble/heart.png"))),
                collector.submitted().stream().map(SubmitNodeCollector.Submitted::type).toList());
        assertEquals(List.of(0xFFFFFFFF, 0x20FFFFFF, 0xFFFFFFFF),
                collector.submitted().stream().map(s -> s.argb()[0]).toList());
        // The bubble sits above the badge: 1.8 + 0.5 + 0.3 + 0.3 + 0.25 blocks, 0.5 blocks wide.
        double[] bubble = collector.submitted().get(2).xyz();
        // Corner floats 1 and 4 are two y values whose mean is the bubble's centre; floats 0 and 6
        // are x values 0.5 apart.
        assertEquals(3.15, (bubble[1] + bubble[4]) / 2, 1e-4);
        assertEquals(0.5, bubble[6] - bubble[0], 1e-4);
    }

    @Test
    void previewDrawsTheLoadout() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(100, 100, mc.getResourceManager());
        long drawn = RenderQa.stats().previewsDrawn();
        Loadout hat = Loadout.EMPTY.with(Slot.HAT, new WornItem(id("top_hat"), new Tint(0x00FF00, Tint.DEFAULT, Tint.DEFAULT)));
        Preview.drawer.draw(graphics, 0, 0, 100, 100, hat, 0, 0, 0.5f, null, 0);
        assertEquals(drawn + 1, RenderQa.stats().previewsDrawn());
        // 20 px a block, feet 19 px below the middle: the crown is 41 to 49 px above them; nothing lower down.
        assertEquals(0xFF00FF00, graphics.image().getRGB(50, 24));
        assertEquals(0, graphics.image().getRGB(50, 60));
    }

    @Test
    void conflictRulesHideWhatTheyShould() {
        AbstractClientPlayer bob = player(3, "top_hat", "wool_hood", "small_wings", "plain_cape");
        // The hood hides the hat and the skin's hat layer.
        AvatarRenderState plain = extract(bob, s -> { });
        assertFalse(plain.showHat);
        assertEquals(List.of(cutout("small_wings/feathers"), cutout("wool_hood/wool"), cutout("plain_cape/cloth")),
                submit(plain).stream().map(SubmitNodeCollector.Submitted::type).toList());
        // A helmet hides the hat and the hood, which asks to hide with one.
        assertEquals(List.of(cutout("small_wings/feathers"), cutout("plain_cape/cloth")),
                submit(extract(bob, s -> s.headEquipment = new ItemStack())).stream()
                        .map(SubmitNodeCollector.Submitted::type).toList());
        // An elytra hides the wings and the cape; the vanilla cape comes back.
        ItemStack elytra = new ItemStack();
        // The GLIDER component makes the chest item an elytra.
        elytra.set(DataComponents.GLIDER, Unit.INSTANCE);
        AvatarRenderState gliding = extract(bob, s -> s.chestEquipment = elytra);
        assertEquals(List.of(cutout("wool_hood/wool")),
                submit(gliding).stream().map(SubmitNodeCollector.Submitted::type).toList());
        assertTrue(gliding.showCape);
    }

    @Test
    void onlyTheNearestPlayersWithCosmeticsDraw() {
        // With a limit of 2, the player at x 1 wears nothing and so is not ranked; the players at
        // 3 and 5 are shown, and the one at 8 gets NOT_NEAREST.
        WardrobeConfig.get().maxRenderedPlayers = 2;
        player(1);
        AbstractClientPlayer near = player(3, "top_hat");
        AbstractClientPlayer middle = player(5, "top_hat");
        AbstractClientPlayer far = player(8, "top_hat");
        extract(near, s -> { });
        extract(middle, s -> { });
        extract(far, s -> { });
        assertEquals(List.of(Verdict.SHOWN, Verdict.SHOWN, Verdict.NOT_NEAREST),
                List.of(RenderQa.verdictOf(near.getUUID()), RenderQa.verdictOf(middle.getUUID()),
                        RenderQa.verdictOf(far.getUUID())));
        // The local player is never ranked against them.
        extract(mc.player, s -> { });
        assertEquals(Verdict.FIRST_PERSON, RenderQa.verdictOf(mc.player.getUUID()));
    }
}
