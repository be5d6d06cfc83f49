// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Knows the sound events of every {@code assets/<namespace>/sounds.json}. The stand-in has no audio:
 * playing and stopping a sound logs the event and its position.
 */
public class SoundManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("SoundManager");

    private final ResourceManager resources;
    private final Set<SoundInstance> active = ConcurrentHashMap.newKeySet();
    private final List<SoundEventListener> listeners = new CopyOnWriteArrayList<>();

    public SoundManager(ResourceManager resources) {
        this.resources = resources;
    }

    /**
     * The event {@code ns:name} as declared by key {@code name} of {@code ns:sounds.json}, or null; without
     * such a file the game's own {@code minecraft} events are known, with no sound files.
     */
    public WeighedSoundEvents getSoundEvent(Identifier event) {
        Optional<Resource> file = resources.getResource(Identifier.fromNamespaceAndPath(event.getNamespace(), "sounds.json"));
        if (file.isEmpty()) {
            return event.getNamespace().equals("minecraft") ? new WeighedSoundEvents(event, List.of()) : null;
        }
        try (Reader in = file.get().openAsReader()) {
            JsonObject declared = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject(event.getPath());
            if (declared == null) {
                return null;
            }
            List<String> sounds = new ArrayList<>();
            for (JsonElement sound : declared.getAsJsonArray("sounds")) {
                sounds.add(sound.isJsonObject() ? sound.getAsJsonObject().get("name").getAsString() : sound.getAsString());
            }
            return new WeighedSoundEvents(event, List.copyOf(sounds));
        } catch (Exception e) {
            LOGGER.warn("Invalid sounds.json of {}", event.getNamespace(), e);
            return null;
        }
    }

    public void play(SoundInstance sound) {
        WeighedSoundEvents event = getSoundEvent(sound.getIdentifier());
        if (event == null) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", sound.getIdentifier());
            return;
        }
        active.add(sound);
        LOGGER.info("Sound started: {} {} at {} {} {} ({}, volume {}, {}{}{})", sound.getIdentifier(), event.sounds(), sound.getX(), sound.getY(), sound.getZ(),
                sound.getSource(), sound.getVolume(), sound.getAttenuation(), sound.isLooping() ? ", looping" : "", sound.isRelative() ? ", relative" : "");
        float range = sound.getAttenuation() == SoundInstance.Attenuation.LINEAR ? Math.max(sound.getVolume(), 1F) * 16F : 0F;
        listeners.forEach(listener -> listener.onPlaySound(sound, event, range));
    }

    public void stop(SoundInstance sound) {
        if (active.remove(sound)) {
            LOGGER.info("Sound stopped: {} at {} {} {}", sound.getIdentifier(), sound.getX(), sound.getY(), sound.getZ());
        }
    }

    /** Whether the sound was started and not stopped; the stand-in's sounds never end by themselves. */
    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }

    public void addListener(SoundEventListener listener) {
        listeners.add(listener);
    }
}
