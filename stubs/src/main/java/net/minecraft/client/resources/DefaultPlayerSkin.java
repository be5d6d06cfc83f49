// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

/** The skin of a player without one of their own. */
public final class DefaultPlayerSkin {

    private static final PlayerSkin DEFAULT =
            new PlayerSkin(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png"));

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin getDefaultSkin() {
        return DEFAULT;
    }
}
