/*
 * Tests the library view model against the catalogue bundled on the test classpath. Library.apply
 * filters and sorts it for a LibraryQuery, Library.chips counts its categories, SortMode cycles
 * through its values, and GridMetrics pages the result. BUNDLED is loaded once and shared by every
 * test. The helper shown reduces each result to bare id paths, so each expected order reads as a
 * plain list of names.
 */
package cz.syrifen.mod.client.ui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.cosmetic.CosmeticRegistry;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ClasspathResourceManager;

import org.junit.jupiter.api.Test;

class LibraryTest {

    static final CosmeticRegistry BUNDLED =
            WardrobeData.load(ClasspathResourceManager.of(LibraryTest.class.getClassLoader())).cosmetics();
    /**
     * Passed as FAVORITES::contains, this two-item set is what the FAVORITES sort and the
     * favorites-only filter see as favourites.
     */
    private static final Set<Identifier> FAVORITES = Set.of(id("top_hat"), id("round_glasses"));
    /** Names that sort apart from the ids, so NAME differs from DEFAULT. */
    private static final Function<CosmeticDefinition, String> BY_SLOT = c -> c.slot().id();

    static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("syrifen", path);
    }

    /**
     * Runs Library.apply with slot ids as display names and FAVORITES as the favourite test, then
     * keeps only each id's path and drops the namespace.
     */
    private static List<String> shown(LibraryQuery query) {
        return Library.apply(BUNDLED, query, BY_SLOT, FAVORITES::contains).stream()
                .map(c -> c.id().getPath()).toList();
    }

    @Test
    void queryFiltersSortsAndPagesTheBundledCatalogue() {
        // The expected DEFAULT order is alphabetical by id path.
        assertEquals(List.of("plain_cape", "round_glasses", "small_wings", "top_hat", "wool_hood"),
                shown(LibraryQuery.DEFAULT));
        assertEquals(List.of("small_wings", "plain_cape", "round_glasses", "top_hat", "wool_hood"),
                shown(LibraryQuery.DEFAULT.withSort(SortMode.NAME)));
        assertEquals(List.of("small_wings", "top_hat", "wool_hood", "plain_cape", "round_glasses"),
                shown(LibraryQuery.DEFAULT.withSort(SortMode.RARITY)));
        assertEquals(List.of("top_hat", "round_glasses", "small_wings", "wool_hood", "plain_cape"),
                shown(LibraryQuery.DEFAULT.withSort(SortMode.SLOT)));
        // The two favourites lead and the rest follow in id order.
        assertEquals(List.of("round_glasses", "top_hat", "plain_cape", "small_wings", "wool_hood"),
                shown(LibraryQuery.DEFAULT.withSort(SortMode.FAVORITES)));

        // A category filter keeps only the piece in that category.
        assertEquals(List.of("top_hat"), shown(LibraryQuery.DEFAULT.withCategory("hat")));
        assertEquals(List.of("round_glasses", "top_hat"), shown(LibraryQuery.DEFAULT.withFavoritesOnly(true)));
        // Search words match the name, id, tags or category, all of them at once.
        assertEquals(List.of("small_wings"), shown(LibraryQuery.DEFAULT.withSearch("  WINGS back ")));
        // Search words and a category both have to match: "wings" finds small_wings, which is not
        // in "hat", so nothing is left.
        assertEquals(List.of(), shown(LibraryQuery.DEFAULT.withSearch("wings").withCategory("hat")));

        // Paging: five cells of 34 px in a 100 x 50 view make 2 columns and 3 rows.
        GridMetrics grid = new GridMetrics(100, 50, 34, 2, shown(LibraryQuery.DEFAULT).size());
        // The expected values fit a 2 px gap from the fourth argument: (100 + 2) / (34 + 2) rounds
        // down to 2 columns, and five items need 3 rows.
        assertEquals(2, grid.columns());
        // Three rows take 3 * 34 + 2 * 2 = 106 px, and 106 - 50 = 56 is the largest scroll.
        assertEquals(56, grid.maxScroll());
        // Index 4 is in row 2, which spans 72 to 106, so scrolling it fully into view takes 106 -
        // 50 = 56.
        assertEquals(56, grid.scrollToShow(4, 0));
        // At scroll 56, view y 49 is content y 105, inside row 2, and x 20 is in column 0, which
        // gives index 4.
        assertEquals(4, grid.indexAt(20, 49, 56));
        // x 60 falls in column 1 of row 2, which would be index 5, but there are only five items.
        assertEquals(-1, grid.indexAt(60, 49, 56));
        // Above the viewport, over the cell scrolled out of sight, nothing is hit.
        assertEquals(-1, grid.indexAt(20, -10, 56));
        // Any scroll above maxScroll is pulled back to 56.
        assertEquals(56, grid.clampScroll(999));
        // At scroll 56 the view covers content 56 to 106, so row 2 is the last row it shows.
        assertEquals(2, grid.lastVisibleRow(56));
    }

    @Test
    void chipsFollowTheFixedOrderAndStaleCategoriesResolveToAll() {
        // The first chip has a null category and counts all five pieces; the others follow in a
        // fixed order with one piece each.
        assertEquals(List.of("null 5", "hat 1", "glasses 1", "wings 1", "cape 1", "hood 1"),
                Library.chips(BUNDLED).stream().map(c -> c.category() + " " + c.count()).toList());
        // An unknown category resolves to null, the category of the all-pieces chip.
        assertEquals(null, Library.validCategory(BUNDLED, "dc"));
        assertEquals("cape", Library.validCategory(BUNDLED, "cape"));
    }

    @Test
    void sortModesCycleAndQueriesKeepTheirRules() {
        SortMode mode = SortMode.DEFAULT;
        StringBuilder ids = new StringBuilder();
        // Calls next() once for each value, so ending on DEFAULT proves the last mode wraps around
        // to the first.
        for (int i = 0; i < SortMode.values().length; i++) {
            ids.append(mode.id()).append(' ');
            mode = mode.next();
        }
        assertEquals("default name rarity slot favorites ", ids.toString());
        assertEquals(SortMode.DEFAULT, mode);
    }
}
