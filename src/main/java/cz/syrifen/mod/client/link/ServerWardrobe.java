package cz.syrifen.mod.client.link;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.core.ColorChannel;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.LoadoutCodec;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.Tint;
import cz.syrifen.mod.core.WardrobeConfig;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.WardrobeStateStore;
import cz.syrifen.mod.core.WornItem;
import cz.syrifen.mod.link.LinkProtocol;
import cz.syrifen.mod.link.TextPayload;
import cz.syrifen.mod.link.WardrobeMessage;
import cz.syrifen.mod.net.RemoteLoadouts;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * The server's allow-list of cosmetics and the other players' shown cosmetics.
 *
 * <p>{@code allow} is persisted to {@code config/syrifen-allowed.txt} and loaded again on start;
 * {@code wear} messages fill {@link #remoteLoadouts()}. The player's own loadout, reduced to allowed
 * pieces, is sent to the server whenever it changes.
 */
public final class ServerWardrobe {

    /** Shortest time between two wear messages sent to the server. */
    private static final long MIN_GAP_MS = 1100L;

    /** The loadouts other players are wearing, as announced by the server. */
    static final RemoteLoadouts LOADOUTS = new RemoteLoadouts(WardrobeData::current);

    /**
     * Read from disk at class load, so a list saved in an earlier session applies before any allow
     * message arrives. It is replaced whole, never mutated.
     */
    private static volatile Set<String> allowed = load();

    /**
     * Null means nothing counts as sent, so the next tick sends the loadout.
     */
    private static String lastSent;
    private static long lastSentAt;
    private static boolean initialised;

    private ServerWardrobe() {
    }

    /** The {@link RemoteLoadouts} holding the other players' cosmetics. */
    public static RemoteLoadouts remoteLoadouts() {
        return LOADOUTS;
    }

    /** {@code true} when the given cosmetic is a syrifen one on the server's allow-list. */
    public static boolean owns(Identifier id) {
        // Both a null id and any namespace other than syrifen are rejected.
        return id != null && "syrifen".equals(id.getNamespace()) && allowed.contains(id.getPath());
    }

    /** Drops every piece that {@link #owns} does not accept from a loadout. */
    public static Loadout ownedOnly(Loadout loadout) {
        // If every piece is allowed, the given loadout is returned as it is.
        Loadout result = loadout;
        for (Map.Entry<Slot, WornItem> entry : loadout.items().entrySet()) {
            if (!owns(entry.getValue().id())) {
                result = result.without(entry.getKey());
            }
        }
        return result;
    }

    public static synchronized void init() {
        if (initialised) {
            return;
        }
        initialised = true;
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            try {
                tick();
            } catch (RuntimeException error) {
                SyrifenMod.LOGGER.warn("Wardrobe: tick failed", error);
            }
        });
    }

    static void onHello() {
        // Clearing lastSent makes the first tick on the new link send our loadout.
        lastSent = null;
        // A fresh link starts without any remembered loadouts.
        LOADOUTS.clear();
    }

    static void onReset() {
        lastSent = null;
        // The link is gone, and with it every loadout that was announced over it.
        LOADOUTS.clear();
    }

    static void handle(String text) {
        WardrobeMessage.parse(text).ifPresent(message -> {
            switch (message) {
                case WardrobeMessage.Allow allow -> {
                    // The new list replaces the old one completely. If saving fails, it is only
                    // logged and the list still applies for this session.
                    allowed = allow.ids();
                    save(allow.ids());
                    lastSent = null; // let the next tick honour the new list
                }
                case WardrobeMessage.Wear wear -> accept(wear);
            }
        });
    }

    private static void accept(WardrobeMessage.Wear wear) {
        Minecraft client = Minecraft.getInstance();
        // The server echoes our own wear message too; it is skipped.
        if (client.player != null && client.player.getUUID().equals(wear.player())) {
            return; // our own loadout is known locally
        }
        EnumMap<Slot, WornItem> items = new EnumMap<>(Slot.class);
        for (Map.Entry<Slot, WardrobeMessage.Item> entry : wear.items().entrySet()) {
            WardrobeMessage.Item item = entry.getValue();
            int[] c = item.colors();
            // Null colors mean an untinted piece; otherwise at least three values are needed.
            Tint tint = c == null ? Tint.NONE : new Tint(c[0], c[1], c[2]);
            items.put(entry.getKey(), new WornItem(Identifier.fromNamespaceAndPath("syrifen", item.id()), tint));
        }
        // An empty loadout removes the player.
        if (items.isEmpty()) {
            LOADOUTS.forget(wear.player());
        } else {
            LoadoutCodec.tryEncode(new Loadout(items, List.of())).ifPresent(bytes -> LOADOUTS.accept(wear.player(), bytes));
        }
    }

    private static void tick() {
        // Nothing is sent unless the link is up at protocol 2.
        if (!SyrifenLink.active() || SyrifenLink.protocol() < 2) {
            return;
        }
        String message = wearMessage();
        if (message.equals(lastSent)) {
            return;
        }
        // Too soon to send: it is deliberately NOT recorded as sent, so the next tick carries it.
        long now = System.currentTimeMillis();
        // With a 1100 ms gap, a change 500 ms after the last send waits about 600 ms more.
        // lastSentAt starts at 0, so the first send is never held back.
        if (now - lastSentAt < MIN_GAP_MS || !ClientPlayNetworking.canSend(LinkProtocol.WARDROBE)) {
            return;
        }
        ClientPlayNetworking.send(new TextPayload(LinkProtocol.WARDROBE, message));
        lastSent = message;
        lastSentAt = now;
    }

    private static String wearMessage() {
        Map<Slot, WardrobeMessage.Item> items = new EnumMap<>(Slot.class);
        // When cosmetics are hidden, an empty wear message is sent, which accept treats as
        // removing the player.
        if (WardrobeConfig.get().showMyCosmetics) {
            for (Map.Entry<Slot, WornItem> entry : ownedOnly(WardrobeStateStore.get().loadout()).items().entrySet()) {
                WornItem worn = entry.getValue();
                Tint tint = worn.tint();
                // A default tint is sent as null colors, which accept reads back as Tint.NONE.
                int[] colors = tint.isDefault()
                    ? null
                    : new int[]{tint.get(ColorChannel.PRIMARY), tint.get(ColorChannel.SECONDARY), tint.get(ColorChannel.ACCENT)};
                items.put(entry.getKey(), new WardrobeMessage.Item(worn.id().getPath(), colors));
            }
        }
        return WardrobeMessage.wear(items);
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("syrifen-allowed.txt");
    }

    private static Set<String> load() {
        try {
            Path file = file();
            // A missing file or one over 16384 bytes gives an empty list.
            if (!Files.isRegularFile(file) || Files.size(file) > 16384L) {
                return Set.of();
            }
            // The saved file is the body of an allow message, so it is parsed by prefixing
            // "allow|". save must keep writing that same comma-joined form.
            return WardrobeMessage.parse("allow|" + Files.readString(file, StandardCharsets.UTF_8).strip())
                .map(message -> message instanceof WardrobeMessage.Allow allow ? allow.ids() : Set.<String>of())
                .orElse(Set.of());
        } catch (IOException | RuntimeException error) {
            // Any failure to read or parse leaves the allow-list empty.
            return Set.of();
        }
    }

    private static void save(Set<String> ids) {
        try {
            Files.writeString(file(), String.join(",", ids), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException error) {
            SyrifenMod.LOGGER.debug("Wardrobe: could not remember the allowed cosmetics: {}", error.toString());
        }
    }
}
