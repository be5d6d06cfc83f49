package cz.syrifen.mod.client.ui.model;

import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.emote.EmoteDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

/**
 * Emote placement as a pure value: which emote sits in which place, and moving
 * one emote into a place that is already taken.
 * <h2>Swapping</h2>
 * When the dragged emote already holds a place, dropping it elsewhere exchanges
 * the two: the displaced emote takes the place the dragged one left.
 */
public final class EmoteBoard {
    private EmoteBoard() {
    }

    /** The place {@code emote} holds, or -1 when it is not on the wheel at all. */
    public static int placeOf(Loadout loadout, Identifier emote) {
        // If the emote somehow sits in several places, the first one is reported.
        return emote == null ? -1 : loadout.emotes().indexOf(emote);
    }

    /** Put {@code emote} into {@code place}, exchanging rather than evicting. */
    public static Loadout assign(Loadout loadout, int place, Identifier emote) {
        // The wheel has exactly 8 places, 0–7.
        if (place < 0 || place >= Loadout.EMOTE_PLACES) {
            throw new IndexOutOfBoundsException("emote place " + place);
        }

        // Both null and NO_EMOTE clear the place.
        if (emote == null || Loadout.NO_EMOTE.equals(emote)) {
            return loadout.withEmote(place, null);
        }

        int from = placeOf(loadout, emote);
        // Dropping onto its own place returns the same loadout unchanged.
        if (from == place) {
            return loadout;
        }

        // Read before the write below overwrites it.
        Identifier displaced = loadout.emotes().get(place);
        Loadout result = loadout.withEmote(place, emote);
        // An emote dragged in from outside the wheel simply overwrites the place; the displaced
        // emote leaves the wheel.
        if (from >= 0) {
            // Moving into an empty place leaves the old place empty.
            result = result.withEmote(from, Loadout.NO_EMOTE.equals(displaced) ? null : displaced);
        }

        return result;
    }

    /** The places currently holding an emote, in index order. */
    public static List<Integer> usedPlaces(Loadout loadout) {
        List<Integer> used = new ArrayList<>();
        // This walks the loadout's own list length rather than assuming 8.
        for (int i = 0; i < loadout.emotes().size(); i++) {
            if (!Loadout.NO_EMOTE.equals(loadout.emotes().get(i))) {
                used.add(i);
            }
        }
        return used;
    }

    /**
     * Case-insensitive search over the visible name, the id, the tags and the
     * category at once. Every word of the query has to match somewhere.
     * {@code category} of {@code null} keeps them all.
     */
    public static List<EmoteDefinition> filter(
            List<EmoteDefinition> all, String category, String search,
            Function<EmoteDefinition, String> displayName) {
        // A null search keeps every emote. A blank one splits to a single empty word, which the
        // loop skips.
        String[] words = search == null ? new String[0]
                : search.strip().toLowerCase(Locale.ROOT).split("\\s+");

        List<EmoteDefinition> result = new ArrayList<>();
        for (EmoteDefinition emote : all) {
            // Categories are compared exactly and case-sensitively.
            if (category != null && !category.equals(emote.category())) {
                continue;
            }

            // Fields are joined with spaces and query words never contain one, so a word cannot
            // match across two fields.
            String haystack = (displayName.apply(emote) + " " + emote.id() + " "
                    + String.join(" ", emote.tags()) + " " + emote.category()).toLowerCase(Locale.ROOT);

            boolean match = true;
            for (String word : words) {
                if (!word.isEmpty() && !haystack.contains(word)) {
                    match = false;
                    break;
                }
            }

            if (match) {
                result.add(emote);
            }
        }

        return result;
    }

    /** Distinct categories in first-seen order. */
    public static List<String> categories(List<EmoteDefinition> all) {
        List<String> categories = new ArrayList<>();
        for (EmoteDefinition emote : all) {
            // Category strings are compared as-is, so "Fun" and "fun" are listed separately.
            if (!categories.contains(emote.category())) {
                categories.add(emote.category());
            }
        }

        return categories;
    }
}
