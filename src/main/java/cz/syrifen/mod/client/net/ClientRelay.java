package cz.syrifen.mod.client.net;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.client.link.ServerWardrobe;
import cz.syrifen.mod.client.net.hub.ClientHub;
import cz.syrifen.mod.client.ui.EmoteActions;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.WardrobeConfig;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.WardrobeStateStore;
import cz.syrifen.mod.core.api.EmoteProvider;
import cz.syrifen.mod.core.api.WardrobeServices;
import cz.syrifen.mod.net.EmoteBroadcastPayload;
import cz.syrifen.mod.net.EmotePlayPayload;
import cz.syrifen.mod.net.HelloPayload;
import cz.syrifen.mod.net.LoadoutBroadcastPayload;
import cz.syrifen.mod.net.LoadoutDirectory;
import cz.syrifen.mod.net.LoadoutSyncer;
import cz.syrifen.mod.net.LoadoutUpdatePayload;
import cz.syrifen.mod.net.RelayProtocol;
import cz.syrifen.mod.net.RemoteEmotes;
import cz.syrifen.mod.net.RemoteLoadouts;
import cz.syrifen.mod.net.SnapshotPayload;
import cz.syrifen.mod.net.hub.FallbackLoadouts;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * The client's side of relaying other players' cosmetics. What it does:
 *
 * <ul>
 *   <li>On connect it switches on only if the relay is enabled in settings and
 *       the server accepts the hello payload.</li>
 *   <li>It sends our own loadout (only what we own, and only while "show my
 *       cosmetics" is on).</li>
 *   <li>It receives others' loadouts and emotes into {@link RemoteLoadouts} and
 *       {@link RemoteEmotes}, which the service providers read.</li>
 * </ul>
 */
public final class ClientRelay {

    /** How many ticks go by between dropping loadouts of players no longer present. */
    private static final int TICKS_BETWEEN_CLEANUPS = 100;

    /**
     * Shared with the service providers and emptied on every disconnect.
     */
    static final RemoteLoadouts LOADOUTS = new RemoteLoadouts(WardrobeData::current);
    static final RemoteEmotes EMOTES = new RemoteEmotes(WardrobeData::current);
    /**
     * The syncer delivers through sendLoadout and is reset on join and disconnect.
     */
    private static final LoadoutSyncer SYNCER = new LoadoutSyncer(ClientRelay::sendLoadout, System::currentTimeMillis);

    /**
     * Volatile so active() sees the latest switch from any thread.
     */
    private static volatile boolean active;
    /**
     * Touched only in the tick handler. At 20 ticks a second, overflow takes years and only shifts
     * the cleanup phase once.
     */
    private static int ticks;
    private static boolean initialised;

    private ClientRelay() {
    }

    /** Whether the relay is switched on on this connection. */
    public static boolean active() {
        return active;
    }

    public static RemoteLoadouts remoteLoadouts() {
        return LOADOUTS;
    }

    public static RemoteEmotes remoteEmotes() {
        return EMOTES;
    }

    /**
     * A second call returns early, so each event handler and receiver is registered once.
     */
    public static synchronized void init() {
        if (initialised) {
            return;
        }
        initialised = true;

        // Others' loadouts: the server wardrobe first, then the relay, then the community hub.
        FallbackLoadouts others = new FallbackLoadouts(
                new FallbackLoadouts(ServerWardrobe.remoteLoadouts(), LOADOUTS), ClientHub.loadouts());

        // The setting is checked on every lookup, so toggling it applies without reconnecting. Our
        // own loadout is filtered to owned items.
        WardrobeServices.loadouts = new LoadoutDirectory(
                player -> WardrobeConfig.get().showOthersCosmetics
                        ? others.loadoutOf(player)
                        : Loadout.EMPTY,
                ClientRelay::localPlayerId,
                () -> ServerWardrobe.ownedOnly(WardrobeStateStore.get().loadout()));

        // Others' emotes and bubbles come from the relay, each behind its own setting.
        WardrobeServices.emotes = new EmoteProvider() {
            @Override
            public EmoteProvider.Active emoteOf(UUID player) {
                // null means no active emote, including when the setting is off (others only).
                return WardrobeConfig.get().showEmotes || player.equals(localPlayerId()) ? EMOTES.emoteOf(player) : null;
            }

            @Override
            public EmoteProvider.Active bubbleOf(UUID player) {
                return WardrobeConfig.get().showEmoteBubbles || player.equals(localPlayerId()) ? EMOTES.bubbleOf(player) : null;
            }
        };

        // The trigger shares EMOTES with the broadcast receiver, so local and remote emotes live
        // in one state.
        EmoteActions.trigger = new ClientEmoteTrigger(EMOTES, ClientRelay::localPlayerId, ClientRelay::sendEmote);

        ClientPlayNetworking.registerGlobalReceiver(LoadoutBroadcastPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    // The check runs on the client thread, so a broadcast queued before a
                    // disconnect cannot refill the cleared store.
                    if (active) {
                        LOADOUTS.accept(payload.player(), payload.loadout());
                    }
                }));

        ClientPlayNetworking.registerGlobalReceiver(SnapshotPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    if (!active) {
                        return;
                    }
                    for (SnapshotPayload.Entry entry : payload.entries()) {
                        LOADOUTS.accept(entry.player(), entry.loadout());
                    }
                }));

        ClientPlayNetworking.registerGlobalReceiver(EmoteBroadcastPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    // Our own emotes were already applied locally by the trigger.
                    if (active && !payload.player().equals(localPlayerId())) {
                        // The true flag marks an emote received from another player.
                        EMOTES.apply(payload.player(), payload.kind(), payload.id(), true);
                    }
                }));

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> onJoin());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> onDisconnect());
        ClientTickEvents.END_CLIENT_TICK.register(ClientRelay::onTick);
    }

    private static void onJoin() {
        // Start from a clean state for the new connection.
        onDisconnect();
        try {
            boolean wanted = WardrobeConfig.get().relayEnabled;
            // canSend is true only when the server accepts the hello channel. Otherwise the relay
            // stays off and nothing is sent.
            if (!wanted || !ClientPlayNetworking.canSend(HelloPayload.TYPE)) {
                SyrifenMod.LOGGER.debug("Relay: not used on this connection (enabled: {})", wanted);
                return;
            }
            // Set before the hello so sendLoadout, which checks it, can deliver from the next tick
            // on.
            active = true;
            SYNCER.reset();
            ClientPlayNetworking.send(new HelloPayload(RelayProtocol.VERSION, RelayProtocol.CAP_EMOTES));
            SyrifenMod.LOGGER.debug("Relay: hello sent");
        } catch (RuntimeException e) {
            // Any failure while starting leaves the relay off for this connection.
            active = false;
            SyrifenMod.LOGGER.warn("Relay: could not start on this connection", e);
        }
    }

    private static void onDisconnect() {
        active = false;
        LOADOUTS.clear();
        EMOTES.clear();
        SYNCER.reset();
    }

    private static void onTick(Minecraft client) {
        if (!active) {
            return;
        }
        try {
            WardrobeConfig config = WardrobeConfig.get();
            if (!config.relayEnabled) {
                // Switched off mid-connection: the syncer is ticked with no loadout.
                SYNCER.tick(null);
                return;
            }
            // "Show my cosmetics" off: the syncer is ticked with no loadout.
            SYNCER.tick(config.showMyCosmetics ? ServerWardrobe.ownedOnly(WardrobeStateStore.get().loadout()) : null);

            // Every 100 ticks, which is about 5 seconds at 20 ticks a second.
            if (++ticks % TICKS_BETWEEN_CLEANUPS == 0) {
                cleanUp(client);
            }
        } catch (RuntimeException e) {
            // Logged and skipped, so the next tick runs normally.
            SyrifenMod.LOGGER.warn("Relay: tick failed", e);
        }
    }

    /** Drop loadouts of players who are neither in the level nor in the player list. */
    private static void cleanUp(Minecraft client) {
        ClientLevel level = client.level;
        if (level == null) {
            return;
        }
        Set<UUID> present = new HashSet<>();
        // Players outside render range still appear in the player list, so both sources are merged
        // before pruning.
        for (AbstractClientPlayer player : level.players()) {
            present.add(player.getUUID());
        }
        if (client.getConnection() != null) {
            for (PlayerInfo info : client.getConnection().getOnlinePlayers()) {
                present.add(info.getProfile().id());
            }
        }
        // Only loadouts are pruned. Emotes are cleared on disconnect.
        LOADOUTS.retainOnly(present);
    }

    private static void sendLoadout(byte[] loadout) {
        // Checked on every send, since the syncer may fire after the relay switched off.
        if (active && ClientPlayNetworking.canSend(LoadoutUpdatePayload.TYPE)) {
            ClientPlayNetworking.send(new LoadoutUpdatePayload(loadout));
            SyrifenMod.LOGGER.debug("Relay: sent my loadout ({} bytes)", loadout.length);
        }
    }

    /** Sends the emote to the server, only while "show my cosmetics" is on. */
    private static void sendEmote(int kind, String id) {
        WardrobeConfig config = WardrobeConfig.get();
        // The emote has already played locally, so with "show my cosmetics" off it plays for us
        // but is not shared.
        if (active && config.showMyCosmetics && ClientPlayNetworking.canSend(EmotePlayPayload.TYPE)) {
            ClientPlayNetworking.send(new EmotePlayPayload(kind, id));
        }
    }

    private static UUID localPlayerId() {
        Minecraft client = Minecraft.getInstance();
        // null outside a world, and callers treat that as "no local player".
        return client.player == null ? null : client.player.getUUID();
    }
}
