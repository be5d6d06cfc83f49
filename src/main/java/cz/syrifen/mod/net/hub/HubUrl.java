package cz.syrifen.mod.net.hub;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Optional;

/**
 * The address of a community hub: {@code http} or {@code https}, a host, an optional port and
 * base path; no user info, query or fragment. The canonical form lower-cases scheme and host,
 * drops a default port and a trailing slash: {@code HTTP://Hub.Example:80/x/} is
 * {@code http://hub.example/x}.
 */
public final class HubUrl {

	private final URI base;
	private final boolean loopback;

	private HubUrl(URI base, boolean loopback) {
		this.base = base;
		this.loopback = loopback;
	}

	/** Settings text as typed: blank (no hub) or a URL that {@link #parse} accepts. */
	public static boolean isValid(String text) {
		return text != null && (text.isBlank() || parse(text).isPresent());
	}

	/** The hub address in {@code text} (surrounding blanks ignored), or empty when it is none. */
	public static Optional<HubUrl> parse(String text) {
		if (text == null || text.isBlank()) return Optional.empty();
		URI uri;
		try {
			uri = new URI(text.strip());
		} catch (URISyntaxException e) {
			return Optional.empty();
		}
		String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
		if (!scheme.equals("http") && !scheme.equals("https") || uri.getHost() == null || uri.getPort() > 65535
				|| uri.getRawUserInfo() != null || uri.getRawQuery() != null || uri.getRawFragment() != null) {
			return Optional.empty();
		}
		String host = uri.getHost().toLowerCase(Locale.ROOT);
		int port = uri.getPort() == (scheme.equals("http") ? 80 : 443) ? -1 : uri.getPort();
		String path = uri.getRawPath() == null ? "" : uri.getRawPath().replaceAll("/+$", "");
		boolean loopback = host.equals("localhost") || host.equals("[::1]") || host.equals("[0:0:0:0:0:0:0:1]")
				|| host.matches("127\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
		return Optional.of(new HubUrl(URI.create(scheme + "://" + host + (port < 0 ? "" : ":" + port) + path), loopback));
	}

	/** True for a hub on this machine (localhost, 127.0.0.0/8, ::1). */
	public boolean loopback() {
		return loopback;
	}

	/** The absolute address of {@code path} (starting with a slash) under the hub's base. */
	URI resolve(String path) {
		return URI.create(base + path);
	}

	@Override
	public String toString() {
		return base.toString();
	}
}
