// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;

public final class ExtraCodecs {

    private ExtraCodecs() {
    }

    /** Ids bound to values after start, each id and each value at most once. */
    public static final class LateBoundIdMapper<I, V> {

        private final Map<I, V> values = new HashMap<>();

        /** @throws IllegalArgumentException when the id or the value is bound already */
        public LateBoundIdMapper<I, V> put(I id, V value) {
            if (values.containsKey(id) || values.containsValue(value)) {
                throw new IllegalArgumentException("Duplicate registration of " + id);
            }
            values.put(id, value);
            return this;
        }

        /** The value bound to the id, or null. */
        public V getValue(I id) {
            return values.get(id);
        }
    }
}
