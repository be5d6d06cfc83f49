// Stand-in for the game's dedicated server start: loads the mods and serves stand-in clients on the loopback.
package net.minecraft.server;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code Main [--port N]} (default 25565). Console: {@code list}, {@code tp NAME X Y Z},
 * {@code send NAME CHANNEL TEXT}, {@code stop}.
 */
public final class Main {

    private static final Logger LOGGER = LoggerFactory.getLogger("Server");

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        int port = 25565;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            }
        }
        // A failing initializer is only logged here and the server still starts, while Fabric
        // Loader halts the launch when a mod's entrypoint throws.
        for (ModInitializer init : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            try {
                init.onInitialize();
            } catch (RuntimeException | LinkageError e) {
                LOGGER.error("Entrypoint {} failed", init.getClass().getName(), e);
            }
        }
        MinecraftServer server = new MinecraftServer();
        server.listen(port);
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String command = line.strip();
                    server.execute(() -> command(server, command));
                }
            } catch (Exception e) {
                LOGGER.error("Console failed", e);
            }
        }, "Server console");
        console.setDaemon(true);
        console.start();
        server.runUntilStopped();
        LOGGER.info("Stopped");
        System.exit(0);
    }

    private static void command(MinecraftServer server, String line) {
        String[] words = line.split(" ", 4);
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "list" -> {
                    System.out.println(server.getPlayerList().getPlayers().size() + " player(s) online");
                    for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                        System.out.println("  " + p.getGameProfile().name() + " " + p.getUUID() + " at " + p.position());
                    }
                }
                case "tp" -> {
                    String[] xyz = line.split(" ");
                    server.teleport(player(server, xyz[1]), Double.parseDouble(xyz[2]), Double.parseDouble(xyz[3]), Double.parseDouble(xyz[4]));
                    System.out.println("Teleported " + xyz[1]);
                }
                case "send" -> send(player(server, words[1]), Identifier.parse(words[2]), words[3]);
                case "stop" -> server.stop();
                default -> System.out.println("Unknown command: " + line);
            }
        } catch (RuntimeException e) {
            System.out.println("Could not run '" + line + "': " + e);
        }
    }

    /**
     * The text goes out as the channel's clientbound payload: its registered codec reads the text
     * written as the game writes a string. Allow-lists are refused: ownership comes from the game
     * server only.
     */
    private static void send(ServerPlayer player, Identifier channel, String text) {
        if (text.startsWith("allow|")) {
            System.out.println("Refused: the stand-in sends no allow-list");
            return;
        }
        ByteBuf buf = Unpooled.buffer();
        Connection.STRING.encode(buf, text);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        ServerPlayNetworking.send(player, PayloadTypeRegistry.clientboundPlay().decode(channel, bytes));
        System.out.println("Sent to " + player.getGameProfile().name() + " on " + channel + ": " + text);
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }
}
