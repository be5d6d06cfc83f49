package cz.syrifen.mod.net.hub;

/**
 * Any failed exchange with the hub, including the session service's join during sign-in.
 */
public final class HubException extends Exception {

	public enum Kind {
		/** No answer: the connection failed, timed out or was interrupted. */
		NETWORK,
		/** 401 or 403: the token is missing, expired or refused. */
		UNAUTHORIZED,
		/** 429: too many requests. */
		RATE_LIMITED,
		/** Any other status that is not a success. */
		SERVER,
		/** A success whose body is not what the API defines. */
		BAD_ANSWER,
		/** The session service refused or failed the join of sign-in. */
		JOIN
	}

	private final Kind kind;
	private final long retryAfterMs;

	public HubException(Kind kind, String message, long retryAfterMs) {
		super(message);
		this.kind = kind;
		this.retryAfterMs = retryAfterMs;
	}

	public Kind kind() {
		return kind;
	}

	/** The wait the hub asked for with {@code Retry-After}, in ms; 0 without one. */
	public long retryAfterMs() {
		return retryAfterMs;
	}
}
