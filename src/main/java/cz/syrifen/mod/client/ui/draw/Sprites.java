/*
 * Builds the mod's GUI texture identifiers and answers whether a texture exists in the current
 * resources. Every answer, found or not, is cached per resource manager instance, so widgets drawn
 * each frame do not query resources again.
 */
package cz.syrifen.mod.client.ui.draw;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Sprites {

    /**
     * Holds both positive and negative results, so a texture a pack leaves out is looked up only
     * once per manager.
     */
    private static final Map<Identifier, Boolean> CACHE = new HashMap<>();
    private static ResourceManager cachedFor;

    private Sprites() {}

    public static Identifier ui(String name) {
        return Identifier.fromNamespaceAndPath("syrifen", "textures/gui/ui/" + name + ".png");
    }

    public static boolean exists(Identifier texture) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || texture == null) {
            return false;
        }
        ResourceManager resources = client.getResourceManager();
        // A new resource manager (e.g. after a pack reload) invalidates the cached lookups.
        if (resources != cachedFor) {
            CACHE.clear();
            cachedFor = resources;
        }
        // Presence is decided by whether getResource returns a non-empty Optional; the texture is
        // not loaded here.
        return CACHE.computeIfAbsent(texture, id -> resources.getResource(id).isPresent());
    }
}
