// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

/** The client's own player, with the connection it plays through. */
public class LocalPlayer extends AbstractClientPlayer {

    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    /** Shows a line in the chat; the stand-in prints it to the console. */
    public void sendSystemMessage(Component message) {
        System.out.println("[Chat] " + message.getString());
    }
}
