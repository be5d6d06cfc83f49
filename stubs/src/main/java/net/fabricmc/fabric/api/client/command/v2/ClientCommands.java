// Stand-in for Fabric API's class: the client dispatcher, plus the stand-in client's console for it.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

/**
 * Each join builds a new dispatcher through {@link ClientCommandRegistrationCallback}; leaving drops
 * it. Console: {@code /LINE} runs a client command, {@code suggest /LINE} prints what may replace
 * the line's last word (the console strips the line, so a final {@code |} marks where it ends, as in
 * {@code suggest /wardrobe equip |}). Answers print as {@code [Chat] text}, errors as
 * {@code [Chat] [red] text}.
 */
public final class ClientCommands {

    private static final FabricClientCommandSource CONSOLE = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(Component message) {
            Main.print("[Chat] " + message.getString());
        }

        @Override
        public void sendError(Component message) {
            Main.print("[Chat] [red] " + message.getString());
        }
    };

    private static CommandDispatcher<FabricClientCommandSource> active;

    private ClientCommands() {
    }

    /** Stand-in only: hooks the dispatcher to joining and leaving, and to the console. */
    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            active = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(active, new CommandBuildContext() {
            });
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> active = null);
        Main.COMMANDS.put("/", line -> {
            if (active == null) {
                Main.print("Not in a world");
                return;
            }
            try {
                active.execute(line, CONSOLE);
            } catch (CommandSyntaxException e) {
                CONSOLE.sendError(Component.literal(e.getMessage()));
            }
        });
        Main.COMMANDS.put("suggest", line -> Main.print(active == null ? "Not in a world" : "Suggestions: " + String.join(", ",
                active.getCompletionSuggestions(line.replaceFirst("^/", "").replaceFirst("\\|$", ""), CONSOLE).join().getList())));
    }
}
