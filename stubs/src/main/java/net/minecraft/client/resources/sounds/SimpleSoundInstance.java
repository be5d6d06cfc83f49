// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A sound set up once at creation. */
public class SimpleSoundInstance extends AbstractSoundInstance {

    private SimpleSoundInstance(Identifier event, SoundSource source, float volume) {
        super(event, source, SoundInstance.createUnseededRandom());
        this.volume = volume;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.relative = true;
    }

    /** A sound of the interface: master volume at a quarter, heard alike wherever the player is (pitch is not kept). */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound.location(), SoundSource.MASTER, 0.25F);
    }
}
