/*
 * Tests the hub's pure rules with plain values and clocks passed in: growing backoff delays, which
 * players to ask and when, when to publish, url checking, whether a hub is active, and which
 * loadout source wins. No network is touched.
 */
package cz.syrifen.mod.net.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.Tint;
import cz.syrifen.mod.core.WardrobeConfig;
import cz.syrifen.mod.core.WornItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

class HubRulesTest {
	private static final Loadout HAT = Loadout.EMPTY.with(Slot.HAT,
			new WornItem(Identifier.fromNamespaceAndPath("syrifen", "top_hat"), Tint.NONE));
	private static final Loadout CAPE = Loadout.EMPTY.with(Slot.CAPE,
			new WornItem(Identifier.fromNamespaceAndPath("syrifen", "red_cape"), Tint.NONE));

	@Test
	void backoffGrowsToItsCapAndHonoursRetryAfter() {
		long[] now = {0};
		HubBackoff backoff = new HubBackoff(() -> now[0]);
		assertTrue(backoff.ready());
		// Steps double from 5 s with each failure: 5, 10, 20, 40 s.
		assertEquals(5_000, backoff.failure(0));
		assertFalse(backoff.ready());
		now[0] = 5_000;
		assertTrue(backoff.ready());
		assertEquals(10_000, backoff.failure(0));
		// Retry-After is only a floor, so the third failure waits 60 s, yet the fourth still takes
		// the doubled 40 s step.
		assertEquals(60_000, backoff.failure(60_000), "Retry-After beats a shorter step");
		assertEquals(40_000, backoff.failure(1_000), "a short Retry-After does not shorten the step");
		assertEquals(4, backoff.failures());
		// Thirty more failures carry the doubling far past 600 s, where the delay stays.
		for (int i = 0; i < 30; i++) backoff.failure(0);
		assertEquals(600_000, backoff.failure(0));
		backoff.success();
		assertTrue(backoff.ready());
		assertEquals(5_000, backoff.failure(0), "success ends the streak");
	}

	@Test
	void fetchPlannerBatchesSkipsAndReasks() {
		UUID self = UUID.randomUUID();
		UUID covered = UUID.randomUUID();
		// Self and covered are present but never asked; the 130 others fill two batches of 64 and
		// one of 2.
		Set<UUID> present = new LinkedHashSet<>(List.of(self, covered));
		for (int i = 0; i < 130; i++) present.add(UUID.randomUUID());
		HubFetchPlanner planner = new HubFetchPlanner();
		assertTrue(planner.hasNewcomers(present, self, covered::equals));

		List<List<UUID>> batches = planner.plan(present, self, covered::equals, 0);
		assertEquals(List.of(64, 64, 2), batches.stream().map(List::size).toList());
		Set<UUID> asked = batches.stream().flatMap(List::stream).collect(Collectors.toSet());
		assertEquals(130, asked.size());
		assertFalse(asked.contains(self) || asked.contains(covered));

		UUID wearer = batches.get(0).get(0);
		// Only the wearer is reported with a loadout; the rest are recorded as missing at 1 000
		// ms.
		for (List<UUID> batch : batches) planner.answered(batch, Set.of(wearer), 1_000);
		assertFalse(planner.hasNewcomers(present, self, covered::equals));
		assertEquals(List.of(), planner.plan(present, self, covered::equals, 2_000));
		assertEquals(List.of(List.of(wearer)), planner.plan(present, self, covered::equals, 1_000 + HubFetchPlanner.FOUND_TTL_MS),
				"those with a loadout are asked again sooner");
		// At MISSING_TTL_MS the missing answers are still 1 000 ms short of expiring, so only the
		// wearer is due.
		assertEquals(List.of(List.of(wearer)), planner.plan(present, self, covered::equals, HubFetchPlanner.MISSING_TTL_MS));
		// Once the missing answers expire, all 130 are due again, in three batches.
		assertEquals(3, planner.plan(present, self, covered::equals, 1_000 + HubFetchPlanner.MISSING_TTL_MS).size());

		UUID newcomer = UUID.randomUUID();
		present.add(newcomer);
		assertTrue(planner.hasNewcomers(present, self, covered::equals));
		assertEquals(List.of(List.of(newcomer)), planner.plan(present, self, covered::equals, 3_000));
		present.remove(wearer);
		// Planning while the wearer is absent makes the planner forget him.
		planner.plan(present, self, covered::equals, 3_000);
		present.add(wearer);
		assertTrue(planner.hasNewcomers(present, self, covered::equals), "a player who left and came back is new");
		planner.reset();
		// After reset all 131 others are unknown: batches of 64, 64 and 3.
		assertEquals(3, planner.plan(present, self, covered::equals, 3_000).size());
	}

	@Test
	void publishPlannerOffersUntilConfirmed() {
		HubPublishPlanner planner = new HubPublishPlanner();
		HubPublishPlanner.Publication first = planner.poll(HAT, 0).orElseThrow();
		assertEquals(HAT, first.body());
		assertEquals(Optional.empty(), planner.poll(CAPE, 4_999), "at most one offer in 5 s");
		assertEquals(HAT, planner.poll(HAT, 5_000).orElseThrow().body(), "unconfirmed: offered again");
		// Confirming tells the planner the hub holds the hat, so the same hat is not offered
		// again.
		planner.confirm(first);
		assertEquals(Optional.empty(), planner.poll(HAT, 20_000));
		assertEquals(CAPE, planner.poll(CAPE, 20_000).orElseThrow().body());
		// A freshly built Publication with the same body is accepted as confirmation.
		planner.confirm(new HubPublishPlanner.Publication(CAPE));
		planner.onJoin();
		assertEquals(CAPE, planner.poll(CAPE, 30_000).orElseThrow().body(), "a join makes the hub's entry unknown");
		assertNull(planner.poll(Loadout.EMPTY, 40_000).orElseThrow().body(), "nothing to show deletes");
		planner.confirm(new HubPublishPlanner.Publication(null));
		// After the delete is confirmed, a null loadout counts as already published.
		assertEquals(Optional.empty(), planner.poll(null, 50_000));
	}

	@Test
	void urlsAreCheckedAndCanonical() {
		// Canonical form trims, lowercases scheme and host, and drops the default port 443 and the
		// trailing slash.
		assertEquals("https://hub.example/api", HubUrl.parse("  HTTPS://Hub.EXAMPLE:443/api/ ").orElseThrow().toString());
		assertEquals("http://127.0.0.1:8765", HubUrl.parse("http://127.0.0.1:8765").orElseThrow().toString());
		assertTrue(HubUrl.isValid("") && HubUrl.isValid(" "), "blank clears the setting");
		// Refused: no scheme, ftp, no host, user info, a query, a fragment, a space in the host,
		// and a port above 65535.
		for (String bad : List.of("hub.example", "ftp://hub.example", "http://", "http://user@hub.example",
				"https://hub.example/?q=1", "https://hub.example/#x", "https://hub example", "http://hub.example:70000")) {
			assertFalse(HubUrl.isValid(bad), bad);
		}
		for (String local : List.of("http://localhost:1", "http://127.8.0.1", "http://[::1]:80")) {
			assertTrue(HubUrl.parse(local).orElseThrow().loopback(), local);
		}
		// A 128 address is remote, and so is a host that merely starts with localhost.
		for (String remote : List.of("https://hub.example", "http://128.0.0.1", "http://localhost.hub.example")) {
			assertFalse(HubUrl.parse(remote).orElseThrow().loopback(), remote);
		}

		WardrobeConfig config = new WardrobeConfig();
		// A fresh config gives no active hub; one is active only while enabled and holding a valid
		// url.
		assertTrue(HubSettings.active(config).isEmpty());
		config.hubUrl = "http://localhost:8765";
		assertEquals("http://localhost:8765", HubSettings.active(config).orElseThrow().toString());
		config.hubEnabled = false;
		assertTrue(HubSettings.active(config).isEmpty());
		config.hubEnabled = true;
		config.hubUrl = "nonsense";
		assertTrue(HubSettings.active(config).isEmpty());
	}

	@Test
	void fallbackTakesTheFirstThatHasItems() {
		UUID player = UUID.randomUUID();
		List<String> asked = new ArrayList<>();
		Map<String, Loadout> answers = Map.of("server", Loadout.EMPTY, "relay", HAT, "hub", CAPE);
		FallbackLoadouts chain = new FallbackLoadouts(new FallbackLoadouts(
				p -> { asked.add("server"); return answers.get("server"); },
				p -> { asked.add("relay"); return answers.get("relay"); }),
				p -> { asked.add("hub"); return answers.get("hub"); });
		assertEquals(HAT, chain.loadoutOf(player));
		// The server's empty loadout does not count, so the relay's hat wins and the hub is never
		// asked.
		assertEquals(List.of("server", "relay"), asked);
		// A null answer falls through like an empty one.
		assertEquals(CAPE, new FallbackLoadouts(p -> null, p -> CAPE).loadoutOf(player));
		assertEquals(HAT, new FallbackLoadouts(p -> HAT, p -> CAPE).loadoutOf(player));
	}
}
