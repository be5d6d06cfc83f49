/*
 * Checks that WardrobeStateStore holds changes in memory and writes them through a delayed save
 * from the injected Scheduler, and that a new store on the same file restores the loadout,
 * outfits, favourites and hidden players. The manual scheduler only queues each save in pending,
 * so the test decides when a write happens and can count queued saves. A damaged state file is
 * expected to give empty defaults, and hiding stops at MAX_HIDDEN with insertion order kept.
 * WardrobeConfig is also expected to save and load the helmet rule.
 */
package cz.syrifen.mod.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WardrobeStateStoreTest {

    @TempDir
    Path dir;

    /** Holds scheduled saves until the test runs them. */
    private final List<Runnable> pending = new ArrayList<>();
    /**
     * The returned handle cancels by removing the task from pending; a flush is expected to use
     * it, so a queued save is dropped rather than left to run a second time.
     */
    private final Scheduler manual = (task, delayMs) -> {
        pending.add(task);
        return () -> pending.remove(task);
    };

    @Test
    void theWardrobeSurvivesARestart() {
        Path file = dir.resolve("config/syrifen-wardrobe.json");
        Identifier hat = Identifier.fromNamespaceAndPath("syrifen", "top_hat");
        UUID alice = UUID.randomUUID();
        Loadout worn = Loadout.EMPTY.with(Slot.HAT, new WornItem(hat, new Tint(0xF2945A, -1, -1)))
                .withEmote(2, Identifier.fromNamespaceAndPath("syrifen", "wave"));

        WardrobeStateStore store = new WardrobeStateStore(file, manual);
        store.setLoadout(worn);
        store.saveOutfit(4, worn);
        assertTrue(store.toggleFavorite(hat));
        assertTrue(store.setHidden(alice, true));
        // Four changes, one delayed save, nothing written yet.
        assertEquals(1, pending.size());
        assertFalse(Files.exists(file));
        // Running the single queued task performs the write, and the store is expected not to
        // queue another save after it.
        pending.get(0).run();
        assertTrue(pending.isEmpty());

        WardrobeStateStore again = new WardrobeStateStore(file, manual);
        assertEquals(worn, again.loadout());
        assertEquals(worn, again.outfit(4));
        // Slot 0 was never saved, so an unsaved outfit slot reads back as Loadout.EMPTY rather
        // than null.
        assertEquals(Loadout.EMPTY, again.outfit(0));
        assertTrue(again.isFavorite(hat));
        assertTrue(again.isHidden(alice));

        // flush writes at once and drops the pending save.
        again.deleteOutfit(4);
        assertFalse(again.toggleFavorite(hat));
        // deleteOutfit and the second toggle queue a save; flush must write both changes at once
        // and cancel that task, or pending would still hold it.
        again.flush();
        assertTrue(pending.isEmpty());
        WardrobeStateStore third = new WardrobeStateStore(file, manual);
        assertEquals(Loadout.EMPTY, third.outfit(4));
        assertFalse(third.isFavorite(hat));

        // The settings file keeps the helmet rule by name.
        WardrobeConfig config = new WardrobeConfig();
        config.hatWithHelmet = HelmetRule.SHOW_ALL;
        config.save(dir.resolve("config/syrifen.json"));
        assertEquals(HelmetRule.SHOW_ALL, WardrobeConfig.load(dir.resolve("config/syrifen.json")).hatWithHelmet);
    }

    @Test
    void hidingStopsAtTheLimitAndABrokenFileGivesDefaults() throws Exception {
        Path file = dir.resolve("state.json");
        Files.writeString(file, "{not json");
        WardrobeStateStore store = new WardrobeStateStore(file, manual);
        assertEquals(Loadout.EMPTY, store.loadout());
        for (int i = 0; i < WardrobeStateStore.MAX_HIDDEN; i++) {
            assertTrue(store.setHidden(UUID.randomUUID(), true));
        }
        UUID late = UUID.randomUUID();
        // With MAX_HIDDEN players hidden, setHidden refuses another and returns false; it also
        // returns false when unhiding, so the result tracks whether the player ends up hidden.
        assertFalse(store.setHidden(late, true));
        UUID first = store.hiddenPlayers().iterator().next();
        assertFalse(store.setHidden(first, false));
        assertTrue(store.setHidden(late, true));
        // Unhiding the oldest entry frees one place, and late then sits at the last index,
        // MAX_HIDDEN - 1, because the set keeps insertion order.
        assertEquals(late, List.copyOf(store.hiddenPlayers()).get(WardrobeStateStore.MAX_HIDDEN - 1));
    }
}
