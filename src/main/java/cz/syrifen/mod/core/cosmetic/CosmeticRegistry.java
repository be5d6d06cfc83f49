package cz.syrifen.mod.core.cosmetic;

import cz.syrifen.mod.core.Slot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

/** The loaded cosmetics, ordered by {@code sort} and then by id; every list is read-only. */
public final class CosmeticRegistry {

    public static final CosmeticRegistry EMPTY = new CosmeticRegistry(List.of());

    private final Map<Identifier, CosmeticDefinition> byId = new LinkedHashMap<>();
    private final List<CosmeticDefinition> all;
    private final Map<Slot, List<CosmeticDefinition>> bySlot = new EnumMap<>(Slot.class);
    private final Map<String, List<CosmeticDefinition>> byCategory = new LinkedHashMap<>();

    public CosmeticRegistry(Collection<CosmeticDefinition> definitions) {
        List<CosmeticDefinition> list = new ArrayList<>(definitions);
        list.sort(Comparator.comparingInt(CosmeticDefinition::sort).thenComparing(c -> c.id().toString()));
        // The list is sorted, so the first of duplicate ids (the lowest sort) is kept.
        for (CosmeticDefinition cosmetic : list) byId.putIfAbsent(cosmetic.id(), cosmetic);
        all = List.copyOf(byId.values());
        Map<Slot, List<CosmeticDefinition>> slots = new EnumMap<>(Slot.class);
        Map<String, List<CosmeticDefinition>> categories = new LinkedHashMap<>();
        for (CosmeticDefinition cosmetic : all) {
            slots.computeIfAbsent(cosmetic.slot(), s -> new ArrayList<>()).add(cosmetic);
            categories.computeIfAbsent(cosmetic.category(), c -> new ArrayList<>()).add(cosmetic);
        }
        slots.forEach((slot, items) -> bySlot.put(slot, List.copyOf(items)));
        categories.forEach((category, items) -> byCategory.put(category, List.copyOf(items)));
    }

    /** Null when the id is null or unknown. */
    public CosmeticDefinition get(Identifier id) {
        return id == null ? null : byId.get(id);
    }

    public List<CosmeticDefinition> all() {
        return all;
    }

    public List<CosmeticDefinition> bySlot(Slot slot) {
        return bySlot.getOrDefault(slot, List.of());
    }

    public List<CosmeticDefinition> byCategory(String category) {
        return byCategory.getOrDefault(category, List.of());
    }

    /** The distinct categories in registry order. */
    public Collection<String> categories() {
        return List.copyOf(byCategory.keySet());
    }

    /**
     * The cosmetics, in registry order, where every word of the query (case ignored) occurs in
     * the name, the id, a tag or the category.
     */
    public List<CosmeticDefinition> search(String query, Function<CosmeticDefinition, String> nameOf) {
        String[] words = query.strip().toLowerCase(Locale.ROOT).split("\\s+");
        List<CosmeticDefinition> result = new ArrayList<>();
        for (CosmeticDefinition cosmetic : all) {
            // Joined with spaces, which no word holds, so a word never matches across two fields.
            String haystack = (nameOf.apply(cosmetic) + " " + cosmetic.id() + " "
                    + String.join(" ", cosmetic.tags()) + " " + cosmetic.category()).toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String word : words) match &= haystack.contains(word);
            if (match) result.add(cosmetic);
        }
        return result;
    }

    public int size() {
        return all.size();
    }

    public boolean isEmpty() {
        return all.isEmpty();
    }

    /** The cosmetics whose id passes, in the same order. */
    public CosmeticRegistry filter(Predicate<Identifier> keep) {
        return new CosmeticRegistry(all.stream().filter(c -> keep.test(c.id())).toList());
    }
}
