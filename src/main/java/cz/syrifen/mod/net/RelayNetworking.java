package cz.syrifen.mod.net;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.core.WardrobeData;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Binds the relay's wire protocol to the running server: the payload types, the receivers, and the
 * server the relay currently sends through.
 *
 * <p>Exists once; {@link #init()} registers everything a single time.
 */
public final class RelayNetworking {

	/**
	 * Set once in init under the class lock and never reset.
	 */
	private static boolean initialised;

	/** The last server seen by a hello, a join or a disconnect; used to find the recipients. */
	private static volatile MinecraftServer server;

	/**
	 * Built at class load. The clock is wall-clock milliseconds, and the catalogue is fetched
	 * through the supplier on each use.
	 */
	private static final RelayServer RELAY = new RelayServer(new GameTransport(), System::currentTimeMillis, WardrobeData::current);

	private RelayNetworking() {}

	/** The relay this side runs. */
	public static RelayServer relay() {
		return RELAY;
	}

	/** Registers the payload types, the receivers, and the join/leave handling. Idempotent. */
	public static synchronized void init() {
		if (initialised) {
			return;
		}
		// Set before anything is registered, so a second call returns at once even if a
		// registration below throws.
		initialised = true;

		registerPayloadTypes();

		ServerPlayNetworking.registerGlobalReceiver(HelloPayload.TYPE, (payload, context) -> guarded("hello", () -> {
			// Recorded before onHello, because the snapshot it sends looks up recipients through
			// this server.
			server = context.server();
			RELAY.onHello(context.player().getUUID(), payload);
		}));

		ServerPlayNetworking.registerGlobalReceiver(LoadoutUpdatePayload.TYPE, (payload, context) -> guarded("loadout update", () ->
			RELAY.onLoadoutUpdate(context.player().getUUID(), payload)));

		ServerPlayNetworking.registerGlobalReceiver(EmotePlayPayload.TYPE, (payload, context) -> guarded("emote", () ->
			RELAY.onEmote(context.player().getUUID(), payload)));

		// Only records the server. Nothing in the relay changes on join until the player sends a
		// hello.
		ServerPlayConnectionEvents.JOIN.register((handler, packetSender, minecraftServer) ->
			server = minecraftServer);

		// Guarded like the receivers, so a failure while telling the others is logged instead of
		// escaping the event.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, minecraftServer) -> guarded("disconnect", () -> {
			server = minecraftServer;
			RELAY.onDisconnect(handler.getPlayer().getUUID());
		}));
	}

	private static void registerPayloadTypes() {
		PayloadTypeRegistry.serverboundPlay().register(HelloPayload.TYPE, HelloPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(LoadoutUpdatePayload.TYPE, LoadoutUpdatePayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(EmotePlayPayload.TYPE, EmotePlayPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(LoadoutBroadcastPayload.TYPE, LoadoutBroadcastPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(SnapshotPayload.TYPE, SnapshotPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(EmoteBroadcastPayload.TYPE, EmoteBroadcastPayload.CODEC);
	}

	/**
	 * Catches runtime exceptions only. A failing handler is logged under its label and does not
	 * rethrow.
	 */
	private static void guarded(String what, Runnable action) {
		try {
			action.run();
		} catch (RuntimeException e) {
			SyrifenMod.LOGGER.warn("Relay: could not handle {}", what, e);
		}
	}

	/** Sends through the server the relay last heard from, by uuid. */
	private static final class GameTransport implements RelayTransport {

		@Override
		public void send(UUID to, CustomPacketPayload payload) {
			ServerPlayer player = find(to);
			// Players who are gone or cannot receive this channel are skipped silently.
			if (player != null && ServerPlayNetworking.canSend(player, payload.type())) {
				ServerPlayNetworking.send(player, payload);
			}
		}

		@Override
		public boolean near(UUID from, UUID to) {
			ServerPlayer a = find(from);
			ServerPlayer b = find(to);
			// Players in different levels are never near, whatever their coordinates.
			if (a == null || b == null || a.level() != b.level()) {
				return false;
			}
			// Compared squared to avoid a root: 256 blocks becomes 65536.
			return a.distanceToSqr(b) <= RelayProtocol.EMOTE_RANGE * RelayProtocol.EMOTE_RANGE;
		}

		private static ServerPlayer find(UUID id) {
			// Read once, so the null check and the lookup use the same server.
			MinecraftServer current = server;
			return current == null ? null : current.getPlayerList().getPlayer(id);
		}
	}
}
