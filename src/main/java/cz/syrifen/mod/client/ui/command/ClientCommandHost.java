/*
 * Connects the shared wardrobe and emote command trees to the running game client. register()
 * hooks the Fabric client command event and adds both roots, built by WardrobeCommands around a
 * single host instance. The host answers each CommandHost callback from live client state: the
 * shared wardrobe model, translatable chat feedback, screens opened through ScreenQueue, and
 * player lookups taken from the current connection and local player.
 */
package cz.syrifen.mod.client.ui.command;

import cz.syrifen.mod.client.ui.Models;
import cz.syrifen.mod.client.ui.ScreenQueue;
import cz.syrifen.mod.client.ui.Screens;
import cz.syrifen.mod.client.ui.model.WardrobeModel;
import cz.syrifen.mod.client.ui.screen.SettingsScreen;
import cz.syrifen.mod.client.ui.screen.WardrobeScreen;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.emote.BubbleDefinition;
import cz.syrifen.mod.core.emote.EmoteDefinition;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** The game-session host driving the client command tree. */
public final class ClientCommandHost implements CommandHost<FabricClientCommandSource> {

    /** Registers the client tree on the shared client dispatcher. */
    public static void register() {
        // One instance is made outside the callback, so every time the event fires both trees are
        // given this same host.
        ClientCommandHost host = new ClientCommandHost();
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, buildContext) -> {
            dispatcher.register(WardrobeCommands.wardrobe(host));
            dispatcher.register(WardrobeCommands.emote(host));
        });
    }

    @Override
    public WardrobeModel model() {
        return Models.shared();
    }

    @Override
    public void reply(FabricClientCommandSource source, String key, Object... args) {
        // The key and args go into a translatable component, so the client resolves the text in
        // its own language.
        source.sendFeedback(Component.translatable(key, args));
    }

    @Override
    public void error(FabricClientCommandSource source, String key, Object... args) {
        source.sendError(Component.translatable(key, args));
    }

    @Override
    public void open(Target target) {
        // The switch runs inside the queued task rather than during the command, so the screen
        // opens whenever ScreenQueue runs it.
        ScreenQueue.later(() -> {
            switch (target) {
                case LIBRARY -> WardrobeScreen.open(WardrobeScreen.Tab.LIBRARY);
                case WARDROBE -> WardrobeScreen.open(WardrobeScreen.Tab.WARDROBE);
                case EMOTES -> WardrobeScreen.open(WardrobeScreen.Tab.EMOTES);
                case SETTINGS -> Screens.open(new SettingsScreen(null));
            }
        });
    }

    @Override
    public Map<String, UUID> onlinePlayers(FabricClientCommandSource source) {
        Map<String, UUID> players = new LinkedHashMap<>();
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // With no connection, for example outside a world, the map stays empty, as the interface's
        // contract requires.
        if (connection == null) {
            return players;
        }
        for (PlayerInfo info : connection.getOnlinePlayers()) {
            // LinkedHashMap keeps the tab-list order; a repeated name replaces the uuid but keeps
            // its first position.
            players.put(info.getProfile().name(), info.getProfile().id());
        }
        return players;
    }

    @Override
    public UUID self(FabricClientCommandSource source) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Null when there is no local player, such as before joining a world.
        return player == null ? null : player.getUUID();
    }

    @Override
    public String name(CosmeticDefinition definition) {
        return cz.syrifen.mod.client.ui.draw.UiText.cosmeticName(definition);
    }

    @Override
    public String name(EmoteDefinition definition) {
        return cz.syrifen.mod.client.ui.draw.UiText.emoteName(definition);
    }

    @Override
    public String name(BubbleDefinition definition) {
        return cz.syrifen.mod.client.ui.draw.UiText.bubbleName(definition);
    }

}
