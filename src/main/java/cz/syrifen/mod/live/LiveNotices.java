package cz.syrifen.mod.live;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Decides which go-lives to announce: each stream once when it comes on air, never one's own.
 *
 * <p>A stream counts as ended only after it has been missing from every feed for
 * {@link #ENDED_AFTER_MS}, so a failed poll or a reconnect does not announce it again.
 */
public final class LiveNotices {

    /** How long a stream may be missing from the feed before it counts as ended. */
    static final long ENDED_AFTER_MS = 10 * 60_000L;

    /** When each stream was last seen on air. */
    private final Map<Key, Long> seen = new HashMap<>();

    /** The streams of {@code fresh} that came on air since the last call, except those of {@code self}. */
    public List<Notice> due(LiveFeed fresh, UUID self, long nowMillis) {
        seen.values().removeIf(at -> nowMillis - at > ENDED_AFTER_MS);
        List<Notice> due = new ArrayList<>();
        for (Streamer streamer : fresh.streamers()) {
            for (LiveStream stream : streamer.live().values()) {
                if (seen.put(new Key(streamer.player(), stream.service()), nowMillis) == null
                    && !streamer.player().equals(self)) {
                    due.add(new Notice(streamer.name(), stream));
                }
            }
        }
        return due;
    }

    /** One announcement: who went live, and on which stream. */
    public record Notice(String name, LiveStream stream) {
    }

    private record Key(UUID player, Service service) {
    }
}
