// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Told of every sound that starts. */
@FunctionalInterface
public interface SoundEventListener {

    void onPlaySound(SoundInstance sound, WeighedSoundEvents event, float range);
}
