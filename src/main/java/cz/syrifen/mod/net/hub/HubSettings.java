package cz.syrifen.mod.net.hub;

import cz.syrifen.mod.core.WardrobeConfig;

import java.util.Optional;

/** Which hub the settings ask for. */
public final class HubSettings {

	private HubSettings() {
	}

	/** The hub to use; empty when {@code hubEnabled} is off or {@code hubUrl} is blank or invalid. */
	public static Optional<HubUrl> active(WardrobeConfig config) {
		return config.hubEnabled ? HubUrl.parse(config.hubUrl) : Optional.empty();
	}
}
