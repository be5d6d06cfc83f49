// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.Avatar;
import net.minecraft.world.level.Level;

/** A player; its uuid is the profile's. */
public class Player extends Avatar {

    private final GameProfile profile;

    protected Player(Level level, GameProfile profile) {
        super(level, profile.id());
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }
}
