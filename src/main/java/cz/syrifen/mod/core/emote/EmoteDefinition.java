package cz.syrifen.mod.core.emote;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** A loaded, immutable emote. */
public record EmoteDefinition(
        Identifier id, String category, int sort, List<String> tags,
        int length, boolean loop, boolean cancelOnMove, AllowWhile allowWhile,
        String icon, Map<Bone, Track> tracks) {

    /** The emote file format this build parses; other versions are rejected. */
    public static final int FORMAT = 1;

    /** The longest accepted emote: 60 seconds of ticks. */
    public static final int MAX_LENGTH = 1_200;

    public EmoteDefinition {
        tags = List.copyOf(tags);
        // The EnumMap copy keeps bones in enum order, and the wrapper makes it read-only.
        EnumMap<Bone, Track> copy = new EnumMap<>(Bone.class);
        copy.putAll(tracks);
        tracks = Collections.unmodifiableMap(copy);
    }

    /**
     * The bone pose at {@code t} ticks into the emote. Looping emotes wrap; a
     * bone without a track gets {@link Pose#ZERO}.
     */
    public Pose pose(Bone bone, float t) {
        Track track = tracks.get(bone);
        if (track == null) {
            return Pose.ZERO;
        }
        // Negative times clamp to the start.
        float time = t < 0f ? 0f : t;
        if (loop && length > 0) {
            // Length 40 with t 95 samples at 15. A non-looping emote is sampled at the raw time,
            // even past its length.
            time = time % length;
        }
        return track.sample(time);
    }

    /** Whether the emote has run its course and ends naturally. */
    public boolean finished(float t) {
        // A looping emote never finishes on its own; a non-looping one ends once t reaches length.
        return !loop && t >= length;
    }

    /** Location of the icon. */
    public Identifier iconId() {
        return Identifier.fromNamespaceAndPath(
                id.getNamespace(), "textures/gui/emote/" + icon + ".png");
    }

    /** Translation key of the display name: {@code syrifen.emote.<path>}. */
    public String nameKey() {
        String key;
        // The syrifen namespace is left out of the key. syrifen:fun/wave gives
        // syrifen.emote.fun.wave.
        if (id.getNamespace().equals("syrifen")) {
            key = id.getPath().replace('/', '.');
        } else {
            key = id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return "syrifen.emote." + key;
    }

    /** The capitalized file name, used where no translation is known. */
    public String fallbackName() {
        String path = id.getPath();
        // With no slash, lastIndexOf gives -1 and the whole path is used.
        String name = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder out = new StringBuilder();
        // "big_wave__2" gives "Big Wave 2". Empty pieces from doubled or edge underscores are
        // skipped.
        for (String word : name.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (!out.isEmpty()) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }
}
