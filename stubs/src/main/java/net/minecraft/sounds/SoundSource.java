// Stand-in for the game's enum: only what Syrifen+ calls.
package net.minecraft.sounds;

/** The volume slider a sound follows. */
public enum SoundSource {
    MASTER, RECORDS
}
