// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;

/** The entity kinds the stand-in knows. */
public final class EntityTypes {

    public static final EntityType<Player> PLAYER = new EntityType<>("minecraft:player");

    private EntityTypes() {
    }
}
