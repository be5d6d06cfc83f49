// Stand-in for the game's class: only what Syrifen+ calls, plus the stand-in server's players and TCP side.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.Connection;
import net.minecraft.network.VarInt;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The stand-in server: one level, its players, and their payloads. The methods run on the calling
 * thread; a TCP run ({@link #listen}, {@link #runUntilStopped}) calls them all on the server thread.
 * A test drives it in-process with {@link #addPlayer}, {@link #receive} and {@link #removePlayer}.
 */
public class MinecraftServer {

    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private static final PacketSender SENDER = new PacketSender() {
    };

    private final ServerLevel overworld = new ServerLevel();
    private final PlayerList playerList = new PlayerList();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private volatile boolean running = true;
    private final Set<Connection> links = ConcurrentHashMap.newKeySet();
    private ServerSocket socket;

    public PlayerList getPlayerList() {
        return playerList;
    }

    /**
     * A player joins the overworld at (0, 64, 0): it is told the serverbound channels, JOIN fires,
     * and everyone gets the new player list.
     *
     * @param receives the clientbound channels its client registered
     * @param out where the frames sent to it go
     */
    public ServerPlayer login(String name, UUID id, Predicate<Identifier> receives, BiConsumer<Identifier, byte[]> out) {
        ServerPlayer player = new ServerPlayer(overworld, new GameProfile(id, name), receives, out);
        player.setPos(0, 64, 0);
        playerList.getPlayers().add(player);
        ByteBuf welcome = Unpooled.buffer();
        Connection.writeIds(welcome, PayloadTypeRegistry.serverboundPlay().ids());
        player.send(Connection.WELCOME, ByteBufUtil.getBytes(welcome));
        LOGGER.info("{} joined", name);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, SENDER, this);
        broadcastPlayers();
        return player;
    }

    /** The player leaves: DISCONNECT fires and the others get the new player list. */
    public void removePlayer(ServerPlayer player) {
        if (playerList.getPlayers().remove(player)) {
            LOGGER.info("{} left", player.getGameProfile().name());
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
            broadcastPlayers();
        }
    }

    /**
     * A frame from a player: a payload of a serverbound channel is decoded and given to the
     * channel's receiver; one without a receiver is dropped.
     *
     * @throws IllegalArgumentException when the channel has no serverbound codec or the bytes do not decode
     */
    public void handle(ServerPlayer player, Identifier channel, byte[] body) {
        CustomPacketPayload payload = PayloadTypeRegistry.serverboundPlay().decode(channel, body);
        @SuppressWarnings("unchecked")
        var receiver = (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) ServerPlayNetworking.receiver(channel);
        if (receiver != null) {
            receiver.receive(payload, new ServerPlayNetworking.Context() {
                @Override
                public MinecraftServer server() {
                    return MinecraftServer.this;
                }

                @Override
                public ServerPlayer player() {
                    return player;
                }
            });
        }
    }

    public void teleport(ServerPlayer player, double x, double y, double z) {
        player.setPos(x, y, z);
        broadcastPlayers();
    }

    /** Sends every player the list of players and their positions. */
    private void broadcastPlayers() {
        ByteBuf buf = Unpooled.buffer();
        VarInt.write(buf, playerList.getPlayers().size());
        for (ServerPlayer p : playerList.getPlayers()) {
            UUIDUtil.STREAM_CODEC.encode(buf, p.getUUID());
            Connection.STRING.encode(buf, p.getGameProfile().name());
            buf.writeDouble(p.getX()).writeDouble(p.getY()).writeDouble(p.getZ());
        }
        byte[] bytes = ByteBufUtil.getBytes(buf);
        playerList.getPlayers().forEach(p -> p.send(Connection.PLAYERS, bytes));
    }

    /**
     * For tests: a player with the offline uuid of {@code name}, whose client takes every clientbound
     * channel; the payloads sent to it reach {@code inbox} decoded by the registered codecs, as its
     * client would read them.
     */
    public ServerPlayer addPlayer(String name, Consumer<CustomPacketPayload> inbox) {
        return login(name, UUIDUtil.createOfflinePlayerUUID(name), id -> PayloadTypeRegistry.clientboundPlay().ids().contains(id),
                (channel, bytes) -> {
                    if (!channel.getNamespace().equals(Connection.STAND_IN)) {
                        inbox.accept(PayloadTypeRegistry.clientboundPlay().decode(channel, bytes));
                    }
                });
    }

    /** For tests: the player sends {@code payload}; it is encoded and handled as if it came over TCP. */
    public void receive(ServerPlayer player, CustomPacketPayload payload) {
        handle(player, payload.type().id(), PayloadTypeRegistry.serverboundPlay().encode(payload));
    }

    /** Queues a task for the server thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Accepts stand-in clients on 127.0.0.1:{@code port}; each link's frames become server tasks. */
    public void listen(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (running) {
                try {
                    Socket client = socket.accept();
                    Thread reader = new Thread(() -> serve(client), "Server connection");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed on stop
                }
            }
        }, "Server accept");
        accept.setDaemon(true);
        accept.start();
        LOGGER.info("Listening on 127.0.0.1:{}", port);
    }

    /** The first frame must be the login; {@code player} is set and read on the server thread only. */
    private void serve(Socket client) {
        Connection link;
        try {
            link = new Connection(client);
        } catch (IOException e) {
            return;
        }
        links.add(link);
        ServerPlayer[] player = {null};
        boolean[] loggedIn = {false};
        link.read((channel, body) -> {
            if (loggedIn[0]) {
                execute(() -> handle(player[0], channel, body));
                return;
            }
            if (!channel.equals(Connection.LOGIN)) {
                throw new IllegalStateException("expected a login, got " + channel);
            }
            ByteBuf buf = Unpooled.wrappedBuffer(body);
            String name = Connection.STRING.decode(buf);
            UUID id = UUIDUtil.STREAM_CODEC.decode(buf);
            Set<Identifier> receives = new HashSet<>(Connection.readIds(buf));
            loggedIn[0] = true;
            execute(() -> player[0] = login(name, id, receives::contains, link::send));
        });
        links.remove(link);
        if (loggedIn[0]) {
            execute(() -> removePlayer(player[0]));
        }
    }

    /** Runs queued tasks on this thread until {@link #stop}; a failing task is logged. */
    public void runUntilStopped() {
        while (running || !tasks.isEmpty()) {
            try {
                tasks.take().run();
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                LOGGER.error("Server task failed", e);
            }
        }
    }

    /** Must run on the server thread. The players leave, their links close, and this ends {@link #runUntilStopped}. */
    public void stop() {
        playerList.getPlayers().forEach(this::removePlayer);
        links.forEach(Connection::close);
        running = false;
        execute(() -> {
        });
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
