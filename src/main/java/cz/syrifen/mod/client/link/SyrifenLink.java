package cz.syrifen.mod.client.link;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.client.lang.ServerLanguage;
import cz.syrifen.mod.link.LangMessage;
import cz.syrifen.mod.link.LinkProtocol;
import cz.syrifen.mod.link.ModVersion;
import cz.syrifen.mod.link.MusicMessage;
import cz.syrifen.mod.link.ServerHello;
import cz.syrifen.mod.link.TextPayload;

import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The client side of the server link (see {@code cz.syrifen.mod.link}).
 *
 * <p>The server sends a hello; if its protocol and minimum mod version suit this mod, the hello is
 * answered and the link is up for the connection. Otherwise the link stays down and the player gets
 * a single in-chat note per connection that the mod is outdated. Every join and disconnect resets
 * the link.
 *
 * <p>Every handler runs on the render thread, so everything downstream of {@link #active()} may
 * touch Minecraft freely; the handlers themselves are wrapped so a malformed packet only gets
 * logged.
 */
public final class SyrifenLink {

    /**
     * Written by onHello and reset; volatile so a read from another thread sees the latest link
     * state.
     */
    private static volatile boolean active;
    private static volatile String server = "";
    private static volatile int protocol;

    /**
     * Cleared only on disconnect, not on join, so the outdated note appears at most once per
     * connection.
     */
    private static boolean warned;
    private static boolean initialised;

    private SyrifenLink() {
    }

    public static boolean active() {
        return active;
    }

    public static String server() {
        return server;
    }

    public static int protocol() {
        return protocol;
    }

    /** The running mod's own version, or {@code 0} when it cannot be read. */
    public static ModVersion modVersion() {
        String friendly = FabricLoader.getInstance()
            .getModContainer("syrifen")
            .map(container -> container.getMetadata().getVersion().getFriendlyString())
            .orElse("0");
        // If the version string does not parse, this falls back to version 0. It relies on "0"
        // always parsing, or orElseThrow fails.
        return ModVersion.parse(friendly).orElseGet(() -> ModVersion.parse("0").orElseThrow());
    }

    public static synchronized void init() {
        if (initialised) {
            return;
        }
        initialised = true;

        // Each payload is handed to the client thread before it is read, and any RuntimeException
        // it throws is only logged.
        ClientPlayNetworking.registerGlobalReceiver(LinkProtocol.HELLO, (payload, context) ->
            context.client().execute(() -> guarded("hello", () -> onHello(payload.text()))));
        ClientPlayNetworking.registerGlobalReceiver(LinkProtocol.MUSIC, (payload, context) ->
            context.client().execute(() -> guarded("music", () -> {
                if (active) {
                    MusicMessage.parse(payload.text()).ifPresent(LobbyMusic::handle);
                }
            })));
        ClientPlayNetworking.registerGlobalReceiver(LinkProtocol.WARDROBE, (payload, context) ->
            context.client().execute(() -> guarded("wardrobe", () -> {
                // Wardrobe messages need a link at protocol 2 or newer.
                if (active && protocol >= 2) {
                    ServerWardrobe.handle(payload.text());
                }
            })));

        // A join resets the link but keeps the warned flag; only a disconnect lets the next
        // connection warn again.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> reset());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            reset();
            warned = false;
        });
    }

    private static void onHello(String text) {
        // A language message shares the hello channel and is only honoured once the link is up.
        if (text != null && text.startsWith("lang|")) {
            if (active) {
                LangMessage.parse(text).ifPresent(ServerLanguage::set);
            }
            return;
        }
        Optional<ServerHello> hello = ServerHello.parse(text);
        if (hello.isEmpty()) {
            SyrifenMod.LOGGER.debug("Link: ignored a hello that does not parse");
            return;
        }
        ServerHello parsed = hello.get();
        ModVersion mine = modVersion();

        // The link is refused when the server speaks protocol 3 or higher, or when this mod is
        // older than its minimum version. A hello without a minimum version passes.
        if (parsed.protocol() > 2 || parsed.minVersion().map(mine::olderThan).orElse(false)) {
            reset();
            warnOutdated();
            return;
        }

        // A repeated hello on a live link is answered again but logged only once.
        boolean freshSession = !active;
        active = true;
        server = parsed.server();
        // Never above the protocol this mod speaks.
        protocol = Math.min(parsed.protocol(), 2);

        // The reply always claims protocol 2 whatever the server offered.
        ClientPlayNetworking.send(new TextPayload(LinkProtocol.HELLO, ServerHello.reply(2, mine)));
        ServerWardrobe.onHello(); // a new link means fresh cosmetics whatever happened before
        if (freshSession) {
            SyrifenMod.LOGGER.info("Link: connected to syrifen.cz ({})", server);
        }
    }

    private static void reset() {
        active = false;
        server = "";
        protocol = 0;
        ServerLanguage.clear(); // a phrase of the old server's language is wrong on any other
        LobbyMusic.stopAll();
        ServerWardrobe.onReset();
    }

    private static void warnOutdated() {
        if (warned) {
            return;
        }
        warned = true;
        Minecraft client = Minecraft.getInstance();
        // With no player yet, the note is dropped, yet warned stays set for the rest of the
        // connection.
        if (client.player != null) {
            client.player.sendSystemMessage(Component.translatable("syrifen.link.outdated")
                .withColor(0xA0A6C8));
        }
    }

    /**
     * Only RuntimeException is caught; an Error still propagates.
     */
    private static void guarded(String what, Runnable action) {
        try {
            action.run();
        } catch (RuntimeException error) {
            SyrifenMod.LOGGER.warn("Link: could not handle {}", what, error);
        }
    }
}
