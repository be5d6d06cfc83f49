package cz.syrifen.mod.client.ui.model;

import java.util.Locale;

/** How the library orders its items; the sort button steps through them in declaration order. */
public enum SortMode {
    DEFAULT, NAME, RARITY, SLOT, FAVORITES;

    /** Suffix of the lang key {@code syrifen.menu.sort.<id>}. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The next mode, wrapping after the last. */
    public SortMode next() {
        SortMode[] all = values();
        return all[(ordinal() + 1) % all.length];
    }
}
