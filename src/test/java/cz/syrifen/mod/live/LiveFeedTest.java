/*
 * Checks that LiveFeed.parse keeps only entries with a valid UUID and a name, and keeps only known
 * services whose links are web addresses. Any top level that is malformed gives the shared EMPTY
 * instance. LiveNotices.due takes a feed, the local player's UUID or null, and a time in
 * milliseconds, and returns only the go-lives not announced yet.
 */
package cz.syrifen.mod.live;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class LiveFeedTest {

    /**
     * Fixed UUIDs keep the two streamers stable, so they can be looked up after parsing.
     */
    private static final UUID ANN = UUID.fromString("00000000-0000-0000-0000-0000000000a1");
    private static final UUID BEN = UUID.fromString("00000000-0000-0000-0000-0000000000b1");

    private static String feed(String... entries) {
        return "{\"streamers\": [" + String.join(",", entries) + "]}";
    }

    private static String streamer(UUID player, String name, String live) {
        return "{\"uuid\": \"" + player + "\", \"name\": \"" + name + "\", \"live\": {" + live + "}}";
    }

    @Test
    void parseKeepsKnownServicesWithWebAddressesAndSkipsBadEntries() {
        // Ann's unknown radio service, her kick link with a script scheme and her relative youtube
        // path are all dropped, leaving twitch. Ben keeps an empty live map. The entry with an
        // invalid UUID and the one with no name are skipped, so 2 streamers remain.
        LiveFeed feed = LiveFeed.parse(feed(
            streamer(ANN, "Ann", "\"twitch\": \"https://twitch.example/ann\", \"radio\": \"https://r.example\","
                + " \"kick\": \"javascript:alert(1)\", \"youtube\": \"/watch\""),
            streamer(BEN, "Ben", ""),
            "{\"uuid\": \"nope\", \"name\": \"X\"}",
            "{\"uuid\": \"" + UUID.randomUUID() + "\"}"));
        Streamer ann = feed.streamer(ANN).orElseThrow();
        assertEquals("Ann", ann.name());
        assertEquals(Map.of(Service.TWITCH, new LiveStream(Service.TWITCH, "https://twitch.example/ann")), ann.live());
        assertTrue(feed.streamer(BEN).orElseThrow().live().isEmpty());
        assertEquals(2, feed.streamers().size());
        // Listed streamers, live or not, may carry a badge; nobody else.
        assertTrue(Streamer.isOwner(BEN));
        assertFalse(Streamer.isOwner(UUID.randomUUID()));
        // Each of these inputs, from empty text to a list of numbers, must return the same EMPTY
        // object, not just an equal one.
        for (String bad : new String[] {"", "{", "[]", "null", "{\"streamers\": 5}", "{\"streamers\": [1]}"}) {
            assertSame(LiveFeed.EMPTY, LiveFeed.parse(bad), bad);
        }
        // Ben is still an owner after the failed parses, so a parse that fails does not clear the
        // owners from the last good feed.
        assertTrue(Streamer.isOwner(BEN));
    }

    @Test
    void noticesAnnounceEachGoLiveOnceAndNeverOnesOwn() {
        LiveNotices notices = new LiveNotices();
        LiveFeed both = LiveFeed.parse(feed(
            streamer(ANN, "Ann", "\"twitch\": \"https://twitch.example/ann\""),
            streamer(BEN, "Ben", "\"kick\": \"https://kick.example/ben\"")));
        // BEN is passed as the local player, so Ben's own kick stream is not announced and only
        // Ann's twitch stream is.
        List<LiveNotices.Notice> due = notices.due(both, BEN, 0);
        assertEquals(List.of(new LiveNotices.Notice("Ann", new LiveStream(Service.TWITCH, "https://twitch.example/ann"))), due);
        // Polling the same feed a minute later announces nothing, because both streams are already
        // known.
        assertEquals(List.of(), notices.due(both, BEN, 60_000));
        // A failed poll in between does not make the same stream new.
        assertEquals(List.of(), notices.due(LiveFeed.EMPTY, null, 120_000));
        assertEquals(List.of(), notices.due(both, null, 180_000));
        // A second service is a new go-live; a stream gone for over ten minutes is new again.
        LiveFeed annBoth = LiveFeed.parse(feed(streamer(ANN, "Ann",
            "\"twitch\": \"https://twitch.example/ann\", \"youtube\": \"https://yt.example/ann\"")));
        // At 240000 Ann adds youtube while twitch goes on, and only the youtube stream is
        // announced.
        assertEquals(List.of(Service.YOUTUBE), notices.due(annBoth, null, 240_000).stream().map(n -> n.stream().service()).toList());
        // No poll came between 240000 and 300000 + ENDED_AFTER_MS, a gap of 60000 +
        // ENDED_AFTER_MS, which is longer than ENDED_AFTER_MS. So both of Ann's streams count as
        // ended and are announced again.
        assertEquals(2, notices.due(annBoth, null, 300_000 + LiveNotices.ENDED_AFTER_MS).size());
    }
}
