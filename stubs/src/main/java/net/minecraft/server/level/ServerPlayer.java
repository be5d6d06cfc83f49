// Stand-in for the game's class: only what Syrifen+ calls, plus the stand-in's pluggable outgoing side.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/**
 * A player on the server. What is sent to it goes to {@code out} as (channel, bytes): TCP frames
 * in a real run, anything a test plugs in otherwise.
 */
public class ServerPlayer extends Player {

    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final Predicate<Identifier> receives;
    private final BiConsumer<Identifier, byte[]> out;

    /** @param receives the clientbound channels the player's client registered */
    public ServerPlayer(ServerLevel level, GameProfile profile, Predicate<Identifier> receives, BiConsumer<Identifier, byte[]> out) {
        super(level, profile);
        this.receives = receives;
        this.out = out;
    }

    /** Stand-in only. */
    public boolean canReceive(Identifier channel) {
        return receives.test(channel);
    }

    /** Stand-in only: hands a frame to the player's connection. */
    public void send(Identifier channel, byte[] body) {
        out.accept(channel, body);
    }
}
