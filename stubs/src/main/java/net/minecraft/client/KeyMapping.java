// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

/**
 * A named binding of one key. Every mapping made takes part, as in the game: {@link #click} queues
 * a press on the mappings of that key (taken back one by one with {@link #consumeClick()}) and
 * {@link #set} holds them down or lets them go.
 */
public class KeyMapping {

    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int key;
    private final Category category;
    private int clicks;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    public static void click(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                mapping.clicks++;
            }
        }
    }

    public static void set(int key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                mapping.down = down;
            }
        }
    }

    /** True once for every press queued since the last calls. */
    public boolean consumeClick() {
        if (clicks == 0) {
            return false;
        }
        clicks--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    public boolean matches(KeyEvent event) {
        return event.key() == key;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    /** A heading of the controls list; its label is the lang key {@code key.category.<namespace>.<path>}. */
    public record Category(Identifier id) {

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
