package cz.syrifen.mod.net;

import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.api.LoadoutProvider;

import java.util.UUID;
import java.util.function.Supplier;

/**
 * One place to ask for anyone's loadout: the local player's own comes from {@code own}, everyone
 * else's from {@code others}. Never answers null.
 */
public final class LoadoutDirectory implements LoadoutProvider {

	private final LoadoutProvider others;
	/** Null outside a world, when nobody is the local player. */
	private final Supplier<UUID> localPlayer;
	private final Supplier<Loadout> own;

	public LoadoutDirectory(LoadoutProvider others, Supplier<UUID> localPlayer, Supplier<Loadout> own) {
		this.others = others;
		this.localPlayer = localPlayer;
		this.own = own;
	}

	@Override
	public Loadout loadoutOf(UUID player) {
		UUID self = localPlayer.get();
		Loadout loadout = self != null && self.equals(player) ? own.get() : others.loadoutOf(player);
		return loadout == null ? Loadout.EMPTY : loadout;
	}
}
