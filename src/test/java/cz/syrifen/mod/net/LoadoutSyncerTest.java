/*
 * Drives LoadoutSyncer with a list as its sink and an array cell as its clock. It checks that an
 * unchanged state is not resent, that changes inside the gap are held back with only the latest
 * going out once the gap passes, and that reset forces an immediate send.
 */
package cz.syrifen.mod.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.LoadoutCodec;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.Tint;
import cz.syrifen.mod.core.WornItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class LoadoutSyncerTest {

	private static Loadout wearing(String id) {
		return new Loadout(Map.of(Slot.HAT, new WornItem(Identifier.parse(id), Tint.NONE)), List.of());
	}

	@Test
	void sendsChangesNoCloserThanTheRelayAcceptsAndTheLatestAfterTheGap() {
		List<byte[]> sent = new ArrayList<>();
		long[] now = {5_000L};
		LoadoutSyncer syncer = new LoadoutSyncer(sent::add, () -> now[0]);

		syncer.tick(wearing("syrifen:top_hat"));
		syncer.tick(wearing("syrifen:top_hat"));
		// At 5 500 ms, 500 ms after the first send, both the cap and the crown are held, so the
		// gap is longer than 500 ms, and the cap is never sent at all.
		now[0] += 500;
		syncer.tick(wearing("syrifen:cap"));
		syncer.tick(wearing("syrifen:crown"));
		assertEquals(1, sent.size());
		now[0] += 600;
		syncer.tick(wearing("syrifen:crown"));
		assertArrayEquals(LoadoutCodec.tryEncode(wearing("syrifen:crown")).orElseThrow(), sent.get(1));
		// Clearing the loadout with null goes out as an empty byte array once the gap has passed.
		now[0] += 2_000;
		syncer.tick(null);
		assertArrayEquals(new byte[0], sent.get(2));

		// A new connection sends the current state at once, even unchanged and inside the gap.
		syncer.reset();
		syncer.tick(null);
		assertEquals(4, sent.size());
	}
}
