// Stand-in for the game's record: only what Syrifen+ calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound event by its id, as {@code sounds.json} declares it. */
public record SoundEvent(Identifier location) {
}
