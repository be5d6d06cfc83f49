// Stand-in for the game's client start: loads the mods, ticks, and plays on a stand-in server over the loopback.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScreenConsole;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.Connection;
import net.minecraft.server.packs.PackType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code Main --username NAME [--gameDir DIR]}: the player has the offline uuid of its name. Runs
 * the {@code main}, {@code client} and {@code modmenu} entrypoints and the client reload listeners
 * once, then ticks. Console, one command a line, each run on the client thread: {@code connect
 * HOST:PORT}, {@code disconnect}, {@code tick N} (waits N ticks), {@code quit}, and the
 * {@link #COMMANDS} other stand-ins add.
 */
public final class Main {

    /**
     * Extra console commands, by first word; the handler gets the rest of the line and runs on the
     * client thread. A line starting with {@code /} goes to the handler keyed {@code "/"} without the slash.
     */
    public static final Map<String, Consumer<String>> COMMANDS = new ConcurrentHashMap<>();

    private static final Logger LOGGER = LoggerFactory.getLogger("Client");
    private static Connection link;

    private Main() {
    }

    /** Prints a line to the console (chat and system messages go here). */
    public static synchronized void print(String line) {
        System.out.println(line);
    }

    public static void main(String[] args) throws Exception {
        String name = "Player";
        Path gameDir = Path.of(".");
        for (int i = 0; i + 1 < args.length; i++) {
            switch (args[i]) {
                case "--username" -> name = args[i + 1];
                case "--gameDir" -> gameDir = Path.of(args[i + 1]);
                default -> {
                }
            }
        }
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(gameDir);
        Minecraft client = new Minecraft(new GameProfile(UUIDUtil.createOfflinePlayerUUID(name), name));
        ScreenConsole.register();
        ClientCommands.register();
        loader.getEntrypoints("main", ModInitializer.class).forEach(e -> guarded(e::onInitialize));
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(e -> guarded(e::onInitializeClient));
        loader.getEntrypoints("modmenu", Object.class);
        guarded(() -> ResourceLoader.get(PackType.CLIENT_RESOURCES).reload(client.getResourceManager()));
        // The game builds its entity renderers on the resource reload; that fires the layer registration.
        guarded(client.getEntityRenderDispatcher()::getAvatarRenderer);
        Thread console = new Thread(() -> console(client), "Client console");
        console.setDaemon(true);
        console.start();
        LOGGER.info("Client started as {}", name);
        client.run();
        System.exit(0);
    }

    private static void console(Minecraft client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] words = line.strip().split(" ", 2);
                String rest = words.length > 1 ? words[1] : "";
                if (words[0].equals("tick")) {
                    client.waitTicks(Long.parseLong(rest.strip()));
                } else {
                    CompletableFuture.runAsync(() -> command(client, words[0], rest), client::execute).join();
                }
            }
        } catch (Exception e) {
            LOGGER.error("Console failed", e);
        }
    }

    private static void command(Minecraft client, String word, String rest) {
        try {
            switch (word) {
                case "" -> {
                }
                case "connect" -> connect(client, rest.strip());
                case "disconnect" -> disconnect(client);
                case "quit" -> {
                    disconnect(client);
                    client.stop();
                }
                default -> {
                    Consumer<String> handler = word.startsWith("/") ? COMMANDS.get("/") : COMMANDS.get(word);
                    if (handler == null) {
                        print("Unknown command: " + word);
                    } else {
                        handler.accept(word.startsWith("/") ? (word.substring(1) + " " + rest).strip() : rest);
                    }
                }
            }
        } catch (Exception e) {
            print("Could not run '" + word + "': " + e);
        }
    }

    /** Logs in over TCP; the server's welcome (handled on the client thread) starts play. */
    private static void connect(Minecraft client, String address) throws Exception {
        if (link != null) {
            print("Already connected");
            return;
        }
        int colon = address.lastIndexOf(':');
        Connection connection = new Connection(new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))));
        ClientPacketListener listener = new ClientPacketListener(client, connection::send);
        link = connection;
        ByteBuf login = Unpooled.buffer();
        Connection.STRING.encode(login, client.getGameProfile().name());
        UUIDUtil.STREAM_CODEC.encode(login, client.getGameProfile().id());
        Connection.writeIds(login, PayloadTypeRegistry.clientboundPlay().ids());
        connection.send(Connection.LOGIN, ByteBufUtil.getBytes(login));
        Thread reader = new Thread(() -> {
            connection.read((channel, body) -> client.execute(() -> {
                if (link == connection) {
                    listener.handle(channel, body);
                }
            }));
            client.execute(() -> {
                if (link == connection) {
                    print("Disconnected by the server");
                    disconnect(client);
                }
            });
        }, "Client connection");
        reader.setDaemon(true);
        reader.start();
        print("Connecting to " + address);
    }

    private static void disconnect(Minecraft client) {
        if (link != null) {
            link.close();
            link = null;
            client.disconnect();
        }
    }

    private static void guarded(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException | LinkageError e) {
            LOGGER.error("Start step failed", e);
        }
    }
}
