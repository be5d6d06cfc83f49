package cz.syrifen.mod.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import cz.syrifen.mod.SyrifenMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

/**
 * Holds the player's {@link WardrobeState} and keeps it in {@code config/syrifen-wardrobe.json}
 * (the JSON of {@link WardrobeState#toJson}, pretty-printed UTF-8).
 *
 * <p>The file is read once, at the first {@link #get()}. Every change is saved
 * {@value #SAVE_DELAY_MS} ms later on the scheduler, several changes in one write; {@link #flush()}
 * saves at once (leaving the wardrobe, stopping the client).
 */
public final class WardrobeStateStore {

    /** The most players whose cosmetics can be hidden. */
    public static final int MAX_HIDDEN = 256;

    static final long SAVE_DELAY_MS = 2000;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Guarded by the lock on get(). */
    private static WardrobeStateStore instance;

    private final Path file;
    private final Scheduler scheduler;
    private final WardrobeState state;
    private boolean dirty;
    private Scheduler.Handle pending;

    WardrobeStateStore(Path file, Scheduler scheduler) {
        this.file = file;
        this.scheduler = scheduler;
        this.state = load(file);
    }

    public static synchronized WardrobeStateStore get() {
        if (instance == null) {
            instance = new WardrobeStateStore(FabricLoader.getInstance().getConfigDir().resolve("syrifen-wardrobe.json"),
                    Scheduler.system());
        }
        return instance;
    }

    /** A missing file gives the defaults; an unreadable one is logged and gives the defaults. */
    private static WardrobeState load(Path file) {
        if (!Files.exists(file)) {
            return new WardrobeState();
        }
        try {
            return WardrobeState.fromJson(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))
                    .getAsJsonObject());
        } catch (Exception e) {
            SyrifenMod.LOGGER.warn("Could not read {}, starting with an empty wardrobe", file.getFileName(), e);
            return new WardrobeState();
        }
    }

    public synchronized Loadout loadout() {
        return state.loadout;
    }

    public synchronized void setLoadout(Loadout loadout) {
        state.loadout = loadout;
        changed();
    }

    /** The saved outfit 0..4, {@link Loadout#EMPTY} when unused. */
    public synchronized Loadout outfit(int index) {
        return state.outfits.get(index);
    }

    public synchronized void saveOutfit(int index, Loadout outfit) {
        state.outfits.set(index, outfit);
        changed();
    }

    public synchronized void deleteOutfit(int index) {
        saveOutfit(index, Loadout.EMPTY);
    }

    public synchronized boolean isFavorite(Identifier cosmetic) {
        return state.favorites.contains(cosmetic);
    }

    /** Adds or removes a favourite; returns whether it is one now. */
    public synchronized boolean toggleFavorite(Identifier cosmetic) {
        boolean now = !state.favorites.remove(cosmetic);
        if (now) {
            state.favorites.add(cosmetic);
        }
        changed();
        return now;
    }

    public synchronized boolean isHidden(UUID player) {
        return state.hiddenPlayers.contains(player);
    }

    /**
     * Hides or shows a player's cosmetics; returns whether they are hidden now. A hide past
     * {@value #MAX_HIDDEN} players is refused.
     */
    public synchronized boolean setHidden(UUID player, boolean hidden) {
        boolean changed = hidden
                ? state.hiddenPlayers.size() < MAX_HIDDEN && state.hiddenPlayers.add(player)
                : state.hiddenPlayers.remove(player);
        if (changed) {
            changed();
        }
        return state.hiddenPlayers.contains(player);
    }

    /** The hidden players in the order they were hidden; a copy. */
    public synchronized Set<UUID> hiddenPlayers() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(state.hiddenPlayers));
    }

    private void changed() {
        dirty = true;
        if (pending == null) {
            pending = scheduler.schedule(this::flush, SAVE_DELAY_MS);
        }
    }

    /** Writes the state now if anything changed since the last write. */
    public synchronized void flush() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
        if (!dirty) {
            return;
        }
        dirty = false;
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(state.toJson()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            SyrifenMod.LOGGER.error("Could not write {}", file.getFileName(), e);
        }
    }
}
