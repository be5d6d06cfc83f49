package cz.syrifen.mod.link;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The channels of the link with the game server, each carrying one {@link TextPayload}:
 * {@code syrifen:link/hello} (hello, reply and {@code lang|}; both ways), {@code syrifen:link/music}
 * (server to client) and {@code syrifen:link/wardrobe} (allow and wear; both ways).
 */
public final class LinkProtocol {

    public static final CustomPacketPayload.Type<TextPayload> HELLO = type("hello");
    public static final CustomPacketPayload.Type<TextPayload> MUSIC = type("music");
    public static final CustomPacketPayload.Type<TextPayload> WARDROBE = type("wardrobe");

    private LinkProtocol() {
    }

    /** Registers the three channels with the host, once per game. */
    public static void registerPayloadTypes() {
        PayloadTypeRegistry.clientboundPlay().register(HELLO, TextPayload.codec(HELLO));
        PayloadTypeRegistry.serverboundPlay().register(HELLO, TextPayload.codec(HELLO));
        PayloadTypeRegistry.clientboundPlay().register(MUSIC, TextPayload.codec(MUSIC));
        PayloadTypeRegistry.clientboundPlay().register(WARDROBE, TextPayload.codec(WARDROBE));
        PayloadTypeRegistry.serverboundPlay().register(WARDROBE, TextPayload.codec(WARDROBE));
    }

    private static CustomPacketPayload.Type<TextPayload> type(String path) {
        return new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("syrifen", "link/" + path));
    }
}
