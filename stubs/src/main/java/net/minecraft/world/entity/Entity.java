// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Something in a level at a position, with a session id and a lasting uuid. */
public class Entity {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    private final UUID uuid;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    /** Y at the previous tick. */
    public double yo;
    /** Ticks lived. */
    public int tickCount;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public int getId() {
        return id;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** A game tick; the stand-in's entities only age and remember where they were. */
    public void tick() {
        tickCount++;
        yo = getY();
    }

    /** The stand-in has no physics: entities stand on the ground, never in water. */
    public boolean onGround() {
        return true;
    }

    public boolean isInWater() {
        return false;
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }
}
