package cz.syrifen.mod.net;

import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.LoadoutCodec;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

/**
 * Hands the own loadout's bytes to {@code send} whenever they change, never closer together than
 * the relay accepts.
 *
 * <p>The relay drops an update that comes within a second of the last one and never asks again, so
 * a change made inside the gap is held and the latest state goes out once the gap has passed.
 * {@code null}, and a loadout that cannot be encoded, go out as empty bytes: "wears nothing".
 * Ticked on the client thread.
 */
public final class LoadoutSyncer {

	/** The relay's budget of one update a second, plus a margin for jitter on the way. */
	static final long MIN_GAP_MS = 1100L;

	private static final byte[] NOTHING = new byte[0];

	private final Consumer<byte[]> send;
	private final LongSupplier clockMs;

	/** Null when nothing was sent since the last reset, so the next tick sends at once. */
	private byte[] lastSent;
	private long lastSentAt;

	public LoadoutSyncer(Consumer<byte[]> send, LongSupplier clockMs) {
		this.send = send;
		this.clockMs = clockMs;
	}

	/** Forgets what was sent, and when; called for each new connection. */
	public void reset() {
		lastSent = null;
	}

	/** Sends {@code desired} if it differs from what was last sent and the gap has passed. */
	public void tick(Loadout desired) {
		byte[] bytes = desired == null ? NOTHING : LoadoutCodec.tryEncode(desired).orElse(NOTHING);
		long now = clockMs.getAsLong();
		if (lastSent != null && (Arrays.equals(bytes, lastSent) || now - lastSentAt < MIN_GAP_MS)) {
			// A held change is not recorded, so a later tick sends whatever is wanted by then.
			return;
		}
		send.accept(bytes);
		lastSent = bytes;
		lastSentAt = now;
	}
}
