package cz.syrifen.mod;

import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.link.LinkProtocol;
import cz.syrifen.mod.net.RelayNetworking;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry point. Each startup step catches its own RuntimeException and logs it, so the steps
 * after it still run.
 */
public class SyrifenMod implements ModInitializer {

    public static final String MOD_ID = "syrifen";
    public static final Logger LOGGER = LoggerFactory.getLogger("Syrifen+");

    @Override
    public void onInitialize() {

        // The cosmetics bundled with the mod. Each step below is guarded so that
        // one failing part does not stop the others.
        try {
            // Bundled cosmetics load first, ahead of the link and relay setup below.
            WardrobeData.swap(WardrobeData.loadFromMod());
        } catch (RuntimeException e) {
            LOGGER.error("Syrifen+: could not load the cosmetics that come with the mod", e);
        }

        // The payload types of the link to the server.
        try {
            LinkProtocol.registerPayloadTypes();
        } catch (RuntimeException e) {
            LOGGER.error("Syrifen+: the link to the server could not start", e);
        }

        try {
            RelayNetworking.init();
        } catch (RuntimeException e) {
            LOGGER.error("Syrifen+: the relay could not start", e);
        }

        // Logged even when a step above failed; those failures are logged on their own.
        LOGGER.info("Syrifen+ loaded");
    }
}
