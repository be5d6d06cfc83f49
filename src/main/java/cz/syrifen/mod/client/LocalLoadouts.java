package cz.syrifen.mod.client;

import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.WardrobeStateStore;
import cz.syrifen.mod.core.api.LoadoutProvider;
import cz.syrifen.mod.net.LoadoutDirectory;

import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * The local player wears what the wardrobe state holds; everyone else wears nothing. Serves until
 * the relay puts its fuller directory in place.
 */
final class LocalLoadouts implements LoadoutProvider {

    private final LoadoutProvider directory = new LoadoutDirectory(player -> Loadout.EMPTY,
            () -> Minecraft.getInstance().player == null ? null : Minecraft.getInstance().player.getUUID(),
            () -> WardrobeStateStore.get().loadout());

    @Override
    public Loadout loadoutOf(UUID player) {
        return directory.loadoutOf(player);
    }
}
