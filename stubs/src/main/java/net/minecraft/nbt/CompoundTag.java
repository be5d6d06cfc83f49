// Stand-in for the game's class: only what Syrifen+ calls. Holds strings and compounds only.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/** Named values: strings and nested compounds. */
public final class CompoundTag {

    private final Map<String, Object> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, CompoundTag value) {
        values.put(key, value);
    }

    /** The compound under {@code key}, or a new empty one when there is none. */
    public CompoundTag getCompoundOrEmpty(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** The string under {@code key}, or {@code fallback} when there is none. */
    public String getStringOr(String key, String fallback) {
        return values.get(key) instanceof String text ? text : fallback;
    }

    /** A deep copy. */
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof CompoundTag tag ? tag.copy() : value));
        return copy;
    }
}
