// Stand-in for the game's record: only what Syrifen+ calls.
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

/** A player's skin texture. */
public record PlayerSkin(Identifier body) {
}
