// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.level.Level;

/** The level the client plays in; holds the players it knows of, its own included. */
public class ClientLevel extends Level {

    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public List<AbstractClientPlayer> players() {
        return players;
    }

    /** Ticks every entity of the level once. */
    public void tickEntities() {
        players.forEach(AbstractClientPlayer::tick);
    }
}
