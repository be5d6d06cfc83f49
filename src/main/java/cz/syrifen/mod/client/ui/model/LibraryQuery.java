package cz.syrifen.mod.client.ui.model;

/**
 * The library tab's view over the catalogue: category, free-text search, sort and the
 * favorites-only toggle. Immutable; every change returns a new query.
 *
 * @param category  item category to show, {@code null} for every category (never blank)
 * @param search    free-text search, trimmed; empty when unset
 */
public record LibraryQuery(String category, String search, SortMode sort, boolean favoritesOnly) {

    /** The view a fresh menu opens with — everything shown, default sort. */
    public static final LibraryQuery DEFAULT = new LibraryQuery(null, "", SortMode.DEFAULT, false);

    /**
     * Every withX copy runs through this constructor, so the rules always hold. A blank category
     * becomes null, a null search becomes "", other searches are stripped, and a null sort becomes
     * DEFAULT.
     */
    public LibraryQuery {
        category = category == null || category.isBlank() ? null : category;
        search = search == null ? "" : search.strip();
        sort = sort == null ? SortMode.DEFAULT : sort;
    }

    /** Copy with another category; blank or null selects every category. */
    public LibraryQuery withCategory(String value) {
        return new LibraryQuery(value, search, sort, favoritesOnly);
    }

    /**
     * A null value yields an empty search; any other value is stripped.
     */
    public LibraryQuery withSearch(String value) {
        return new LibraryQuery(category, value, sort, favoritesOnly);
    }

    public LibraryQuery withSort(SortMode value) {
        return new LibraryQuery(category, search, value, favoritesOnly);
    }

    public LibraryQuery withFavoritesOnly(boolean value) {
        return new LibraryQuery(category, search, sort, value);
    }

    /** True for the default view: nothing filtered away, no favourites restriction. */
    public boolean isUnfiltered() {
        // The sort mode is not considered, so a non-default sort still counts as unfiltered.
        return category == null && search.isEmpty() && !favoritesOnly;
    }
}
