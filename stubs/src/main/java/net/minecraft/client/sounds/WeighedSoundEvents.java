// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.sounds;

import java.util.List;

import net.minecraft.resources.Identifier;

/** A sound event as a {@code sounds.json} declares it: the sound files it picks from. */
public record WeighedSoundEvents(Identifier event, List<String> sounds) {
}
