// Stand-in for the game's record: only what Syrifen+ calls.
package net.minecraft.world.item.equipment;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Makes an item wearable; {@code assetId} names its equipment asset (the game keys it by a resource key). */
public record Equippable(Optional<Identifier> assetId) {
}
