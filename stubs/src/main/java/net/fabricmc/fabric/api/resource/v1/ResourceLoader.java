// Stand-in for Fabric API's class: only what Syrifen+ calls.
package net.fabricmc.fabric.api.resource.v1;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** The reload listeners of one pack type, run in the order they were registered. */
public final class ResourceLoader {

    private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);

    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    private ResourceLoader() {
    }

    public static synchronized ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(type, t -> new ResourceLoader());
    }

    /** @throws IllegalStateException when {@code id} is taken */
    public synchronized void registerReloadListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalStateException("reload listener already registered: " + id);
        }
    }

    /** Stand-in hook for the game's reload: runs every listener with {@code manager}. */
    public void reload(ResourceManager manager) {
        List<PreparableReloadListener> all;
        synchronized (this) {
            all = List.copyOf(listeners.values());
        }
        for (PreparableReloadListener listener : all) {
            if (listener instanceof ResourceManagerReloadListener l) {
                l.onResourceManagerReload(manager);
            }
        }
    }
}
