/*
 * Checks RemoteEmotes' timing with a nanosecond clock in an array cell: an emote stays current for
 * its own length plus one second, and apply refuses an unknown kind without storing anything.
 */
package cz.syrifen.mod.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import cz.syrifen.mod.core.WardrobeData;

import java.util.UUID;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class RemoteEmotesTest {

	@Test
	void anEmotePlaysItsWholeLengthPlusOneSecondAndUnknownKindsAreIgnored() {
		WardrobeData data = WardrobeData.loadFromMod();
		long[] nanos = {0L};
		RemoteEmotes emotes = new RemoteEmotes(() -> data, () -> nanos[0]);
		UUID bob = UUID.randomUUID();

		assertFalse(emotes.apply(bob, 9, "syrifen:clap", false));
		assertNull(emotes.emoteOf(bob));
		// clap lasts 30 ticks, 1.5 s.
		emotes.apply(bob, RelayProtocol.KIND_EMOTE, "syrifen:clap", false);
		// Clap therefore ends at 2.5 s, so it still shows at 2.4 s and is gone at 2.6 s.
		nanos[0] = 2_400_000_000L;
		assertEquals(Identifier.parse("syrifen:clap"), emotes.emoteOf(bob).id());
		nanos[0] = 2_600_000_000L;
		assertNull(emotes.emoteOf(bob));
	}
}
