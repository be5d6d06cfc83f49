/*
 * Exercises HubClient against real HTTP servers on the loopback address. The first test signs in
 * through HubSession, publishes, fetches and deletes a loadout on HubStandIn, and checks the
 * failure kinds for a forged token, a failed join and a closed port. The second serves chosen
 * statuses, headers and bodies to see how each becomes a HubException kind and a retry delay.
 */
package cz.syrifen.mod.net.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.sun.net.httpserver.HttpServer;

import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.Tint;
import cz.syrifen.mod.core.WornItem;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import stubs.hub.HubStandIn;

class HubClientTest {
	private static final UUID ALICE = UUID.randomUUID();
	private static final UUID BOB = UUID.randomUUID();

	@Test
	void publishesAndFetchesThroughTheStandInHub() throws Exception {
		HubStandIn standIn = new HubStandIn(0);
		try {
			HubClient hub = new HubClient(HubUrl.parse("http://127.0.0.1:" + standIn.port()).orElseThrow());
			HubSession session = new HubSession(hub, System::currentTimeMillis);
			MinecraftSessionService.Recording sessions = new MinecraftSessionService.Recording();
			// Each server id goes to the recording session service, so the test can count
			// sign-ins.
			HubSession.Joiner join = serverId -> sessions.joinServer(ALICE, "0", serverId);

			String token = session.token("Alice", ALICE, join);
			assertEquals(token, session.token("Alice", ALICE, join), "the token is cached");
			assertEquals(1, sessions.joins.size());
			// A record reads "profileId serverId", so this shows the join was made for Alice.
			assertTrue(sessions.joins.get(0).startsWith(ALICE + " "));

			Loadout hat = Loadout.EMPTY.with(Slot.HAT,
					new WornItem(Identifier.fromNamespaceAndPath("syrifen", "top_hat"), new Tint(0xFF0000, -1, -1)));
			hub.putLoadout(token, hat);
			// Bob has no loadout, so he is absent from the map rather than mapped to an empty one.
			assertEquals(Map.of(ALICE, hat), hub.fetch(List.of(ALICE, BOB)));
			hub.deleteLoadout(token);
			assertEquals(Map.of(), hub.fetch(List.of(ALICE, BOB)));

			HubException refused = assertThrows(HubException.class, () -> hub.putLoadout("forged", hat));
			assertEquals(HubException.Kind.UNAUTHORIZED, refused.kind());
			session.invalidate();
			session.token("Alice", ALICE, join);
			assertEquals(2, sessions.joins.size(), "an invalidated session signs in again");

			// A joiner that throws surfaces as a JOIN failure, not as its own exception.
			HubException joinFailed = assertThrows(HubException.class, () -> new HubSession(hub, () -> 0)
					.token("Bob", BOB, serverId -> { throw new IllegalStateException("offline"); }));
			assertEquals(HubException.Kind.JOIN, joinFailed.kind());
		} finally {
			standIn.stop();
		}
		// The hub has stopped, so nothing answers on that port and fetch fails with NETWORK.
		HubClient gone = new HubClient(HubUrl.parse("http://127.0.0.1:" + standIn.port()).orElseThrow());
		assertEquals(HubException.Kind.NETWORK, assertThrows(HubException.class, () -> gone.fetch(List.of(BOB))).kind());
	}

	@Test
	void statusesBecomeKindsAndRetryAfterIsRead() throws Exception {
		// Status, Retry-After value and body for the next reply, set by the loop before each
		// fetch; an empty Retry-After sends no header.
		String[] reply = new String[3];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			if (!reply[1].isEmpty()) exchange.getResponseHeaders().set("Retry-After", reply[1]);
			byte[] body = reply[2].getBytes();
			// A length of -1 tells HttpServer the response has no body.
			exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			HubClient hub = new HubClient(HubUrl.parse("http://localhost:" + server.getAddress().getPort()).orElseThrow());
			String inAMinute = ZonedDateTime.now().plusSeconds(60).format(DateTimeFormatter.RFC_1123_DATE_TIME);
			// Each row holds status, Retry-After, body, expected kind and the range the retry
			// delay must fall in. The date row allows 55 to 60 s for elapsed time and whole-second
			// rounding, and an unreadable value gives no delay.
			Object[][] cases = {
					{"429", "7", "", HubException.Kind.RATE_LIMITED, 7_000L, 7_000L},
					{"503", inAMinute, "", HubException.Kind.SERVER, 55_000L, 60_000L},
					{"500", "soon", "", HubException.Kind.SERVER, 0L, 0L},
					{"403", "", "", HubException.Kind.UNAUTHORIZED, 0L, 0L},
					{"200", "", "not json", HubException.Kind.BAD_ANSWER, 0L, 0L},
					{"200", "", "{\"other\":1}", HubException.Kind.BAD_ANSWER, 0L, 0L}};
			for (Object[] c : cases) {
				reply[0] = (String) c[0];
				reply[1] = (String) c[1];
				reply[2] = (String) c[2];
				HubException e = assertThrows(HubException.class, () -> hub.fetch(List.of(BOB)), reply[0]);
				assertEquals(c[3], e.kind(), reply[0]);
				assertTrue(e.retryAfterMs() >= (long) c[4] && e.retryAfterMs() <= (long) c[5], reply[0] + " " + e.retryAfterMs());
			}
		} finally {
			server.stop(0);
		}
	}
}
