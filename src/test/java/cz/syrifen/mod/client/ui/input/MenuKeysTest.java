/*
 * Checks that MenuKeys.register adds two key mappings, wardrobe then wheel, in the syrifen
 * controls category, and that MenuKeys.tick turns pending K and G presses into open screens. A
 * press is consumed on the tick that sees it: with no player, or with a screen already open, it
 * opens nothing and is not kept for a later tick. Screens.current shows which screen, if any, is
 * open.
 */
package cz.syrifen.mod.client.ui.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.authlib.GameProfile;

import cz.syrifen.mod.client.ui.Screens;
import cz.syrifen.mod.client.ui.screen.EmoteWheelScreen;
import cz.syrifen.mod.client.ui.screen.WardrobeScreen;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class MenuKeysTest {

    @Test
    void kAndGAreRegisteredAndTheirPressesOpenTheMenus(@TempDir Path dir) {
        FabricLoader.getInstance().setGameDir(dir);
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Tester");
        Minecraft client = new Minecraft(profile);
        MenuKeys.register();
        List<KeyMapping> all = KeyMappingHelper.registered();
        // The test takes the last two registered mappings as the ones register added.
        List<KeyMapping> keys = all.subList(all.size() - 2, all.size());
        assertEquals(List.of("key.syrifen.wardrobe", "key.syrifen.wheel"), keys.stream().map(KeyMapping::getName).toList());
        for (KeyMapping key : keys) {
            assertEquals(Identifier.fromNamespaceAndPath("syrifen", "controls"), key.getCategory().id());
        }

        // Without a player the press is drained, and not replayed once one exists.
        KeyMapping.click(GLFW.GLFW_KEY_K);
        MenuKeys.tick(client);
        // The player exists only from this second tick, after the K press was already drained.
        client.player = new LocalPlayer(null, profile, null);
        MenuKeys.tick(client);
        assertNull(Screens.current());

        KeyMapping.click(GLFW.GLFW_KEY_K);
        MenuKeys.tick(client);
        assertInstanceOf(WardrobeScreen.class, Screens.current());
        // G behind the open wardrobe is drained too.
        KeyMapping.click(GLFW.GLFW_KEY_G);
        MenuKeys.tick(client);
        // Closing the wardrobe and ticking again must not open the wheel for the G press made
        // while it was open.
        Screens.open(null);
        MenuKeys.tick(client);
        assertNull(Screens.current());

        KeyMapping.click(GLFW.GLFW_KEY_G);
        MenuKeys.tick(client);
        assertInstanceOf(EmoteWheelScreen.class, Screens.current());
    }
}
