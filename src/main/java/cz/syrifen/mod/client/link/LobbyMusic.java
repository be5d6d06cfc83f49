package cz.syrifen.mod.client.link;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.link.MusicMessage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

/**
 * Plays the lobby's music as conducted from the server.
 *
 * <p>Each track is a sound event {@code syrifen:music.<id>} shipped with the mod; this class only
 * decides when and where it sounds.
 *
 * <p>Tracks are positional: each plays at the position the server sent and fades linearly with
 * distance, its reach scaled by the track's radius.
 */
public final class LobbyMusic {

    /** The reach of a sound at volume 1; a larger radius raises the volume to match. */
    private static final double VANILLA_RANGE = 16.0;

    /**
     * Keyed by track id, so at most one sound per id is tracked at a time.
     */
    private static final Map<String, SoundInstance> PLAYING = new HashMap<>();

    private LobbyMusic() {
    }

    static void handle(MusicMessage message) {
        switch (message) {
            case MusicMessage.Play play -> play(play);
            case MusicMessage.Stop stop -> stop(stop.id());
        }
    }

    private static void play(MusicMessage.Play play) {
        Minecraft client = Minecraft.getInstance();
        Identifier event = Identifier.fromNamespaceAndPath("syrifen", "music." + play.id());

        // A track this version of the mod does not ship would play as silence; note it in the log
        // instead.
        if (client.getSoundManager().getSoundEvent(event) == null) {
            SyrifenMod.LOGGER.debug("Music: no track {} in this version of the mod", play.id());
            return;
        }

        // Stopping first makes a repeated play of the same id restart the track instead of
        // layering a second copy.
        stop(play.id());
        SoundInstance sound = new Track(event, play);
        PLAYING.put(play.id(), sound);
        client.getSoundManager().play(sound);
    }

    private static void stop(String id) {
        SoundInstance sound = PLAYING.remove(id);
        if (sound != null) {
            Minecraft.getInstance().getSoundManager().stop(sound);
        }
    }

    /** Stops every track started by the server, used when the link ends. */
    static void stopAll() {
        Minecraft client = Minecraft.getInstance();
        for (SoundInstance sound : PLAYING.values()) {
            client.getSoundManager().stop(sound);
        }
        PLAYING.clear();
    }

    private static final class Track extends AbstractSoundInstance {

        Track(Identifier event, MusicMessage.Play play) {
            super(event, SoundSource.RECORDS, SoundInstance.createUnseededRandom());
            this.x = play.x();
            this.y = play.y();
            this.z = play.z();
            // A radius of 48 gives 48 / 16 = 3.0. Any radius up to 16 keeps 1.0, so the reach
            // never drops below the vanilla 16 blocks.
            this.volume = (float) Math.max(1.0, play.radius() / VANILLA_RANGE);
            this.attenuation = Attenuation.LINEAR;
            // A finished track stays in PLAYING until a stop for its id or stopAll removes it.
            this.looping = false;
            // Not relative, so x, y and z are world coordinates.
            this.relative = false;
        }
    }
}
