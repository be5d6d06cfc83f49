package cz.syrifen.mod.net.hub;

import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.api.LoadoutProvider;

import java.util.UUID;

/** Asks {@code first}, and {@code then} when the first has no items for the player. */
public final class FallbackLoadouts implements LoadoutProvider {

	private final LoadoutProvider first;
	private final LoadoutProvider then;

	public FallbackLoadouts(LoadoutProvider first, LoadoutProvider then) {
		this.first = first;
		this.then = then;
	}

	@Override
	public Loadout loadoutOf(UUID player) {
		Loadout loadout = first.loadoutOf(player);
		return loadout != null && !loadout.items().isEmpty() ? loadout : then.loadoutOf(player);
	}
}
