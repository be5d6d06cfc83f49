package cz.syrifen.mod.live;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * What the live feed says: the known streamers and the streams they are running. Immutable.
 *
 * <p>The feed ({@code live.json}) is one JSON object:
 * <pre>{@code
 * {"streamers": [
 *   {"uuid": "<player uuid>", "name": "<name shown in chat>",
 *    "live": {"<service id>": "<stream url>", ...}}
 * ]}
 * }</pre>
 * {@code live} lists only the services the streamer is on air on now; it is empty or missing while
 * they are offline. Service ids are those of {@link Service#id()}; unknown ids and urls that are
 * not absolute http(s) addresses are skipped, as are entries without a valid uuid or a name.
 */
public final class LiveFeed {

    public static final LiveFeed EMPTY = new LiveFeed(Map.of());

    private final Map<UUID, Streamer> streamers;

    private LiveFeed(Map<UUID, Streamer> streamers) {
        this.streamers = streamers;
    }

    /**
     * Reads a feed; anything that is not a feed gives {@link #EMPTY}. The streamers read become
     * those {@link Streamer#isOwner} accepts.
     */
    public static LiveFeed parse(String json) {
        Map<UUID, Streamer> streamers = new LinkedHashMap<>();
        try {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("streamers")) {
                Streamer streamer = streamer(element.getAsJsonObject());
                if (streamer != null) {
                    streamers.putIfAbsent(streamer.player(), streamer);
                }
            }
        } catch (RuntimeException error) {
            return EMPTY;
        }
        Streamer.owners(streamers.keySet());
        return new LiveFeed(Collections.unmodifiableMap(streamers));
    }

    private static Streamer streamer(JsonObject entry) {
        JsonElement name = entry.get("name");
        UUID player;
        try {
            player = UUID.fromString(entry.get("uuid").getAsString());
        } catch (RuntimeException error) {
            return null;
        }
        if (name == null || !name.isJsonPrimitive() || name.getAsString().isBlank()) {
            return null;
        }
        Map<Service, LiveStream> live = new EnumMap<>(Service.class);
        if (entry.get("live") instanceof JsonObject services) {
            for (Map.Entry<String, JsonElement> item : services.entrySet()) {
                Service service = Service.byId(item.getKey());
                if (service != null && item.getValue().isJsonPrimitive() && web(item.getValue().getAsString())) {
                    live.put(service, new LiveStream(service, item.getValue().getAsString()));
                }
            }
        }
        return new Streamer(player, name.getAsString(), Collections.unmodifiableMap(live));
    }

    /** An absolute http(s) address, as the chat link needs. */
    private static boolean web(String url) {
        try {
            URI uri = URI.create(url);
            return ("https".equals(uri.getScheme()) || "http".equals(uri.getScheme())) && uri.getHost() != null;
        } catch (IllegalArgumentException error) {
            return false;
        }
    }

    /** The streamer entry of a player, if the feed lists them. */
    public Optional<Streamer> streamer(UUID player) {
        return Optional.ofNullable(streamers.get(player));
    }

    /** Every streamer, in feed order. */
    public Collection<Streamer> streamers() {
        return streamers.values();
    }
}
