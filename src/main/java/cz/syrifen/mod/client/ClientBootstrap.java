package cz.syrifen.mod.client;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.client.fish.FishModels;
import cz.syrifen.mod.client.lang.ServerLanguage;
import cz.syrifen.mod.client.link.SyrifenLink;
import cz.syrifen.mod.client.link.ServerWardrobe;
import cz.syrifen.mod.client.live.LiveClient;
import cz.syrifen.mod.client.net.ClientRelay;
import cz.syrifen.mod.client.net.hub.ClientHub;
import cz.syrifen.mod.client.render.WardrobeRender;
import cz.syrifen.mod.client.ui.MenuClient;
import cz.syrifen.mod.core.WardrobeConfig;
import cz.syrifen.mod.core.WardrobeReloadListener;
import cz.syrifen.mod.core.WardrobeStateStore;
import cz.syrifen.mod.core.api.WardrobeServices;
import cz.syrifen.mod.update.Updater;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

/**
 * Everything the mod starts up on the client, each part in its own guard: one that
 * cannot start on this setup must not take the rest down with it.
 */
final class ClientBootstrap {

    private ClientBootstrap() {
    }

    /** Starts every client part the mod has, one guard around each. */
    static void init() {
        // Keyed syrifen:wardrobe_data on client resources, so it runs again on every resource
        // reload.
        guarded("data reload", () -> ResourceLoader.get(PackType.CLIENT_RESOURCES)
                .registerReloadListener(
                        Identifier.fromNamespaceAndPath("syrifen", "wardrobe_data"),
                        new WardrobeReloadListener()));

        // The client's own loadouts. Set up before the rendering below.
        guarded("local loadout", () -> WardrobeServices.loadouts = new LocalLoadouts());

        guarded("rendering", WardrobeRender::init);

        guarded("menus", MenuClient::init);

        guarded("server link", SyrifenLink::init);

        // Translations of the mod's own texts into the language a server asks for.
        guarded("server language", ServerLanguage::init);

        // The owned hook is set before ServerWardrobe.init runs, so it stays set even if init
        // throws.
        guarded("server wardrobe",
                () -> {
            WardrobeServices.owned = ServerWardrobe::owns;
            ServerWardrobe.init();
        });
        guarded("relay", ClientRelay::init);
        guarded("hub", ClientHub::init);
        guarded("live badge", LiveClient::init);
        guarded("fish textures", FishModels::init);

        guarded("updates", ClientBootstrap::initUpdates);

        guarded("state saving", () -> ClientLifecycleEvents.CLIENT_STOPPING
                .register(client -> WardrobeStateStore.get().flush()));
    }

    /**
     * The automatic updater: checks in the background, tells the player once that a
     * newer Syrifen+ has been downloaded, and installs it on exit. Off entirely under
     * {@link WardrobeConfig#autoUpdate}.
     */
    private static void initUpdates() {
        // Read once at startup: when off, nothing below is registered and turning it on later
        // takes effect only after a restart.
        if (!WardrobeConfig.get().autoUpdate) {
            return;
        }
        net.fabricmc.loader.api.FabricLoader loader =
                net.fabricmc.loader.api.FabricLoader.getInstance();
        // the single path this mod loaded from, or null when there is not exactly one.
        java.nio.file.Path ownJar = loader.getModContainer("syrifen")
                .map(c -> c.getOrigin().getPaths())
                .filter(paths -> paths.size() == 1)
                .map(paths -> paths.get(0))
                .orElse(null);
        // the game's version, or "" when it is unknown.
        String minecraftVersion = loader.getModContainer("minecraft")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("");
        // An empty result means no updater, and then none of the listeners below are registered.
        Updater.forRunningMod(ownJar, SyrifenLink.modVersion(), minecraftVersion).ifPresent(updater -> {
            // off the game thread, so the check never holds up a frame.
            Thread check = new Thread(updater::checkAndDownload, "Syrifen+ update check");
            // Daemon, so a check still running does not keep the game process alive on exit.
            check.setDaemon(true);
            check.start();
            // the download is only installed once the game is stopping.
            ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
                // Checked again at exit, so switching autoUpdate off during the session still
                // stops the install.
                if (WardrobeConfig.get().autoUpdate) {
                    updater.installOnExit();
                }
            });
            // the player is told once, as soon as they are in a world and there is
            // something to report.
            boolean[] told = {false};
            // told is a one-element array so the tick lambda can flip it. The download is polled
            // every tick until one is reported.
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
                    .END_CLIENT_TICK
                    .register(client -> {
                        // player is null outside a world, so the message waits until the player
                        // has joined one.
                        if (told[0] || client.player == null) {
                            return;
                        }
                        updater.downloaded().ifPresent(version -> {
                            told[0] = true;
                            client.player.sendSystemMessage(
                                    net.minecraft.network.chat.Component.translatable(
                                            "syrifen.update.ready",
                                            net.minecraft.network.chat.Component.literal(
                                                    version.toString())
                                                    .withColor(0xF2945A))
                                            .withColor(0xC9CCE3));
                        });
                    });
        });
    }

    /** Runs {@code step} so that a startup failure only costs that step. */
    private static void guarded(String what, Runnable step) {
        // LinkageError is caught as well, so a class this setup cannot load only costs its own
        // step. Other errors still propagate.
        try {
            step.run();
        } catch (RuntimeException | LinkageError e) {
            SyrifenMod.LOGGER.error("Syrifen+: could not set up the {}", what, e);
        }
    }
}
