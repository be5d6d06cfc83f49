// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.world.entity;

/** A kind of entity. */
public final class EntityType<T extends Entity> {

    private final String id;

    EntityType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
