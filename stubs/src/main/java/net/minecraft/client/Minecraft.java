// Stand-in for the game's class: only what Syrifen+ calls, plus the stand-in client's tick loop.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.Services;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client. The thread that makes it is the client thread: {@link #run} ticks there 20 times a
 * second and runs what {@link #execute} queued.
 */
public class Minecraft {

    private static final Logger LOGGER = LoggerFactory.getLogger("Client");
    private static volatile Minecraft instance;

    /** Set while playing on a server. */
    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final Services services = new Services(new MinecraftSessionService.Recording());

    private final GameProfile profile;
    private final ResourceManager resourceManager = ClasspathResourceManager.of(Minecraft.class.getClassLoader());
    private final SoundManager soundManager = new SoundManager(resourceManager);
    private final SkinManager skinManager = new SkinManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private long ticks;

    public Minecraft(GameProfile profile) {
        this.profile = profile;
        instance = this;
    }

    /** The client, or null before it is made. */
    public static Minecraft getInstance() {
        return instance;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    /** The account: the profile's name and id, with the offline token "0". */
    public User getUser() {
        return new User(profile.name(), profile.id(), "0");
    }

    public Services services() {
        return services;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** The entity the view follows: the player, or null outside a world. */
    public Entity getCameraEntity() {
        return player;
    }

    /** Opens {@code screen} (null: back to the game), removing the one open before. */
    public void setScreen(Screen screen) {
        gui.setScreen(screen);
    }

    /** Runs {@code task} on the client thread: now when called there, else at the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Stand-in only: leaves the server (DISCONNECT fires) when playing on one. */
    public void disconnect() {
        ClientPacketListener connection = getConnection();
        if (connection != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
            player = null;
            level = null;
        }
    }

    /** Stand-in only: ticks until {@link #stop}; a failing task or listener is logged. */
    public void run() {
        while (running) {
            long next = System.nanoTime() + 50_000_000L;
            for (Runnable task; (task = tasks.poll()) != null; ) {
                guarded(task);
            }
            guarded(gui::tick);
            guarded(() -> {
                if (level != null) {
                    level.tickEntities();
                }
            });
            guarded(() -> ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this));
            guarded(() -> {
                if (gui.screen() != null) {
                    gui.paint(resourceManager);
                }
            });
            synchronized (this) {
                ticks++;
                notifyAll();
            }
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Stand-in only, on the client thread: disconnects, fires CLIENT_STOPPING and ends {@link #run}. */
    public void stop() {
        disconnect();
        guarded(() -> ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this));
        running = false;
        synchronized (this) {
            notifyAll();
        }
    }

    /** Stand-in only: waits on another thread until {@code n} more ticks have run or the client stops. */
    public synchronized void waitTicks(long n) throws InterruptedException {
        long target = ticks + n;
        while (ticks < target && running) {
            wait();
        }
    }

    private static void guarded(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            LOGGER.error("Client task failed", e);
        }
    }
}
