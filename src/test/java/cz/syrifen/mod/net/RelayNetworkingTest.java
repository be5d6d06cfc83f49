/*
 * Runs the relay end to end through MinecraftServer's receive and handle calls, so every payload
 * crosses the codecs RelayNetworking.init registers before the relay sees it and before it reaches
 * other inboxes. One test follows loadout sharing, the newcomer's snapshot, emotes and the
 * retraction on leaving. The other checks how far emotes travel. The relay is static, so it is set
 * up once and each test begins by clearing its peers.
 */
package cz.syrifen.mod.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.LoadoutCodec;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.Tint;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.WornItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Players on the stand-in server, their payloads encoded and decoded by the registered codecs. */
class RelayNetworkingTest {

	private final MinecraftServer server = new MinecraftServer();
	/**
	 * Each player's received payloads, filled by the callback given to addPlayer; Carol is kept
	 * out of it and collects into her own list.
	 */
	private final Map<ServerPlayer, List<CustomPacketPayload>> inbox = new HashMap<>();

	@BeforeAll
	static void setUp() {
		// Wardrobe data goes in before init so the relay has the mod's items to check loadouts
		// against; tearDown swaps it out again.
		WardrobeData.swap(WardrobeData.loadFromMod());
		RelayNetworking.init();
	}

	@AfterAll
	static void tearDown() {
		WardrobeData.swap(null);
	}

	@BeforeEach
	void forgetEarlierPeers() {
		// Without this, players from the other test would still be known to the static relay and
		// would receive this test's broadcasts.
		RelayNetworking.relay().clear();
	}

	/** A player who joined and said hello. */
	private ServerPlayer join(String name) {
		List<CustomPacketPayload> got = new ArrayList<>();
		ServerPlayer player = server.addPlayer(name, got::add);
		inbox.put(player, got);
		server.receive(player, new HelloPayload(RelayProtocol.VERSION, RelayProtocol.CAP_EMOTES));
		return player;
	}

	private List<CustomPacketPayload> take(ServerPlayer player) {
		List<CustomPacketPayload> got = List.copyOf(inbox.get(player));
		inbox.get(player).clear();
		return got;
	}

	@Test
	void twoPlayersShareLoadoutsAndEmotesThroughTheRelay() {
		ServerPlayer alice = join("Alice");
		ServerPlayer bob = join("Bob");
		// The plain cape belongs on the back, so the relay takes it off the face.
		Loadout worn = new Loadout(Map.of(
			Slot.HAT, new WornItem(Identifier.parse("syrifen:top_hat"), Tint.NONE),
			Slot.FACE, new WornItem(Identifier.parse("syrifen:plain_cape"), Tint.NONE)), List.of());
		server.receive(alice, new LoadoutUpdatePayload(LoadoutCodec.tryEncode(worn).orElseThrow()));

		LoadoutBroadcastPayload shared = (LoadoutBroadcastPayload) take(bob).get(0);
		assertEquals(alice.getUUID(), shared.player());
		// Only the hat slot comes back, and the next line shows the sender gets no echo of her own
		// update.
		assertEquals(Set.of(Slot.HAT), LoadoutCodec.decode(shared.loadout()).loadout().items().keySet());
		assertTrue(take(alice).isEmpty());

		// A newcomer's hello, with bytes a later version appends, brings a snapshot of the wearers.
		List<CustomPacketPayload> carolGot = new ArrayList<>();
		ServerPlayer carol = server.addPlayer("Carol", carolGot::add);
		// Carol skips join and hands raw bytes in under the hello's id, so the registered codec
		// has to decode them.
		server.handle(carol, HelloPayload.TYPE.id(), new byte[] {1, 1, 42, 42});
		SnapshotPayload snapshot = (SnapshotPayload) carolGot.get(0);
		// Only Alice is listed, because Bob has worn nothing.
		assertEquals(List.of(alice.getUUID()), snapshot.entries().stream().map(SnapshotPayload.Entry::player).toList());

		server.receive(bob, new EmotePlayPayload(RelayProtocol.KIND_EMOTE, "syrifen:wave"));
		// Carol's snapshot sits at index 0, so Bob's emote is her second payload; Alice gets the
		// same broadcast and Bob gets none.
		assertEquals(new EmoteBroadcastPayload(bob.getUUID(), RelayProtocol.KIND_EMOTE, "syrifen:wave"), carolGot.get(1));
		assertEquals(List.of(carolGot.get(1)), take(alice));
		assertTrue(take(bob).isEmpty());

		server.removePlayer(alice);
		LoadoutBroadcastPayload retracted = (LoadoutBroadcastPayload) take(bob).get(0);
		assertEquals(alice.getUUID(), retracted.player());
		assertEquals(0, retracted.loadout().length);
	}

	@Test
	void emotesReachOnlyPlayersInTheSameLevelWithin256Blocks() {
		ServerPlayer dave = join("Dave");
		ServerPlayer erin = join("Erin");
		ServerPlayer frank = join("Frank");
		// Erin is moved 256 blocks out along x and Frank 257 along z; only Erin hears Dave's
		// bubble, so exactly 256 still counts as near.
		server.teleport(erin, 256, 64, 0);
		server.teleport(frank, 0, 64, 257);
		server.receive(dave, new EmotePlayPayload(RelayProtocol.KIND_BUBBLE, "syrifen:heart"));
		assertEquals(1, take(erin).size());
		assertTrue(take(frank).isEmpty());

		// Same coordinates, another level: not near.
		server.teleport(erin, 0, 64, 0);
		server.teleport(frank, 0, 64, 0);
		// A new ServerLevel puts Erin in another level while Frank, at the same coordinates, stays
		// in Dave's, so Dave hears Frank and Erin does not.
		erin.setLevel(new ServerLevel());
		server.receive(frank, new EmotePlayPayload(RelayProtocol.KIND_EMOTE, "syrifen:wave"));
		assertEquals(1, take(dave).size());
		assertTrue(take(erin).isEmpty());
	}
}
