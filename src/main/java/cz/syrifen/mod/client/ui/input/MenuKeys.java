package cz.syrifen.mod.client.ui.input;

import com.mojang.blaze3d.platform.InputConstants;

import cz.syrifen.mod.client.ui.screen.EmoteWheelScreen;
import cz.syrifen.mod.client.ui.screen.WardrobeScreen;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/**
 * Keybinds for the menus: the wardrobe (K by default) and the emote wheel
 * (G by default), listed under their own controls category.
 */
public final class MenuKeys {
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("syrifen", "controls"));

    private static KeyMapping wardrobe;
    private static KeyMapping wheel;

    private MenuKeys() {
    }

    public static void register() {
        wardrobe = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.syrifen.wardrobe", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY));
        wheel = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.syrifen.wheel", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY));
    }

    /** Drain the bindings, opening a menu only when no screen is open and a player exists. */
    public static void tick(Minecraft client) {
        // Both bindings are assigned together in register(), so checking one covers the other
        // until then.
        if (wardrobe == null) {
            return;
        }

        // Taken once per tick and cleared once the wardrobe opens. Queued clicks are still drained
        // when no menu can open, so presses made behind another screen are not replayed later.
        boolean free = client.gui.screen() == null && client.player != null;

        while (wardrobe.consumeClick()) {
            if (free) {
                WardrobeScreen.open(null);
                free = false;
            }
        }

        while (wheel.consumeClick()) {
            // The current screen is re-read here rather than relying on free, so a wheel already
            // showing is not opened again.
            if (free && !(client.gui.screen() instanceof EmoteWheelScreen)) {
                EmoteWheelScreen.open(wheel);
            }
        }
    }

    /** Whether the key event is the wardrobe binding. */
    public static boolean matchesWardrobe(KeyEvent event) {
        // False until register() has run.
        return wardrobe != null && wardrobe.matches(event);
    }
}
