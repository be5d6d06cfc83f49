// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

/** An entry of the server's player list. */
public class PlayerInfo {

    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }
}
