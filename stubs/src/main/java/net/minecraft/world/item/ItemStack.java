// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;

/** A stack of one item with its data components; which item it is does not matter to the stand-in. */
public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(true);

    private final boolean empty;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack() {
        this(false);
    }

    private ItemStack(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** The component, or null when the stack has none. */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    /** Sets a component (ignored on {@link #EMPTY}); returns the one it had. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return empty ? null : (T) components.put(type, value);
    }
}
