// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {

    /** Body yaw now and at the previous tick, degrees. */
    public float yBodyRot;
    public float yBodyRotO;

    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
    }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
    }

    /** The stand-in has no ladders. */
    public boolean onClimbable() {
        return false;
    }
}
