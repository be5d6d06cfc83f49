// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound instance whose subclass sets the fields. */
public abstract class AbstractSoundInstance implements SoundInstance {

    protected final Identifier identifier;
    protected final SoundSource source;
    protected double x;
    protected double y;
    protected double z;
    protected float volume = 1.0F;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean looping;
    protected boolean relative;

    /**
     * The random source is ignored here. The game's class keeps it to pick one of the event's
     * sounds.
     */
    protected AbstractSoundInstance(Identifier soundEvent, SoundSource source, RandomSource random) {
        this.identifier = soundEvent;
        this.source = source;
    }

    @Override
    public Identifier getIdentifier() {
        return identifier;
    }

    @Override
    public SoundSource getSource() {
        return source;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public SoundInstance.Attenuation getAttenuation() {
        return attenuation;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public boolean isRelative() {
        return relative;
    }
}
