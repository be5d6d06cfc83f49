// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

/** A living entity drawn with a player's body. */
public class Avatar extends LivingEntity {

    protected Avatar(Level level, UUID uuid) {
        super(level, uuid);
    }
}
