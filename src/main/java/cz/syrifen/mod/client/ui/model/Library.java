package cz.syrifen.mod.client.ui.model;

import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.cosmetic.CosmeticRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

/** Filter / sort / chip model of the wardrobe library tab, kept off the GUI. */
public final class Library {

    /** Fixed order the category chips appear in; categories not listed follow in registry order,
     * and empty listed categories never show a chip. */
    public static final List<String> CATEGORY_ORDER =
            List.of("hat", "glasses", "wings", "cape", "hood", "dc");

    /** One category chip; {@code category} null is the "all" chip. */
    public record Chip(String category, int count) {}

    private Library() {}

    /** The items shown for {@code query}: search (or the whole registry), then the category and
     * favourites filters, then sort. */
    public static List<CosmeticDefinition> apply(CosmeticRegistry registry, LibraryQuery query,
            Function<CosmeticDefinition, String> nameOf, Predicate<Identifier> isFavorite) {
        // An empty search skips the registry search, so the base list is the registry's own order,
        // which the DEFAULT sort keeps.
        List<CosmeticDefinition> base = query.search().isEmpty()
                ? registry.all()
                : registry.search(query.search(), nameOf);
        List<CosmeticDefinition> result = new ArrayList<>(base.size());
        for (CosmeticDefinition definition : base) {
            // A null category means every category. This filter and the favourites one only narrow
            // the search result and never add items.
            if (query.category() != null && !query.category().equals(definition.category())) {
                continue;
            }
            if (query.favoritesOnly() && !isFavorite.test(definition.id())) {
                continue;
            }
            result.add(definition);
        }
        // The sort works on this fresh copy, so the list the registry handed out is never
        // reordered.
        sort(result, query.sort(), nameOf, isFavorite);
        return result;
    }

    /** Sort in place. Name sorting breaks ties by id; the other modes keep the input order for
     * equal keys. */
    public static void sort(List<CosmeticDefinition> cosmetics, SortMode sort,
            Function<CosmeticDefinition, String> nameOf, Predicate<Identifier> isFavorite) {
        switch (sort) {
            case NAME -> cosmetics.sort(Comparator
                    .<CosmeticDefinition, String>comparing(c -> nameOf.apply(c)
                            .toLowerCase(Locale.ROOT))
                    .thenComparing(c -> c.id().toString()));
            // Negating the ordinal puts the highest rarity ordinal first. List.sort is stable, so
            // items of equal rarity keep their registry or search order.
            case RARITY -> cosmetics.sort(Comparator
                    .<CosmeticDefinition, Integer>comparing(c -> -c.rarity().ordinal()));
            case SLOT -> cosmetics.sort(Comparator
                    .<CosmeticDefinition, Integer>comparing(c -> c.slot().ordinal()));
            // Favourites get key 0 and sort ahead of the rest. Within each group the input order
            // is kept.
            case FAVORITES -> cosmetics.sort(Comparator
                    .<CosmeticDefinition, Integer>comparing(c -> isFavorite.test(c.id()) ? 0 : 1));
            case DEFAULT -> { /* registry order, preserved from the filtered base list */ }
        }
    }

    /** The category chips: all, then the non-empty categories in {@link #CATEGORY_ORDER}, then any
     * other category of the registry in its order. */
    public static List<Chip> chips(CosmeticRegistry registry) {
        List<Chip> chips = new ArrayList<>();
        // The "all" chip counts the whole registry, whatever the categories.
        chips.add(new Chip(null, registry.size()));
        Set<String> placed = new HashSet<>();
        for (String category : CATEGORY_ORDER) {
            int count = registry.byCategory(category).size();
            if (count > 0) {
                chips.add(new Chip(category, count));
                placed.add(category);
            }
        }
        // Categories not in the fixed order get a chip here with no count check, after the listed
        // ones and in registry order.
        for (String category : registry.categories()) {
            if (!placed.contains(category)) {
                chips.add(new Chip(category, registry.byCategory(category).size()));
            }
        }
        return chips;
    }

    /**
     * A category that has no items resolves to "all" ({@code null}), so a stale category never
     * leaves an empty grid.
     */
    public static String validCategory(CosmeticRegistry registry, String category) {
        // A null category stays null, and so does a category with no items.
        return category == null || registry.byCategory(category).isEmpty() ? null : category;
    }
}
