package cz.syrifen.mod.net.hub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.syrifen.mod.core.Loadout;

import java.io.IOException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The hub's HTTP API. Paths sit under the hub's base URL; bodies are UTF-8 JSON; every request
 * carries {@code User-Agent: SyrifenMod-Hub}; redirects are never followed; UUIDs are written as
 * {@link UUID#toString()}; a loadout is the JSON of {@link Loadout#toJson()}.
 *
 * <pre>
 * POST   /v1/session/challenge {"name":"Alice","id":"&lt;uuid&gt;"}  → 200 {"serverId":"&lt;text&gt;"}
 * POST   /v1/session/token     {"name":"Alice","serverId":"…"}   → 200 {"token":"&lt;text&gt;","expiresIn":&lt;seconds&gt;}
 * PUT    /v1/loadout    (Authorization: Bearer &lt;token&gt;) &lt;loadout&gt; → 204
 * DELETE /v1/loadout    (Authorization: Bearer &lt;token&gt;)           → 204, also when nothing was stored
 * POST   /v1/loadouts   {"players":["&lt;uuid&gt;", …]} (1 to 64)      → 200 {"loadouts":{"&lt;uuid&gt;":&lt;loadout&gt;, …}}
 * </pre>
 *
 * Sign-in: the client asks for a challenge, joins its {@code serverId} through the session
 * service, then trades name and {@code serverId} for a token; the hub confirms the join with the
 * session service. The lookup is anonymous and answers only players that have a loadout.
 * 401 and 403 mean the token (or the join) was refused; 429 and 503 may carry
 * {@code Retry-After} (seconds or an HTTP date); any other status but 2xx is a failure.
 */
public final class HubClient {
	/** The most players one lookup may ask about. */
	public static final int MAX_BATCH = 64;
	private static final Duration TIMEOUT = Duration.ofSeconds(15);

	private final HubUrl url;
	private final HttpClient http;

	public HubClient(HubUrl url) {
		this.url = url;
		this.http = HttpClient.newBuilder().connectTimeout(TIMEOUT).followRedirects(HttpClient.Redirect.NEVER).build();
	}

	/** A token and how long it lives. */
	record Token(String value, long lifetimeMs) {
	}

	/** The server id to join for signing in as {@code name}. */
	String challenge(String name, UUID id) throws HubException {
		JsonObject body = new JsonObject();
		body.addProperty("name", name);
		body.addProperty("id", id == null ? null : id.toString());
		return text(send("POST", "/v1/session/challenge", null, body), "serverId");
	}

	/** The token for {@code name} once the join of {@code serverId} is done. */
	Token signIn(String name, String serverId) throws HubException {
		JsonObject body = new JsonObject();
		body.addProperty("name", name);
		body.addProperty("serverId", serverId);
		JsonObject answer = send("POST", "/v1/session/token", null, body);
		try {
			long seconds = answer.get("expiresIn").getAsLong();
			if (seconds > 0) return new Token(text(answer, "token"), seconds * 1000);
		} catch (RuntimeException e) {
			// falls through to the bad answer below
		}
		throw new HubException(HubException.Kind.BAD_ANSWER, "no token lifetime", 0);
	}

	public void putLoadout(String token, Loadout loadout) throws HubException {
		send("PUT", "/v1/loadout", token, loadout.toJson());
	}

	public void deleteLoadout(String token) throws HubException {
		send("DELETE", "/v1/loadout", token, null);
	}

	/** The loadouts of those in {@code batch} (at most {@link #MAX_BATCH}) that have one. */
	public Map<UUID, Loadout> fetch(List<UUID> batch) throws HubException {
		JsonArray players = new JsonArray();
		for (UUID uuid : batch) players.add(uuid.toString());
		JsonObject body = new JsonObject();
		body.add("players", players);
		JsonElement loadouts = send("POST", "/v1/loadouts", null, body).get("loadouts");
		if (loadouts == null || !loadouts.isJsonObject()) {
			throw new HubException(HubException.Kind.BAD_ANSWER, "no loadouts in the answer", 0);
		}
		// Only players that were asked about count; anything else in the answer is ignored.
		Map<UUID, Loadout> found = new HashMap<>();
		for (UUID uuid : batch) {
			JsonElement loadout = loadouts.getAsJsonObject().get(uuid.toString());
			if (loadout != null && loadout.isJsonObject()) found.put(uuid, Loadout.fromJson(loadout.getAsJsonObject()));
		}
		return found;
	}

	private JsonObject send(String method, String path, String token, JsonObject body) throws HubException {
		HttpResponse<String> response;
		try {
			HttpRequest.Builder request = HttpRequest.newBuilder(url.resolve(path)).timeout(TIMEOUT)
					.header("User-Agent", "SyrifenMod-Hub")
					.method(method, body == null ? HttpRequest.BodyPublishers.noBody()
							: HttpRequest.BodyPublishers.ofString(body.toString()));
			if (body != null) request.header("Content-Type", "application/json");
			if (token != null) request.header("Authorization", "Bearer " + token);
			response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
		} catch (IOException | RuntimeException e) {
			throw new HubException(HubException.Kind.NETWORK, e.toString(), 0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new HubException(HubException.Kind.NETWORK, "interrupted", 0);
		}
		int status = response.statusCode();
		if (status == 401 || status == 403) throw new HubException(HubException.Kind.UNAUTHORIZED, "HTTP " + status, 0);
		if (status / 100 != 2) {
			throw new HubException(status == 429 ? HubException.Kind.RATE_LIMITED : HubException.Kind.SERVER,
					"HTTP " + status, retryAfterMs(response.headers().firstValue("Retry-After").orElse("").strip()));
		}
		if (response.body().isBlank()) return new JsonObject();
		try {
			return JsonParser.parseString(response.body()).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new HubException(HubException.Kind.BAD_ANSWER, "unreadable answer", 0);
		}
	}

	private static String text(JsonObject answer, String key) throws HubException {
		JsonElement value = answer.get(key);
		if (value == null || !value.isJsonPrimitive() || value.getAsString().isBlank()) {
			throw new HubException(HubException.Kind.BAD_ANSWER, "no " + key + " in the answer", 0);
		}
		return value.getAsString();
	}

	/** {@code Retry-After} in ms: delay seconds or an HTTP date; 0 when absent or unreadable. */
	private static long retryAfterMs(String value) {
		try {
			return Math.max(0, Long.parseLong(value) * 1000);
		} catch (NumberFormatException e) {
			try {
				return Math.max(0, ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli()
						- System.currentTimeMillis());
			} catch (DateTimeParseException notADate) {
				return 0;
			}
		}
	}
}
