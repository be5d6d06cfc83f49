package cz.syrifen.mod.client.link;

import com.mojang.authlib.GameProfile;

import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.link.LinkProtocol;
import cz.syrifen.mod.link.TextPayload;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Alice's stand-in client ticking on its own client thread, playing on a pretend game server: the
 * test sends what the server would, and reads what the client sent ({@link #sent}) and printed to
 * the chat ({@link #chat}).
 */
public final class TestClient {

    public static final UUID SELF = UUID.fromString("00000000-0000-0000-0000-0000000a11ce");
    /** The link's listeners sit on static events, so they are registered once per JVM. */
    private static boolean initialised;

    public final Minecraft mc;
    public final Path gameDir;
    public final List<TextPayload> sent = new CopyOnWriteArrayList<>();
    public final List<String> chat = new CopyOnWriteArrayList<>();
    private final PrintStream console = System.out;
    private ClientPacketListener connection;

    private TestClient(Minecraft mc, Path gameDir) {
        this.mc = mc;
        this.gameDir = gameDir;
        System.setOut(new PrintStream(console, true) {
            @Override
            public void println(String line) {
                if (line.startsWith("[Chat] ")) {
                    chat.add(line.substring(7));
                }
                super.println(line);
            }
        });
    }

    /** A new client with the link's channels and the bundled wardrobe data. */
    public static TestClient start() throws Exception {
        Path dir = Files.createTempDirectory("syrifen-link");
        Files.createDirectories(dir.resolve("config"));
        FabricLoader.getInstance().setGameDir(dir);
        if (!PayloadTypeRegistry.clientboundPlay().ids().contains(LinkProtocol.HELLO.id())) {
            LinkProtocol.registerPayloadTypes();
        }
        WardrobeData.swap(WardrobeData.loadFromMod());
        CompletableFuture<Minecraft> made = new CompletableFuture<>();
        Thread thread = new Thread(() -> {
            Minecraft mc = new Minecraft(new GameProfile(SELF, "Alice"));
            made.complete(mc);
            mc.run();
        }, "test client");
        thread.setDaemon(true);
        thread.start();
        TestClient client = new TestClient(made.get(10, TimeUnit.SECONDS), dir);
        if (!initialised) {
            initialised = true;
            client.on(() -> {
                SyrifenLink.init();
                ServerWardrobe.init();
                return null;
            });
        }
        return client;
    }

    public void stop() throws Exception {
        on(() -> {
            mc.stop();
            return null;
        });
        System.setOut(console);
        WardrobeData.swap(null);
        try (Stream<Path> files = Files.walk(gameDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    /** Runs {@code task} on the client thread and gives its result. */
    public <T> T on(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        mc.execute(future);
        return future.get(10, TimeUnit.SECONDS);
    }

    /** Joins the server (JOIN fires); it receives the link's hello and, if asked, wardrobe channel. */
    public void join(boolean serverTakesWardrobe) throws Exception {
        List<Identifier> channels = new ArrayList<>(List.of(LinkProtocol.HELLO.id()));
        if (serverTakesWardrobe) {
            channels.add(LinkProtocol.WARDROBE.id());
        }
        ByteBuf welcome = Unpooled.buffer();
        Connection.writeIds(welcome, channels);
        on(() -> {
            connection = new ClientPacketListener(mc, (channel, body) ->
                sent.add((TextPayload) PayloadTypeRegistry.serverboundPlay().decode(channel, body)));
            connection.handle(Connection.WELCOME, ByteBufUtil.getBytes(welcome));
            return null;
        });
    }

    /** The server sends {@code text} on a link channel. */
    public void receive(CustomPacketPayload.Type<TextPayload> channel, String text) throws Exception {
        byte[] body = PayloadTypeRegistry.clientboundPlay().encode(new TextPayload(channel, text));
        on(() -> {
            connection.handle(channel.id(), body);
            return null;
        });
    }

    /** Joins and says hello at protocol {@code protocol}. */
    public void link(int protocol) throws Exception {
        join(true);
        receive(LinkProtocol.HELLO, "hello|" + protocol + "||Lobby");
    }

    public void disconnect() throws Exception {
        on(() -> {
            mc.disconnect();
            return null;
        });
    }

    public void ticks(int n) throws InterruptedException {
        mc.waitTicks(n);
    }

    /** Waits up to 5 s for {@code condition}. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 5_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }
}
