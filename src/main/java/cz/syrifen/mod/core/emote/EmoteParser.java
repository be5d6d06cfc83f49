/*
 * Parses one emote JSON file into an EmoteDefinition while gathering every issue in one shared
 * Issues object. parse guards size and JSON shape; read walks the top-level fields, putting a
 * default in place after each bad value so the rest is still checked; tracks and frames then build
 * each bone's keyframe lists. Every Fields object, including those made per keyframe, reports into
 * the same Issues, which lets tracks see errors raised anywhere before it.
 */
package cz.syrifen.mod.core.emote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import cz.syrifen.mod.core.cosmetic.Vec3;
import cz.syrifen.mod.core.json.Fields;
import cz.syrifen.mod.core.json.Issues;
import cz.syrifen.mod.core.json.Parsed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;

/** Parses emote files, collecting every issue instead of stopping at the first. */
public final class EmoteParser {

    /** The most keyframes one bone may carry in one emote. */
    static final int MAX_KEYFRAMES = 256;

    /**
     * NAME checks the category and TAG each tag; ICON has no length bound of its own, so read caps
     * icons at 100 characters.
     */
    private static final Pattern NAME = Pattern.compile("[a-z0-9_]{1,32}");
    private static final Pattern TAG = Pattern.compile("[a-z0-9_\\-]{1,32}");
    private static final Pattern ICON = Pattern.compile("[a-z0-9_\\-]+(/[a-z0-9_\\-]+)*");

    private EmoteParser() {
    }

    /** Parses one file, returning every error at once. */
    public static Parsed<EmoteDefinition> parse(Identifier id, String text) {
        Issues issues = new Issues();
        try {
            if (text == null || text.getBytes(StandardCharsets.UTF_8).length > 256 * 1024) {
                issues.error("", "the file is missing or too large");
                return Parsed.of(null, issues);
            }

            Fields root = Fields.root(text, issues);
            if (root == null) {
                return Parsed.of(null, issues);
            }

            return Parsed.of(read(id, root), issues);
        } catch (RuntimeException e) {
            // Last-resort guard: a broken definition fails to load instead of crashing.
            issues.error("", "internal error while reading: " + e);
            return Parsed.of(null, issues);
        }
    }

    private static EmoteDefinition read(Identifier id, Fields root) {
        int format = root.integer("format", -1, 0, 1_000_000);
        if (!root.has("format")) {
            root.error("format", "is required");
        } else if (format != EmoteDefinition.FORMAT) {
            root.error("format", "unsupported format " + format);
        }

        String category = root.string("category", "gesture");
        if (!NAME.matcher(category).matches()) {
            root.error("category", "1 to 32 characters of a-z 0-9 _");
            category = "gesture";
        }

        int sort = root.integer("sort", 0, -1_000_000, 1_000_000);
        List<String> tags = tags(root);

        // A missing length is reported, but the value read here is still passed on so keyframe
        // times have a range to check against.
        int length = root.integer("length", 1, 1, EmoteDefinition.MAX_LENGTH);
        if (!root.has("length")) {
            root.error("length", "is required (ticks)");
        }
        boolean loop = root.bool("loop", false);
        boolean cancelOnMove = root.bool("cancel_on_move", true);

        // Without an allow_while object the emote gets NONE, which cancels it in any active state;
        // inside the object each unlisted state also defaults to false.
        AllowWhile allow = AllowWhile.NONE;
        Fields allowFields = root.object("allow_while", false);
        if (allowFields != null) {
            allow = new AllowWhile(
                    allowFields.bool("sneaking", false),
                    allowFields.bool("swimming", false),
                    allowFields.bool("riding", false),
                    allowFields.bool("gliding", false));
        }

        String icon = root.string("icon", id.getPath());
        if (icon.length() > 100 || !ICON.matcher(icon).matches()) {
            root.error("icon", "must be a texture path of a-z 0-9 _ - and slashes");
            icon = id.getPath();
        }

        Map<Bone, Track> tracks = tracks(root, length);

        return new EmoteDefinition(id, category, sort, tags, length,
                loop, cancelOnMove, allow, icon, tracks);
    }

    /** The {@code tags} list, one error per invalid entry. */
    static List<String> tags(Fields root) {
        // Duplicates are dropped in first-seen order; a missing tags array gives an empty list.
        List<String> tags = new ArrayList<>();
        JsonArray array = root.array("tags", false);
        if (array == null) {
            return tags;
        }
        // Only the first 16 entries are checked: with 20 entries, indexes 16 to 19 are never
        // validated and a single "at most 16" error follows the loop.
        for (int i = 0; i < Math.min(array.size(), 16); i++) {
            JsonElement e = array.get(i);
            String tag = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                    ? e.getAsString() : null;
            if (tag == null || !TAG.matcher(tag).matches()) {
                root.error("tags[" + i + "]", "a tag is 1 to 32 characters of a-z 0-9 _ -");
            } else if (!tags.contains(tag)) {
                tags.add(tag);
            }
        }
        if (array.size() > 16) {
            root.error("tags", "at most 16 tags");
        }
        return tags;
    }

    private static Map<Bone, Track> tracks(Fields root, int length) {
        Map<Bone, Track> tracks = new EnumMap<>(Bone.class);
        Fields fields = root.object("tracks", true);
        if (fields == null) {
            return tracks;
        }
        for (Map.Entry<String, JsonElement> entry : fields.entries()) {
            // An unknown bone key is reported and skipped, so the other bones are still read.
            Bone bone = Bone.byId(entry.getKey());
            if (bone == null) {
                fields.error(entry.getKey(), "unknown bone (head, body, left_arm, right_arm, left_leg, right_leg)");
                continue;
            }
            Fields track = fields.object(entry.getKey(), true);
            if (track == null) {
                continue;
            }
            // Rotations are bounded by 720 and positions by 64, each passed to floats as the range
            // -limit to limit; a bone may animate just one of the two.
            List<Keyframe> rot = frames(track, "rot", length, 720.0F);
            List<Keyframe> pos = frames(track, "pos", length, 64.0F);
            if (rot.isEmpty() && pos.isEmpty()) {
                continue; // the track kept no keyframe; its errors are already out
            }
            tracks.put(bone, new Track(rot, pos));
        }
        // This error is added only when nothing else in the file failed, so a file whose tracks
        // were all rejected for their own errors gets no extra message.
        if (tracks.isEmpty() && !root.issues().hasErrors()) {
            root.error("tracks", "an emote needs at least one keyframe");
        }
        return tracks;
    }

    /** One keyframe list of a track, in file order (which must be time order). */
    private static List<Keyframe> frames(Fields track, String key, int length, float limit) {
        List<Keyframe> frames = new ArrayList<>();
        JsonArray array = track.array(key, false);
        if (array == null) {
            return frames;
        }
        // An oversized list is rejected whole rather than cut short, so 257 frames keep none.
        if (array.size() > MAX_KEYFRAMES) {
            track.error(key, "at most " + MAX_KEYFRAMES + " keyframes");
            return frames;
        }
        // Starting below zero lets a first keyframe at t = 0 pass the order check.
        float previous = -1f;
        for (int i = 0; i < array.size(); i++) {
            String path = track.path(key) + "[" + i + "]";
            if (!array.get(i).isJsonObject()) {
                track.issues().error(path, "expected an object");
                continue;
            }
            Fields frame = new Fields(array.get(i).getAsJsonObject(), path, track.issues());
            double t = frame.number("t", -1.0, 0.0, length);
            if (!frame.has("t")) {
                frame.error("t", "is required");
            }
            float[] value = frame.floats("v", 3, null, -limit, limit);
            // Only an absent v adds this error; a present but unusable v gets no message here.
            if (value == null && !frame.has("v")) {
                frame.error("v", "is required: [x, y, z]");
            }
            Easing ease = Easing.LINEAR;
            // An unknown ease name is reported, and like an ease that yields no string it falls
            // back to LINEAR, so the frame is still kept.
            if (frame.has("ease")) {
                String name = frame.string("ease");
                ease = Easing.byId(name);
                if (name != null && ease == null) {
                    frame.error("ease", "unknown easing '" + name + "'");
                }
                if (ease == null) {
                    ease = Easing.LINEAR;
                }
            }
            if (frame.has("t") && t <= previous) {
                frame.error("t", "keyframes must be in strictly increasing time order");
            }
            // Keeping the largest time seen means times 0, 10, 5, 8 report both 5 and 8, since 8
            // is still not above 10.
            previous = (float) Math.max(previous, t);
            // A frame with an ordering error is still added; only a missing value or a time below
            // zero drops it.
            if (value != null && t >= 0) {
                frames.add(new Keyframe((float) t, Vec3.of(value), ease));
            }
        }
        return frames;
    }
}
