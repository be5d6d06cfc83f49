package cz.syrifen.mod.net.hub;

import java.util.UUID;
import java.util.function.LongSupplier;

/**
 * The signed-in state with one hub: a token, cached until the hub's lifetime for it runs out or
 * {@link #invalidate()} drops it. Thread-safe.
 */
public final class HubSession {

	/** Joins a server id through the session service, as a client joining a server would. */
	@FunctionalInterface
	public interface Joiner {
		void join(String serverId) throws Exception;
	}

	private final HubClient client;
	private final LongSupplier clockMs;
	private String token;
	private long expiresAt;

	public HubSession(HubClient client, LongSupplier clockMs) {
		this.client = client;
		this.clockMs = clockMs;
	}

	/** The cached token, or a new one from a sign-in: challenge, {@code join}, token. */
	public synchronized String token(String name, UUID profileId, Joiner join) throws HubException {
		if (token != null && clockMs.getAsLong() < expiresAt) return token;
		String serverId = client.challenge(name, profileId);
		try {
			join.join(serverId);
		} catch (Exception e) {
			throw new HubException(HubException.Kind.JOIN, String.valueOf(e.getMessage()), 0);
		}
		HubClient.Token fresh = client.signIn(name, serverId);
		token = fresh.value();
		expiresAt = clockMs.getAsLong() + fresh.lifetimeMs();
		return token;
	}

	/** Forgets the token, so the next {@link #token} signs in again. */
	public synchronized void invalidate() {
		token = null;
	}
}
