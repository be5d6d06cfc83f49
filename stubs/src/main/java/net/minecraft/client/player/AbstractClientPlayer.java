// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.entity.player.Player;

/** A player as the client sees it. */
public class AbstractClientPlayer extends Player {

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** The stand-in has no skin server: everyone wears the default skin. */
    public PlayerSkin getSkin() {
        return DefaultPlayerSkin.getDefaultSkin();
    }
}
