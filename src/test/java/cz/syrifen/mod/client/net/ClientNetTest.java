/*
 * Runs an in-process client for Alice and a MinecraftServer, each on its own daemon thread, and
 * wires Alice's outgoing packets straight into the server and the server's packets back through
 * her packet listener. Other players exist only on the server, where the test calls receive with
 * payloads and gathers their outgoing packets in lists. The relay test sends loadouts and emotes
 * both ways and checks the config switches that hide others' cosmetics and bubbles. The hub test
 * publishes Carol's loadout over HTTP, makes Alice's client back off after a failed request, and
 * then waits for it to fetch that loadout. The on and await helpers run each step and check on the
 * thread that owns the state.
 */
package cz.syrifen.mod.client.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import cz.syrifen.mod.client.net.hub.ClientHub;
import cz.syrifen.mod.client.ui.EmoteActions;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.LoadoutCodec;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.Tint;
import cz.syrifen.mod.core.WardrobeConfig;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.WornItem;
import cz.syrifen.mod.core.api.WardrobeServices;
import cz.syrifen.mod.net.EmoteBroadcastPayload;
import cz.syrifen.mod.net.EmotePlayPayload;
import cz.syrifen.mod.net.HelloPayload;
import cz.syrifen.mod.net.LoadoutUpdatePayload;
import cz.syrifen.mod.net.RelayNetworking;
import cz.syrifen.mod.net.hub.HubClient;
import cz.syrifen.mod.net.hub.HubSession;
import cz.syrifen.mod.net.hub.HubUrl;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.hub.HubStandIn;

/**
 * Alice is a stand-in client (the client thread ticks as in a game) linked in-process to the
 * stand-in server; the other players are driven there at the payload level, because the game's
 * client is one per JVM.
 */
class ClientNetTest {
    /**
     * A one-item loadout, a top hat with no tint, that Bob and Carol publish.
     */
    private static final Loadout HAT = Loadout.EMPTY.with(Slot.HAT,
            new WornItem(Identifier.fromNamespaceAndPath("syrifen", "top_hat"), Tint.NONE));
    private static final UUID ALICE = UUIDUtil.createOfflinePlayerUUID("Alice");
    /**
     * Every serverbound payload Alice sends, decoded and in order; it is copy-on-write because the
     * client thread appends while the test thread reads.
     */
    private static final List<CustomPacketPayload> aliceSent = new CopyOnWriteArrayList<>();
    private static MinecraftServer server;
    private static Minecraft client;
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        // Config and state files go to the per-class temporary directory.
        FabricLoader.getInstance().setGameDir(dir);
        // Bundled cosmetics and emotes must be loaded before the relay handles any loadouts; stop
        // swaps the data back to null.
        WardrobeData.swap(WardrobeData.loadFromMod());
        // Payload types and handlers are registered before the server and client exist, so the
        // login channel filter and the packet listener can decode them.
        RelayNetworking.init();
        ClientRelay.init();
        ClientHub.init();
        server = new MinecraftServer();
        Thread serverThread = new Thread(server::runUntilStopped, "test server");
        serverThread.setDaemon(true);
        serverThread.start();
        // The Minecraft instance is built on its own thread, which then runs the game loop; the
        // future hands it back, and the 10 s limit fails setup if construction hangs.
        CompletableFuture<Minecraft> made = new CompletableFuture<>();
        Thread clientThread = new Thread(() -> {
            Minecraft mc = new Minecraft(new GameProfile(ALICE, "Alice"));
            made.complete(mc);
            mc.run();
        }, "test client");
        clientThread.setDaemon(true);
        clientThread.start();
        client = made.get(10, TimeUnit.SECONDS);

        // A one-element array lets the send callback, built before login returns, reach the player
        // that login later creates.
        ServerPlayer[] alice = {null};
        // Each packet Alice sends is decoded for the test's record and then handed in raw form to
        // the server on its thread.
        ClientPacketListener listener = new ClientPacketListener(client, (channel, body) -> {
            aliceSent.add(PayloadTypeRegistry.serverboundPlay().decode(channel, body));
            server.execute(() -> server.handle(alice[0], channel, body));
        });
        // Login runs on the server thread; the set of clientbound ids decides which channels Alice
        // accepts, and every packet sent to her is handled on the client thread.
        on(server::execute, () -> alice[0] = server.login("Alice", ALICE, PayloadTypeRegistry.clientboundPlay().ids()::contains,
                (channel, body) -> client.execute(() -> listener.handle(channel, body))));
    }

    @AfterAll
    static void stop() throws Exception {
        // The client is stopped before the server, and the data is cleared afterwards so later
        // test classes start without it.
        on(client::execute, () -> {
            client.stop();
            return null;
        });
        on(server::execute, () -> {
            server.stop();
            return null;
        });
        WardrobeData.swap(null);
    }

    @Test
    void relaySharesLoadoutsAndEmotesBothWays() throws Exception {
        List<CustomPacketPayload> bobGot = new CopyOnWriteArrayList<>();
        // Hello and loadout update are sent in one server task, so Bob's hello arrives before his
        // wear.
        ServerPlayer bob = on(server::execute, () -> {
            ServerPlayer p = server.addPlayer("Bob", bobGot::add);
            server.receive(p, new HelloPayload(1, 1));
            server.receive(p, new LoadoutUpdatePayload(LoadoutCodec.tryEncode(HAT).orElseThrow()));
            return p;
        });
        UUID bobId = bob.getUUID();
        // His wear reaches Alice as a broadcast or in the snapshot after her hello.
        await(() -> ClientRelay.active() && !ClientRelay.remoteLoadouts().loadoutOf(bobId).items().isEmpty());
        // Only slot sets are compared; the public lookup must show the same slots as the relay's
        // copy.
        assertEquals(HAT.items().keySet(), WardrobeServices.loadouts.loadoutOf(bobId).items().keySet());
        WardrobeConfig config = WardrobeConfig.get();
        // With showOthersCosmetics off, the public lookup returns EMPTY for Bob even though the
        // relay still holds his loadout; the flag is restored because the config is shared.
        config.showOthersCosmetics = false;
        assertEquals(Loadout.EMPTY, WardrobeServices.loadouts.loadoutOf(bobId));
        config.showOthersCosmetics = true;
        // Alice shares her owned-only loadout: with no allow-list that is an empty one.
        await(() -> aliceSent.stream().anyMatch(LoadoutUpdatePayload.class::isInstance));
        // The first loadout update Alice sent; decoding it shows no items.
        LoadoutUpdatePayload shared = (LoadoutUpdatePayload) aliceSent.stream().filter(LoadoutUpdatePayload.class::isInstance).findFirst().orElseThrow();
        assertTrue(LoadoutCodec.decode(shared.loadout()).loadout().items().isEmpty());

        Identifier wave = Identifier.fromNamespaceAndPath("syrifen", "wave");
        // playEmote must run on the client thread and returns true when the emote starts.
        assertTrue(on(client::execute, () -> EmoteActions.trigger.playEmote(wave)));
        // Bob gets a broadcast for Alice carrying 0 and the emote id when she starts, and one
        // carrying 2 and an empty id once she stops; records compare by value, so contains finds
        // them.
        awaitSent(bobGot, new EmoteBroadcastPayload(ALICE, 0, "syrifen:wave"));
        on(client::execute, () -> {
            EmoteActions.trigger.stop();
            return null;
        });
        awaitSent(bobGot, new EmoteBroadcastPayload(ALICE, 2, ""));

        on(server::execute, () -> {
            // Bob plays a heart bubble through the server; Alice waits until the relay shows it.
            server.receive(bob, new EmotePlayPayload(1, "syrifen:heart"));
            return null;
        });
        await(() -> ClientRelay.remoteEmotes().bubbleOf(bobId) != null);
        // "Show bubbles" off hides Bob's bubble, never Alice's own.
        config.showEmoteBubbles = false;
        Thread.sleep(400);
        assertTrue(on(client::execute, () -> EmoteActions.trigger.playBubble(Identifier.fromNamespaceAndPath("syrifen", "question"))));
        // With bubbles off, Bob's bubble is null through the public lookup while Alice's own
        // bubble is still returned.
        assertNull(WardrobeServices.emotes.bubbleOf(bobId));
        assertNotNull(WardrobeServices.emotes.bubbleOf(ALICE));
        config.showEmoteBubbles = true;

        on(server::execute, () -> {
            // When Bob leaves, his relayed loadout must disappear on Alice's side.
            server.removePlayer(bob);
            return null;
        });
        await(() -> ClientRelay.remoteLoadouts().loadoutOf(bobId).items().isEmpty());
    }

    @Test
    void hubPublishesFetchesBacksOffAndRecovers() throws Exception {
        // Both hubs take free ports; the second is stopped at once, so requests to its port fail.
        HubStandIn hub = new HubStandIn(0);
        HubStandIn stopped = new HubStandIn(0);
        stopped.stop();
        try {
            UUID carol = on(server::execute, () -> server.addPlayer("Carol", payload -> { }).getUUID());
            HubClient carolHub = new HubClient(HubUrl.parse("http://127.0.0.1:" + hub.port()).orElseThrow());
            // Carol's loadout is stored on the live hub directly, with a session token, before
            // Alice's client is pointed at that hub.
            carolHub.putLoadout(new HubSession(carolHub, System::currentTimeMillis).token("Carol", carol, id -> { }), HAT);

            WardrobeConfig config = WardrobeConfig.get();
            // Ten ticks give the request to the stopped hub time to fail and start the back-off.
            config.hubUrl = "http://127.0.0.1:" + stopped.port();
            client.waitTicks(10);
            // The failed request started a wait, so the live hub is not asked at once.
            config.hubUrl = "http://127.0.0.1:" + hub.port();
            // After 40 more ticks Carol's loadout is still absent, which shows the wait holds;
            // only then does the test await the fetch.
            client.waitTicks(40);
            assertTrue(ClientHub.loadouts().loadoutOf(carol).items().isEmpty());
            await(() -> !ClientHub.loadouts().loadoutOf(carol).items().isEmpty());
            assertEquals(HAT.items().keySet(), WardrobeServices.loadouts.loadoutOf(carol).items().keySet());

            // Alice signed in through the session service and, owning nothing, holds no hub entry.
            var joins = ((MinecraftSessionService.Recording) client.services().sessionService()).joins;
            assertTrue(joins.stream().anyMatch(join -> join.startsWith(ALICE + " ")));
            assertEquals(Map.of(), carolHub.fetch(List.of(ALICE)));
            // Clearing hubUrl resets the shared config for later tests.
            config.hubUrl = "";
        } finally {
            hub.stop();
        }
    }

    /**
     * Payloads are records, so contains compares them by value.
     */
    private static void awaitSent(List<CustomPacketPayload> inbox, CustomPacketPayload payload) throws Exception {
        await(() -> inbox.contains(payload));
    }

    /** Waits up to 15 s of ticks until {@code condition}, checked on the client thread, holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Each round runs the check as a task on the client thread, after any packets handled that
        // tick; 300 rounds of one tick each.
        for (int i = 0; i < 300; i++) {
            if (on(client::execute, condition)) return;
            client.waitTicks(1);
        }
        fail("timed out");
    }

    /**
     * Hands the task to the given executor and blocks for its result for up to 10 s; an exception
     * inside the task is rethrown wrapped in ExecutionException, and a stall as TimeoutException.
     */
    private static <T> T on(Consumer<Runnable> thread, Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        thread.accept(future);
        return future.get(10, TimeUnit.SECONDS);
    }
}
