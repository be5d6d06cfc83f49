/*
 * Checks that the live-streamer feed, served by a local HTTP server, ends up in the badge lookup
 * and in chat once the client joins. serve publishes a two-streamer JSON document before
 * LiveClient is loaded, because LiveClient.FEED takes its address from the syrifen.liveFeed system
 * property. The join test waits for the badges, checks that the config switch hides them, counts
 * chat notices across a reconnect, and uses READS to show that the second join fetched the feed
 * again. noticeLinksToTheStream checks the notice's text and its link style without any network.
 */
package cz.syrifen.mod.client.live;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import cz.syrifen.mod.client.link.TestClient;
import cz.syrifen.mod.core.WardrobeConfig;
import cz.syrifen.mod.core.api.WardrobeServices;
import cz.syrifen.mod.live.LiveNotices;
import cz.syrifen.mod.live.LiveStream;
import cz.syrifen.mod.live.Service;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The feed read over HTTP on join, as the LIVE badge and the chat notices. */
class LiveClientTest {

    /**
     * Ann's id; the feed lists her as live on Twitch at URL.
     */
    private static final UUID ANN = UUID.fromString("00000000-0000-0000-0000-0000000000a1");
    private static final String URL = "https://twitch.example/ann";

    /**
     * Counts requests to /live.json; it must reach 2 after the second join, which shows each
     * connection fetches the feed again.
     */
    private static final AtomicInteger READS = new AtomicInteger();
    private static HttpServer http;

    /** Serves the feed before LiveClient is loaded, which reads the address once. */
    @BeforeAll
    static void serve() throws Exception {
        // Ann is live on Twitch and the client's own player, Alice, on Kick, so the test covers
        // both a remote badge and a notice that is never shown for oneself.
        byte[] feed = ("{\"streamers\": [{\"uuid\": \"" + ANN + "\", \"name\": \"Ann\", \"live\": {\"twitch\": \"" + URL
            + "\"}}, {\"uuid\": \"" + TestClient.SELF + "\", \"name\": \"Alice\", \"live\": {\"kick\": \"https://kick.example/a\"}}]}")
            .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the OS pick a free port; the chosen one is read back through getAddress for
        // the property below.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/live.json", exchange -> {
            READS.incrementAndGet();
            // The declared length equals the body's byte count, so the client reads exactly the
            // feed; close ends the exchange.
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        http.start();
        // The property must be set before LiveClient's class is first touched; the assertion after
        // it fails with its message if another test loaded the class earlier with a different
        // address.
        System.setProperty("syrifen.liveFeed", "http://127.0.0.1:" + http.getAddress().getPort() + "/live.json");
        assertEquals(URI.create(System.getProperty("syrifen.liveFeed")), LiveClient.FEED, "LiveClient was loaded before");
    }

    @AfterAll
    static void unserve() {
        // A delay of 0 stops the server without waiting for open exchanges.
        http.stop(0);
    }

    @Test
    void feedIsPolledOnJoinForBadgesAndOneNotice() throws Exception {
        TestClient client = TestClient.start();
        WardrobeConfig config = WardrobeConfig.get();
        try {
            // init runs on the client thread, so its join handling is in place before join is
            // called.
            client.on(() -> {
                LiveClient.init();
                return null;
            });
            client.join(false);
            // The feed is read in the background, so this polls until Ann's badge appears rather
            // than checking once.
            assertTrue(TestClient.await(() -> !WardrobeServices.badges.liveServicesOf(ANN).isEmpty()));
            assertEquals(Set.of(Service.TWITCH), WardrobeServices.badges.liveServicesOf(ANN));
            assertEquals(Set.of(Service.KICK), WardrobeServices.badges.liveServicesOf(TestClient.SELF));
            // With showLiveBadge off the lookup returns an empty set even though the feed data is
            // kept; the flag is switched back on because the config object is shared.
            config.showLiveBadge = false;
            assertEquals(Set.of(), WardrobeServices.badges.liveServicesOf(ANN));
            config.showLiveBadge = true;
            // Ann's go-live once in chat, Alice's own never; a new connection does not repeat it.
            client.ticks(2);
            // The expected text is built by the same message method, so the check does not depend
            // on the translation's wording.
            String notice = LiveClient.message(new LiveNotices.Notice("Ann", new LiveStream(Service.TWITCH, URL))).getString();
            assertEquals(List.of(notice), client.chat);
            client.disconnect();
            // Disconnecting clears the badges, so the next wait only passes once the new
            // connection has refetched the feed.
            assertEquals(Set.of(), WardrobeServices.badges.liveServicesOf(ANN));
            client.join(false);
            // Both conditions are needed: a second read and badges that are back. After two more
            // ticks chat still holds exactly the one notice from the first join.
            assertTrue(TestClient.await(() -> READS.get() == 2 && !WardrobeServices.badges.liveServicesOf(ANN).isEmpty()));
            client.ticks(2);
            assertEquals(1, client.chat.size());
        } finally {
            client.stop();
        }
    }

    @Test
    void noticeLinksToTheStream() {
        Component message = LiveClient.message(new LiveNotices.Notice("Ann", new LiveStream(Service.TWITCH, URL)));
        // The visible text starts with the translated notice, filled in with the streamer's name
        // and the service's display name.
        assertTrue(message.getString().startsWith(Component.translatable("syrifen.live.notice", "Ann", "Twitch").getString()));
        // Sibling 1 is the link part that follows the notice text.
        Style link = message.getSiblings().get(1).getStyle();
        assertTrue(link.isUnderlined());
        assertEquals(new ClickEvent.OpenUrl(URI.create(URL)), link.getClickEvent());
        assertEquals(URL, ((HoverEvent.ShowText) link.getHoverEvent()).value().getString());
    }
}
