/*
 * Turns one speech-bubble JSON file into a BubbleDefinition, gathering every problem in one Issues
 * collector instead of stopping at the first. After a size check it reads format, sort, lifetime,
 * motion and texture from the root fields, putting a default in place after each bad value so
 * later fields are still checked, and reuses EmoteParser.tags for the tag list. Any runtime
 * exception becomes a single error with a null value.
 */
package cz.syrifen.mod.core.emote;

import cz.syrifen.mod.core.json.Fields;
import cz.syrifen.mod.core.json.Issues;
import cz.syrifen.mod.core.json.Parsed;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;

/** Parses speech-bubble styles with the same conventions as emotes. */
public final class BubbleParser {

    private static final Pattern TEXTURE = Pattern.compile("[a-z0-9_\\-]+(/[a-z0-9_\\-]+)*");

    private BubbleParser() {
    }

    /** Parses one file, returning every error at once. */
    public static Parsed<BubbleDefinition> parse(Identifier id, String text) {
        Issues issues = new Issues();
        try {
            // The limit counts UTF-8 bytes rather than characters, so multi-byte text reaches 64
            // KiB with fewer characters.
            if (text == null || text.getBytes(StandardCharsets.UTF_8).length > 64 * 1024) {
                issues.error("", "the file is missing or too large");
                return Parsed.of(null, issues);
            }

            Fields root = Fields.root(text, issues);
            if (root == null) {
                return Parsed.of(null, issues);
            }

            int format = root.integer("format", -1, 0, 1_000_000);
            // has is checked apart from integer so that a missing format and a wrong one get
            // different messages.
            if (!root.has("format")) {
                root.error("format", "is required");
            } else if (format != BubbleDefinition.FORMAT) {
                root.error("format", "unsupported format " + format);
            }

            int sort = root.integer("sort", 0, -1_000_000, 1_000_000);
            int lifetime = root.integer("lifetime", 60, 5, BubbleDefinition.MAX_LIFETIME);

            BubbleDefinition.Motion motion = BubbleDefinition.Motion.POP;
            if (root.has("motion")) {
                String motionText = root.string("motion");
                motion = BubbleDefinition.Motion.byId(motionText);
                // Only a non-null unknown name adds this error, with the valid names; a motion
                // that yields no string also ends up as POP.
                if (motionText != null && motion == null) {
                    root.error("motion", "unknown motion '" + motionText + "' (pop, float)");
                }
                if (motion == null) {
                    motion = BubbleDefinition.Motion.POP;
                }
            }

            String texture = root.string("texture", id.getPath());
            // A texture longer than 100 characters or outside the pattern is reported and replaced
            // by the file's own id path.
            if (texture.length() > 100 || !TEXTURE.matcher(texture).matches()) {
                root.error("texture", "must be a texture path of a-z 0-9 _ - and slashes");
                texture = id.getPath();
            }

            return Parsed.of(new BubbleDefinition(id, sort, EmoteParser.tags(root),
                    lifetime, motion, texture), issues);
        } catch (RuntimeException e) {
            issues.error("", "internal error while reading: " + e);
            return Parsed.of(null, issues);
        }
    }
}
