// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** One playing of a sound event. */
public interface SoundInstance {

    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    /** The sound event, e.g. {@code ns:music.x}. */
    Identifier getIdentifier();

    SoundSource getSource();

    double getX();

    double getY();

    double getZ();

    float getVolume();

    Attenuation getAttenuation();

    boolean isLooping();

    /** Whether x, y and z are relative to the listener rather than world coordinates. */
    boolean isRelative();

    /** How the sound fades with distance. */
    enum Attenuation {
        NONE, LINEAR
    }
}
