package cz.syrifen.mod.core.emote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The loaded emotes, ordered by {@code sort} and then by id. */
public final class EmoteRegistry {

    public static final EmoteRegistry EMPTY = new EmoteRegistry(List.of());

    private final Map<Identifier, EmoteDefinition> byId;
    private final List<EmoteDefinition> all;

    public EmoteRegistry(Collection<EmoteDefinition> definitions) {
        List<EmoteDefinition> list = new ArrayList<>(definitions);
        list.sort(Comparator.comparingInt(EmoteDefinition::sort)
                .thenComparing(e -> e.id().toString()));
        Map<Identifier, EmoteDefinition> ids = new LinkedHashMap<>();
        for (EmoteDefinition emote : list) {
            // The list is sorted, so the first of duplicate ids (the lowest sort) is kept.
            ids.putIfAbsent(emote.id(), emote);
        }
        this.byId = Collections.unmodifiableMap(ids);
        this.all = List.copyOf(ids.values());
    }

    public EmoteDefinition get(Identifier id) {
        return id == null ? null : byId.get(id);
    }

    public boolean contains(Identifier id) {
        return id != null && byId.containsKey(id);
    }

    /** All emotes, sorted once. */
    public List<EmoteDefinition> all() {
        return all;
    }
}
