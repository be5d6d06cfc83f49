/*
 * Calls RelayServer's handlers directly, with a clock in a field and a sink that records each
 * payload with its recipient, so rate limits and refusals can be checked to the millisecond. A
 * player counts as announced only after an accepted hello, and each refused message raises
 * droppedMessages. JUnit builds a fresh instance per test, so each test has its own relay, clock
 * and sent list.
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
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class RelayServerTest {

	private record Sent(UUID to, CustomPacketPayload payload) {
	}

	private final UUID alice = UUID.randomUUID();
	private final UUID bob = UUID.randomUUID();
	private final List<Sent> sent = new ArrayList<>();
	private long now = 100_000L;
	private final RelayServer relay = new RelayServer((to, payload) -> sent.add(new Sent(to, payload)), () -> now,
		() -> WardrobeData.EMPTY);

	static byte[] wearing(String id) {
		Loadout loadout = new Loadout(Map.of(Slot.HAT, new WornItem(Identifier.parse(id), Tint.NONE)), List.of());
		return LoadoutCodec.tryEncode(loadout).orElseThrow();
	}

	private List<Sent> take() {
		List<Sent> out = List.copyOf(sent);
		sent.clear();
		return out;
	}

	@Test
	void helloIsRefusedBelowTheProtocolAndWhenRepeatedTooSoon() {
		// Version 0 is below the protocol, so the hello is refused, and the loadout that follows
		// is dropped too because Alice is not announced: two drops.
		relay.onHello(alice, new HelloPayload(0, 1));
		relay.onLoadoutUpdate(alice, new LoadoutUpdatePayload(wearing("syrifen:top_hat")));
		assertEquals(0, relay.announcedPlayers());
		assertEquals(2, relay.droppedMessages());

		relay.onHello(alice, new HelloPayload(7, 0xFF));
		relay.onHello(bob, new HelloPayload(1, 1));
		// Bob's second hello at the same instant is the third drop.
		relay.onHello(bob, new HelloPayload(1, 1));
		assertEquals(2, relay.announcedPlayers());
		assertEquals(3, relay.droppedMessages());
		// Alice's newer hello was taken, its unknown capability bits masked off: she plays emotes.
		relay.onEmote(alice, new EmotePlayPayload(RelayProtocol.KIND_EMOTE, "syrifen:wave"));
		assertEquals(List.of(new Sent(bob, new EmoteBroadcastPayload(alice, 0, "syrifen:wave"))), take());
	}

	@Test
	void eachKindOfMessageHasItsOwnRateLimit() {
		relay.onHello(alice, new HelloPayload(1, 1));
		relay.onHello(bob, new HelloPayload(1, 1));
		relay.onLoadoutUpdate(alice, new LoadoutUpdatePayload(wearing("syrifen:top_hat")));
		// 999 ms after the first update the cap is refused; at exactly 1 000 ms it passes, so the
		// loadout gap is inclusive.
		now += 999;
		relay.onLoadoutUpdate(alice, new LoadoutUpdatePayload(wearing("syrifen:cap")));
		assertEquals(1, take().size());
		now += 1;
		relay.onLoadoutUpdate(alice, new LoadoutUpdatePayload(wearing("syrifen:cap")));
		assertEquals(wearing("syrifen:cap").length, ((LoadoutBroadcastPayload) take().get(0).payload()).loadout().length);

		relay.onEmote(alice, new EmotePlayPayload(RelayProtocol.KIND_EMOTE, "syrifen:wave"));
		relay.onEmote(alice, new EmotePlayPayload(RelayProtocol.KIND_STOP, "ignored"));
		now += 99;
		relay.onEmote(alice, new EmotePlayPayload(RelayProtocol.KIND_STOP, ""));
		relay.onEmote(alice, new EmotePlayPayload(RelayProtocol.KIND_BUBBLE, "syrifen:heart"));
		List<Sent> out = take();
		// Of the four emote messages, only the wave and one stop with an empty id are relayed; the
		// bubble 99 ms later is held back.
		assertEquals(List.of(new EmoteBroadcastPayload(alice, 0, "syrifen:wave"), new EmoteBroadcastPayload(alice, 2, "")),
			out.stream().map(Sent::payload).toList());
		// 400 ms after the wave, both a stop and a bubble pass.
		now += 301;
		relay.onEmote(alice, new EmotePlayPayload(RelayProtocol.KIND_STOP, ""));
		relay.onEmote(alice, new EmotePlayPayload(RelayProtocol.KIND_BUBBLE, "syrifen:heart"));
		assertEquals(2, take().size());
	}

	@Test
	void badLoadoutsAndEmotesAreDroppedWithoutRelaying() {
		relay.onHello(alice, new HelloPayload(1, 1));
		relay.onHello(bob, new HelloPayload(1, 0));
		relay.onLoadoutUpdate(alice, new LoadoutUpdatePayload(new byte[] {9, 9, 9}));
		// A full loadout gap passes first, so the 513 zero bytes are dropped for their content,
		// not by the rate limit.
		now += 1000;
		relay.onLoadoutUpdate(alice, new LoadoutUpdatePayload(new byte[513]));
		// An unknown kind, an id that does not parse, kind 1 with an empty id and an over-long id;
		// with the two loadouts these make six drops.
		for (EmotePlayPayload bad : List.of(new EmotePlayPayload(7, "syrifen:wave"), new EmotePlayPayload(0, "Not An Id"),
			new EmotePlayPayload(1, ""), new EmotePlayPayload(0, "syrifen:" + "w".repeat(60)))) {
			relay.onEmote(alice, bad);
		}
		assertEquals(6, relay.droppedMessages());
		// Bob announced no emote capability: a good emote reaches nobody, and his own is refused.
		relay.onEmote(alice, new EmotePlayPayload(0, "syrifen:wave"));
		relay.onEmote(bob, new EmotePlayPayload(0, "syrifen:wave"));
		// Alice's emote reaches nobody but is not counted; only Bob's raises the count to seven.
		assertEquals(7, relay.droppedMessages());
		assertTrue(sent.isEmpty());
		// Neither bad loadout was stored for Alice.
		assertEquals(0, relay.storedLoadout(alice).length);
	}
}
