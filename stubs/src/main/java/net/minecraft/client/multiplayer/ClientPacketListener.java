// Stand-in for the game's class: only what Syrifen+ calls, plus the stand-in client's side of a connection.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.Connection;
import net.minecraft.network.VarInt;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The client's end of a connection (frames as {@link Connection} describes). Its frames are
 * {@link #handle handled} on the client thread; what it sends goes to {@code out}.
 */
public class ClientPacketListener {

    private static final PacketSender SENDER = new PacketSender() {
    };

    private final Minecraft minecraft;
    private final BiConsumer<Identifier, byte[]> out;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    private final Set<Identifier> serverChannels = new HashSet<>();

    public ClientPacketListener(Minecraft minecraft, BiConsumer<Identifier, byte[]> out) {
        this.minecraft = minecraft;
        this.out = out;
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return players.values();
    }

    /** Stand-in only: true when the server registered the channel as serverbound. */
    public boolean serverAccepts(Identifier channel) {
        return serverChannels.contains(channel);
    }

    /** Stand-in only. */
    public void send(Identifier channel, byte[] body) {
        out.accept(channel, body);
    }

    /**
     * Stand-in only: a frame from the server. The welcome sets up the player and level and fires
     * JOIN; the player list updates both; a payload with a registered codec and receiver is decoded
     * and received, others are dropped.
     */
    public void handle(Identifier channel, byte[] body) {
        ByteBuf buf = Unpooled.wrappedBuffer(body);
        if (channel.equals(Connection.WELCOME)) {
            serverChannels.addAll(Connection.readIds(buf));
            ClientLevel level = new ClientLevel();
            minecraft.level = level;
            minecraft.player = new LocalPlayer(level, minecraft.getGameProfile(), this);
            level.players().add(minecraft.player);
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(this, SENDER, minecraft);
        } else if (channel.equals(Connection.PLAYERS)) {
            readPlayers(buf);
        } else if (PayloadTypeRegistry.clientboundPlay().ids().contains(channel) && ClientPlayNetworking.receiver(channel) != null) {
            @SuppressWarnings("unchecked")
            var receiver = (ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) ClientPlayNetworking.receiver(channel);
            receiver.receive(PayloadTypeRegistry.clientboundPlay().decode(channel, body), () -> minecraft);
        }
    }

    private void readPlayers(ByteBuf buf) {
        Map<UUID, AbstractClientPlayer> known = new LinkedHashMap<>();
        minecraft.level.players().forEach(p -> known.put(p.getUUID(), p));
        players.clear();
        minecraft.level.players().clear();
        for (int i = VarInt.read(buf); i > 0; i--) {
            GameProfile profile = new GameProfile(UUIDUtil.STREAM_CODEC.decode(buf), Connection.STRING.decode(buf));
            players.put(profile.id(), new PlayerInfo(profile));
            AbstractClientPlayer player = known.get(profile.id());
            if (player == null) {
                player = new AbstractClientPlayer(minecraft.level, profile);
            }
            player.setPos(buf.readDouble(), buf.readDouble(), buf.readDouble());
            minecraft.level.players().add(player);
        }
    }
}
