/*
 * Keeps the loaded bubble styles in one fixed order, by sort value and then by id text, and
 * answers lookups by id. The constructor sorts a copy of the input once and builds both the id map
 * and the ordered list from that map, so the list and the lookups hold the same bubbles. get and
 * contains return null or false for a null id.
 */
package cz.syrifen.mod.core.emote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The loaded bubble styles, ordered by {@code sort} and then by id. */
public final class BubbleRegistry {

    public static final BubbleRegistry EMPTY = new BubbleRegistry(List.of());

    private final Map<Identifier, BubbleDefinition> byId;
    private final List<BubbleDefinition> all;

    public BubbleRegistry(Collection<BubbleDefinition> definitions) {
        List<BubbleDefinition> list = new ArrayList<>(definitions);
        list.sort(Comparator.comparingInt(BubbleDefinition::sort)
                .thenComparing(b -> b.id().toString()));
        Map<Identifier, BubbleDefinition> ids = new LinkedHashMap<>();
        for (BubbleDefinition bubble : list) {
            // For a repeated id the copy that sorts first wins, for example sort -1 over sort 5;
            // the later copy is dropped from both the map and the list.
            ids.putIfAbsent(bubble.id(), bubble);
        }
        this.byId = Collections.unmodifiableMap(ids);
        this.all = List.copyOf(ids.values());
    }

    public BubbleDefinition get(Identifier id) {
        return id == null ? null : byId.get(id);
    }

    public boolean contains(Identifier id) {
        return id != null && byId.containsKey(id);
    }

    public int size() {
        return all.size();
    }

    /** All bubbles, sorted once. */
    public List<BubbleDefinition> all() {
        return all;
    }
}
