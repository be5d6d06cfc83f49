/*
 * Client entry point, handing all client startup over to ClientBootstrap's guarded initialisation.
 */
package cz.syrifen.mod.client;

import net.fabricmc.api.ClientModInitializer;

public class SyrifenModClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientBootstrap.init();
    }
}
