package cz.syrifen.mod.client.live;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.core.WardrobeConfig;
import cz.syrifen.mod.core.api.WardrobeServices;
import cz.syrifen.mod.live.LiveFeed;
import cz.syrifen.mod.live.LiveNotices;
import cz.syrifen.mod.live.Service;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;

/**
 * The client side of the streamer feed: polls {@code live.json} and plugs the
 * result in behind {@link WardrobeServices#badges} for the LIVE badge and into
 * the join notices in chat.
 *
 * <p>The fetch runs on a private background thread, never the render thread, and
 * every failure is swallowed. The result is read by the badge provider on the
 * render thread, so it sits behind a volatile reference that is swapped whole,
 * never mutated.
 */
public final class LiveClient {

    /**
     * The system property {@code syrifen.liveFeed} overrides it. Redirects are never followed, so
     * only this exact address is ever read.
     */
    static final URI FEED = URI.create(System.getProperty("syrifen.liveFeed", "https://live.example/mod/live.json"));

    /** How often the feed is re-read. */
    private static final long POLL_SECONDS = 60;

    private static final int GREY = 0xA0A6C8;
    private static final int ACCENT = 0xF2945A;

    /**
     * Static and never touched by stop(), so what has already been announced carries over across
     * polls and reconnects.
     */
    private static final LiveNotices NOTICES = new LiveNotices();

    /**
     * stop() and poll() reset this to EMPTY, so no LIVE badge outlives the connection or the
     * settings that allow it.
     */
    private static volatile LiveFeed feed = LiveFeed.EMPTY;

    /** Non-null while the client is in a world and polling. */
    private static ScheduledExecutorService executor;

    /**
     * A new client is built on each start() before the task is scheduled, so the poll thread
     * always sees it assigned.
     */
    private static HttpClient http;

    private LiveClient() {
    }

    /** Wires the provider and the lifecycle. */
    public static void init() {
        // Called on the render thread; it only reads the volatile feed and never blocks on the
        // network.
        WardrobeServices.badges = LiveClient::liveServicesOf;

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> start());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> stop());
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> stop());
    }

    /** Where {@link WardrobeServices#badges} looks: which services this player is live on right now. */
    private static Set<Service> liveServicesOf(UUID player) {
        if (!WardrobeConfig.get().showLiveBadge) {
            return Set.of();
        }
        // The isEmpty check is needed because EnumSet.copyOf throws on an empty collection that is
        // not itself an EnumSet.
        return feed.streamer(player)
                .map(streamer -> streamer.live().isEmpty() ? Set.<Service>of() : EnumSet.copyOf(streamer.live().keySet()))
                .orElse(Set.of());
    }

    /**
     * This is synchronized with stop() and returns early if polling is already running, so
     * repeated JOIN events never start a second poll thread.
     */
    private static synchronized void start() {
        if (executor != null) {
            return;
        }
        http = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(8))
                .followRedirects(HttpClient.Redirect.NEVER)
                .build();
        // The thread is a daemon, so a poll still in flight never keeps the JVM alive at exit.
        executor = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "syrifen-plus-live");
            thread.setDaemon(true);
            return thread;
        });
        // The first read runs at once on join. With a fixed delay, a slow request pushes the next
        // poll back instead of letting polls overlap.
        executor.scheduleWithFixedDelay(LiveClient::poll, 0, POLL_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Safe to call twice, as on disconnect and then client stop. shutdownNow interrupts a send in
     * flight.
     */
    private static synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = null;
        feed = LiveFeed.EMPTY;
    }

    private static void poll() {
        try {
            WardrobeConfig config = WardrobeConfig.get();
            // With both features off, no request is made and the feed is cleared.
            if (!config.showLiveBadge && !config.liveNotices) {
                feed = LiveFeed.EMPTY;
                return;
            }

            HttpRequest request = HttpRequest.newBuilder(FEED)
                    .timeout(Duration.ofSeconds(8))
                    .header("User-Agent", "SyrifenMod (Minecraft client mod)")
                    .GET()
                    .build();
            HttpResponse<String> answer = http.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Any status other than 200 empties the feed instead of keeping the last one.
            LiveFeed fresh = answer.statusCode() == 200 ? LiveFeed.parse(answer.body()) : LiveFeed.EMPTY;
            synchronized (LiveClient.class) {
                // stop() interrupts this thread under the same lock, so a poll it stopped neither
                // brings the feed back nor announces it.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                feed = fresh;
            }

            if (config.liveNotices) {
                // Runs on the client thread because it touches the player and chat. It passes this
                // poll's result rather than re-reading the field.
                Minecraft.getInstance().execute(() -> announce(fresh));
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the shutdown from stop() takes effect.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Every failure is caught, because an uncaught exception would cancel all later runs
            // of a fixed-delay task.
            SyrifenMod.LOGGER.debug("Live: could not read the feed: {}", e.toString());
        }
    }

    private static void announce(LiveFeed fresh) {
        Minecraft client = Minecraft.getInstance();
        // Outside a world nothing is announced, and NOTICES is not consulted for this poll.
        if (client.player == null) {
            return;
        }
        UUID self = client.player.getUUID();

        for (LiveNotices.Notice notice : NOTICES.due(fresh, self, System.currentTimeMillis())) {
            client.player.sendSystemMessage(message(notice));
        }
    }

    /** The notice line: streamer name and service, followed by a clickable "watch" link to the stream. */
    static Component message(LiveNotices.Notice notice) {
        MutableComponent link = Component.translatable("syrifen.live.notice.watch").withStyle(style -> style
                .withColor(ACCENT)
                .withUnderlined(true)
                .withClickEvent(new ClickEvent.OpenUrl(URI.create(notice.stream().url())))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(notice.stream().url())
                        .withStyle(ChatFormatting.GRAY))));

        return Component.translatable("syrifen.live.notice", notice.name(), notice.stream().service().label())
                .withColor(GREY)
                .append(Component.literal(" "))
                .append(link);
    }
}
