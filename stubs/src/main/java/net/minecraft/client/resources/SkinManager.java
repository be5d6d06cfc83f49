// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.function.Supplier;

import net.minecraft.world.entity.player.PlayerSkin;

/** Looks skins up; the stand-in has no skin server, so every profile wears the default skin. */
public class SkinManager {

    public Supplier<PlayerSkin> createLookup(GameProfile profile, boolean requireSecure) {
        return DefaultPlayerSkin::getDefaultSkin;
    }
}
