package cz.syrifen.mod.client.ui.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

/**
 * Matching rules for resolving an item or category from a short user-typed name.
 *
 * <p>Both sides are {@linkplain #normalize normalized} before comparison: users type
 * "space hat" or "space-hat", and ids use underscores and lowercase.
 * Resolution runs a fixed tier order — exact full id / path / display name, then path or name
 * prefix, then path or name fragment — and stops at the first tier with any candidate.
 */
public final class Lookup {

    private Lookup() {}

    /** Outcome of resolving a typed name. */
    public sealed interface Result<T> {
        record Found<T>(T value) implements Result<T> {}

        /** More than one candidate matched, so the resolver picked nothing. */
        record Ambiguous<T>(List<T> candidates) implements Result<T> {
            public Ambiguous {
                // The immutable copy keeps the candidates fixed even if the caller's list changes
                // later. A null element throws.
                candidates = List.copyOf(candidates);
            }
        }

        record None<T>() implements Result<T> {}
    }

    /**
     * Lowercase form used for every comparison: locale-invariant, surrounding whitespace gone,
     * runs of separators unified to one underscore so {@code "space hat"}, {@code "space-hat"}
     * and {@code "space_hat"} are the same query. {@code null} becomes empty.
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        // Strip runs first, then runs of whitespace, underscores and hyphens each collapse to one
        // underscore. For example, "  Space -- Hat " becomes "space_hat".
        return text.strip().toLowerCase(Locale.ROOT).replaceAll("[\\s_\\-]+", "_");
    }

    /**
     * Resolves {@code query} to exactly one element of {@code items}.
     *
     * @param id          the matchable identifier (namespace + path)
     * @param displayName the localized name for the current locale, may be empty or null
     * @return {@link Result.Found} for a unique best match, {@link Result.Ambiguous} with every
     *     candidate when a tier holds several matches, {@link Result.None} when nothing matched
     */
    public static <T> Result<T> find(
            Collection<T> items,
            Function<T, Identifier> id,
            Function<T, String> displayName,
            String query
    ) {
        String wanted = normalize(query);
        // A blank or null query resolves to nothing. Without this check, every item would pass the
        // prefix tier.
        if (wanted.isEmpty()) {
            return new Result.None<>();
        }
        List<T> tier = new ArrayList<>();
        for (T item : items) {
            Identifier identifier = id.apply(item);
            // The full id is compared as-is with the normalized query, so "syrifen:space_hat"
            // matches only in lowercase.
            if (identifier.toString().equals(wanted)
                    || normalize(identifier.getPath()).equals(wanted)
                    || normalize(displayName.apply(item)).equals(wanted)) {
                tier.add(item);
            }
        }
        if (tier.size() == 1) {
            return new Result.Found<>(tier.get(0));
        }
        if (tier.size() > 1) {
            // Only the exact tier breaks ties by namespace. Prefix and fragment ties always return
            // Ambiguous.
            return preferModNamespace(tier, id);
        }
        // Prefix tier first, fragment tier second: a unique prefix hit is used even when more
        // names contain the query.
        for (boolean fragment : new boolean[] {false, true}) {
            // The tier list is reused, so it is cleared before each pass. Every prefix hit is also
            // a fragment hit, so the prefix pass must run first for a unique prefix to win.
            tier.clear();
            for (T item : items) {
                String path = normalize(id.apply(item).getPath());
                // A null display name normalizes to "". It can never hit here, because wanted is
                // non-empty at this point.
                String name = normalize(displayName.apply(item));
                boolean hit = fragment
                        ? path.contains(wanted) || name.contains(wanted)
                        : path.startsWith(wanted) || name.startsWith(wanted);
                if (hit) {
                    tier.add(item);
                }
            }
            if (tier.size() == 1) {
                return new Result.Found<>(tier.get(0));
            }
            if (tier.size() > 1) {
                return new Result.Ambiguous<>(tier);
            }
        }
        return new Result.None<>();
    }

    /** Several exact matches; if exactly one is in syrifen's own namespace, that one wins. */
    private static <T> Result<T> preferModNamespace(List<T> tier, Function<T, Identifier> id) {
        List<T> own = tier.stream()
                .filter(item -> id.apply(item).getNamespace().equals("syrifen"))
                .toList();
        // Zero or several own-namespace hits return every exact match as Ambiguous.
        return own.size() == 1
                ? new Result.Found<>(own.get(0))
                : new Result.Ambiguous<>(tier);
    }

    /**
     * The short name for {@code id}: the bare path for syrifen's own namespace, the full id
     * otherwise.
     */
    public static String suggestion(Identifier id) {
        // A bare path typed back into find resolves through the path comparison of the exact tier.
        return id.getNamespace().equals("syrifen") ? id.getPath() : id.toString();
    }
}
