/*
 * Turns the text of one cosmetic JSON document into a CosmeticDefinition and returns it with every
 * problem found, wrapped in Parsed. parse refuses oversized or null text, catches any runtime
 * exception, and hands the root object to read. read goes through the sections in dependency
 * order: materials come before geometry and animations, which look up material names, and geometry
 * comes before animations, which look up part names. The Fields views built here are given the
 * same Issues, and every section is read even after an earlier error, so one pass reports as many
 * problems as it can. Warnings never block the result; any recorded error does.
 */
package cz.syrifen.mod.core.cosmetic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import cz.syrifen.mod.core.ColorChannel;
import cz.syrifen.mod.core.ColorMath;
import cz.syrifen.mod.core.Rarity;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.json.Fields;
import cz.syrifen.mod.core.json.Issues;
import cz.syrifen.mod.core.json.Parsed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;

/**
 * Reads a {@code cosmetic.json} file into a {@link CosmeticDefinition} and the
 * problems with it.
 * <p>
 * A file above the size limit is refused wholesale; any error in the file
 * leaves the definition out.
 *
 * @see Parsed
 */
public final class CosmeticParser {

    /** Known categories. */
    public static final Set<String> CATEGORIES =
            Set.of("hat", "glasses", "wings", "hood", "dc", "cape");

    /** Hard limit on the whole file in bytes. */
    public static final int MAX_FILE_BYTES = 256 * 1024;

    /** Hard limit on parts. */
    static final int MAX_PARTS = 64;
    /** Hard limit on tags. */
    static final int MAX_TAGS = 16;
    /** Hard limit on palettes. */
    static final int MAX_PALETTES = 16;
    /** Hard limit on animations. */
    static final int MAX_ANIMATIONS = 16;
    /** Limit for coordinates in pixels. */
    static final float COORD_LIMIT = 1024f;

    /**
     * Material and part names: 1 to 32 lowercase letters, digits and underscores, matched against
     * the whole string.
     */
    private static final Pattern NAME =
            Pattern.compile("[a-z0-9_]{1,32}");
    /**
     * Tags: like NAME, but a hyphen is also allowed, so "two-tone" passes here and fails NAME.
     */
    private static final Pattern TAG =
            Pattern.compile("[a-z0-9_\\-]{1,32}");
    /**
     * Texture paths: one or more segments of a-z 0-9 _ - joined by single slashes. A leading or
     * trailing slash, a doubled slash or a dot fails, so "hats/top_hat" passes and
     * "hats/top_hat.png" does not. The 100 character cap is applied in readMaterials.
     */
    private static final Pattern TEXTURE =
            Pattern.compile("[a-z0-9_\\-]+(/[a-z0-9_\\-]+)*");

    private CosmeticParser() {}

    /**
     * Reads a definition from the text of the file. Never throws.
     *
     * @param id         identifier from the file path
     * @param jsonText   content of the file as UTF-8 text
     */
    public static Parsed<CosmeticDefinition> parse(Identifier id, String jsonText) {
        // One collector for the whole call, returned with the result on every path, including the
        // refusals and the caught exception.
        Issues issues = new Issues();
        try {
            // The limit counts UTF-8 bytes, not chars. 100,000 characters that each take three
            // bytes encode to 300,000 bytes, which is above 262,144, so the text is refused even
            // though the String is shorter.
            if (jsonText == null || jsonText.getBytes(StandardCharsets.UTF_8).length > MAX_FILE_BYTES) {
                issues.error("", "the file is missing or larger than " + MAX_FILE_BYTES + " bytes");
                return Parsed.of(null, issues);
            }
            // A null root ends the reading with whatever issues already holds; no message is added
            // here.
            Fields root = Fields.root(jsonText, issues);
            if (root == null) {
                return Parsed.of(null, issues);
            }
            // read returns null whenever an error was recorded; the issues are returned either
            // way.
            return Parsed.of(read(id, root, issues), issues);
        } catch (RuntimeException e) {
            // The whole reading is best effort: no input is to crash the caller.
            issues.error("", "internal error while reading: " + e);
            return Parsed.of(null, issues);
        }
    }

    /**
     * Every section is read even after an earlier one failed, so a broken slot still lets
     * materials, geometry and the rest report their own problems.
     */
    private static CosmeticDefinition read(Identifier id, Fields root, Issues issues) {
        // A missing or foreign format is a hard reject.
        int format = root.integer("format", -1, 0, 1_000_000);
        // The fallback -1 only marks absence. A present value is then compared with exactly 1, so
        // "format": 2 reports unsupported format 2.
        if (!root.has("format")) root.error("format", "is required");
        else if (format != 1)
            root.error("format", "unsupported format " + format
                    + ", this build reads 1");

        Slot slot = null;
        // A missing or unknown slot leaves slot null. readCape, readGeometry and readRules then
        // treat it as a non-cape slot, and the null check at the end drops the definition.
        String slotId = root.requiredString("slot");
        if (slotId != null) {
            slot = Slot.byId(slotId);
            if (slot == null) root.error("slot", "unknown slot '" + slotId
                    + "' (hat, face, back, hood, cape)");
        }

        // A missing category is derived from the slot, an unknown one is an
        // error and not a default.
        String category = root.string("category", slot == null ? "" : defaultCategory(slot));
        // With no slot, the default category is the empty string, which is not in CATEGORIES, so a
        // document missing both slot and category also gets a category error. The second test
        // requires slot cape and category cape to come together: slot hat with category cape
        // fails, and so does slot cape with category hat.
        if (!CATEGORIES.contains(category))
            root.error("category", "unknown category '" + category
                    + "' (" + String.join(", ", new TreeSet<>(CATEGORIES)) + ")");
        else if (slot != null && (slot == Slot.CAPE) != category.equals("cape"))
            root.error("category", "the category cape belongs to the slot cape and the slot cape to the category cape");

        Rarity rarity = Rarity.COMMON;
        if (root.has("rarity")) {
            String rarityId = root.string("rarity");
            // byId gets a null fallback so an unknown id can be told apart from a known one. A
            // null rarityId adds no message here and ends as COMMON.
            rarity = Rarity.byId(rarityId, null);
            if (rarityId != null && rarity == null)
                root.error("rarity", "unknown rarity '" + rarityId + "'");
            if (rarity == null) rarity = Rarity.COMMON; // for the rest of the reading
        }
        int sort = root.integer("sort", 0, -1_000_000, 1_000_000);

        List<String> tags = readTags(root);
        // Materials must exist before geometry and animations, which check cube, quad and
        // animation material names against this map.
        Map<String, Material> materials = readMaterials(root);

        // A cape has no geometry of its own, it uses the vanilla cape model.
        CapeSpec capeSpec = readCape(root, slot);
        // For a cape the geometry is always the empty 64x32 model and never null, so the null
        // check at the end only concerns other slots.
        Geometry geometry = slot == Slot.CAPE ? readCapeGeometry(root)
                : readGeometry(root, materials);

        // colors is optional. An absent object gives an empty map, which then feeds both the
        // channel warnings and the first-palette comparison.
        Map<ColorChannel, Integer> colors = readColors(root.object("colors", false));
        Set<ColorChannel> channels = readChannels(root, materials, colors);
        List<Palette> palettes = readPalettes(root, colors);
        // When geometry is null, the animation part names are not checked, but the definition is
        // dropped anyway.
        List<Animation> animations = readAnimations(root, geometry, materials);
        Rules rules = readRules(root, slot);
        Credit credit = readCredit(root);

        // slot and geometry are checked explicitly because the record needs both.
        if (issues.hasErrors() || slot == null || geometry == null) return null;
        return new CosmeticDefinition(id, slot, category, rarity, sort, tags, geometry, materials,
                colors, channels, palettes, animations, rules, credit, capeSpec);
    }

    /** The basic category of a slot when the file omits it. */
    private static String defaultCategory(Slot slot) {
        // The switch is exhaustive over Slot with no default branch, so a new Slot constant fails
        // to compile until it is mapped here. "dc" is never a default and must be named
        // explicitly.
        return switch (slot) {
            case HAT -> "hat";
            case FACE -> "glasses";
            case BACK -> "wings";
            case HOOD -> "hood";
            case CAPE -> "cape";
        };
    }

    /**
     * Over 16 tags is an error, but the first 16 are still checked. Each tag must be a string
     * matching TAG, and a repeated tag is dropped without a message, so the list keeps first-seen
     * order.
     */
    private static List<String> readTags(Fields root) {
        List<String> tags = new ArrayList<>();
        JsonArray array = root.array("tags", false);
        if (array == null) return tags;
        if (array.size() > MAX_TAGS) root.error("tags", "at most " + MAX_TAGS + " tags");
        for (int i = 0; i < Math.min(array.size(), MAX_TAGS); i++) {
            JsonElement element = array.get(i);
            // Non-string elements such as numbers or objects become null and get the same error as
            // a malformed string.
            String tag = element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                    ? element.getAsString() : null;
            if (tag == null || !TAG.matcher(tag).matches())
                root.error("tags[" + i + "]", "a tag is 1 to 32 characters of a-z 0-9 _ -");
            else if (!tags.contains(tag)) tags.add(tag);
        }
        return tags;
    }

    /**
     * The materials, in the file order. The name of the material is the key of
     * the object.
     */
    private static Map<String, Material> readMaterials(Fields root) {
        // Insertion order keeps the order of the entries in the materials object.
        Map<String, Material> materials = new LinkedHashMap<>();
        Fields object = root.object("materials", true);
        if (object == null) return materials;
        int count = 0;
        for (var entry : object.entries()) {
            String name = entry.getKey();
            String path = object.path(name);
            count++;
            // The count includes entries with bad names, so the seventh entry of any kind reports
            // the limit and stops the loop; later entries are not looked at.
            if (count > 6) {
                object.issues().error(path, "at most 6 materials");
                break;
            }
            if (!NAME.matcher(name).matches()) {
                object.issues().error(path, "a material name is 1 to 32 characters of a-z 0-9 _");
                continue;
            }
            // When object() gives no body, the material is skipped.
            Fields body = object.object(name, true);
            if (body == null) continue;

            String texture = body.requiredString("texture");
            // The 100 character cap and the pattern are checked together. A bad texture is
            // reported and cleared, which keeps the material out of the map while its other keys
            // are still checked.
            if (texture != null && (texture.length() > 100 || !TEXTURE.matcher(texture).matches())) {
                body.error("texture", "must be a path of a-z 0-9 _ - and slashes, without extension");
                texture = null;
            }
            ColorChannel tint = null;
            if (body.has("tint")) {
                String tintId = body.string("tint");
                // No tint key, or a null tintId, leaves the material untinted with no message
                // here; only an id that byId does not know is an error.
                tint = ColorChannel.byId(tintId);
                if (tintId != null && tint == null)
                    body.error("tint", "unknown channel '" + tintId + "' (primary, secondary, accent or null)");
            }
            // CUTOUT is used when mode is absent or unknown; the unknown case is also reported.
            RenderMode mode = RenderMode.CUTOUT;
            if (body.has("mode")) {
                String modeId = body.string("mode");
                mode = RenderMode.byId(modeId);
                if (modeId != null && mode == null)
                    body.error("mode", "unknown mode '" + modeId + "'");
                if (mode == null) mode = RenderMode.CUTOUT;
            }
            // Only a valid texture admits the material. A bad tint or mode was already reported
            // and replaced, and that error still drops the whole definition.
            if (texture != null)
                materials.put(name, new Material(name, texture, tint, mode));
        }
        // This error is added only when nothing has failed so far anywhere in the document. After
        // an earlier format or slot error, or after every material failed, the extra message is
        // not added.
        if (materials.isEmpty() && !root.issues().hasErrors())
            root.error("materials", "needs at least one material");
        return materials;
    }

    /**
     * Returns null for every non-cape slot, including a null slot, after rejecting a stray cape
     * object. For a cape, an absent object gives CapeSpec.VANILLA.
     */
    private static CapeSpec readCape(Fields root, Slot slot) {
        if (slot != Slot.CAPE) {
            if (root.has("cape"))
                root.error("cape", "only cosmetics in the slot cape have a cape object");
            return null;
        }
        Fields object = root.object("cape", false);
        if (object == null) return CapeSpec.VANILLA;

        // An unknown physics id only warns, so a cape with a misspelled physics still loads with
        // the vanilla physics.
        CapeSpec.Physics physics = CapeSpec.Physics.VANILLA;
        String physicsId = object.string("physics");
        if (physicsId != null) {
            physics = CapeSpec.Physics.byId(physicsId);
            if (physics == null) {
                // not fatal, falls back to the vanilla physics
                object.warn("physics", "unknown physics '" + physicsId + "', the vanilla cape physics is used");
                physics = CapeSpec.Physics.VANILLA;
            }
        }
        return new CapeSpec(physics);
    }

    /** A cape has no geometry, the model is the vanilla one (docs/capes.md). */
    private static Geometry readCapeGeometry(Fields root) {
        // The same empty 64x32 geometry is returned on every path, even after an error.
        Geometry empty = new Geometry(64, 32, List.of());
        Fields body = root.object("geometry", false);
        if (body == null) return empty;
        // texture, when given, must be exactly [64, 32]; a value that floats rejects and any other
        // size are both reported. An empty parts array is accepted, but any entry in it is an
        // error.
        float[] size = body.floats("texture", 2, null, 1, 512);
        if (body.has("texture") && (size == null || size[0] != 64f || size[1] != 32f))
            body.error("texture", "a cape uses the vanilla cape layout, the logical texture size is [64, 32]");
        JsonArray parts = body.array("parts", false);
        if (parts != null && parts.size() > 0)
            body.error("parts", "a cape has no parts, it is drawn with the vanilla cape model (docs/capes.md)");
        return empty;
    }

    /**
     * Returns null, dropping the definition, when the texture size or the parts array is unusable.
     * Otherwise it returns a geometry even if single parts failed, since those failures are
     * already errors.
     */
    private static Geometry readGeometry(Fields root, Map<String, Material> materials) {
        Fields body = root.object("geometry", true);
        if (body == null) return null;

        float[] size = body.floats("texture", 2, null, 1, 512);
        if (size == null) {
            if (!body.has("texture")) body.error("texture", "is required");
            return null;
        }
        // Math.rint tells whole numbers apart: 16 passes, 16.5 is reported.
        if (size[0] != Math.rint(size[0]) || size[1] != Math.rint(size[1])) {
            body.error("texture", "the logical size must be whole numbers");
            return null;
        }
        int textureWidth = (int) size[0];
        int textureHeight = (int) size[1];

        JsonArray array = body.array("parts", true);
        if (array == null) return null;
        // Both an empty array and more than 64 parts stop the geometry here, before any part is
        // read.
        if (array.size() == 0 || array.size() > MAX_PARTS) {
            body.error("parts", "needs 1 to " + MAX_PARTS + " parts");
            return null;
        }

        List<Part> parts = new ArrayList<>();
        // Shared with readPart, so part names are unique across the whole model.
        Set<String> names = new HashSet<>();
        // Counts only the cubes and quads that read successfully, in parts that kept a valid name.
        int shapes = 0;
        for (int i = 0; i < array.size(); i++) {
            String path = body.path("parts") + "[" + i + "]";
            // A non-object entry is reported and skipped; the loop goes on so later parts are
            // still checked.
            if (!array.get(i).isJsonObject()) {
                body.issues().error(path, "expected an object");
                continue;
            }
            Fields part = new Fields(array.get(i).getAsJsonObject(), path, body.issues());
            Part read = readPart(part, textureWidth, textureHeight, materials, names);
            if (read != null) {
                shapes += read.cubes().size() + read.quads().size();
                parts.add(read);
            }
        }
        // With 3 parts of 60 cubes each, shapes is 180 and the limit error is reported. Both
        // checks run even when earlier parts failed.
        if (shapes == 0) body.error("parts", "the model has no cubes or quads");
        if (shapes > 160)
            body.error("parts", shapes + " cubes and quads, the limit is 160");

        // Parent checks see only the parts that survived. A part whose name was rejected is
        // missing from the list, so a child naming it also reports an unknown parent.
        checkParents(parts, body);
        return new Geometry(textureWidth, textureHeight, parts);
    }

    /**
     * The name is checked first, but every cube and quad is still read when it fails, so their
     * problems are reported too; only then is the part dropped.
     */
    private static Part readPart(Fields part, int textureWidth, int textureHeight,
                                 Map<String, Material> materials, Set<String> names) {
        String name = part.requiredString("name");
        // A name failing the pattern never reaches names.add because of the else, so it cannot
        // cause a duplicate error for a later part.
        if (name != null && !NAME.matcher(name).matches()) {
            part.error("name", "a part name is 1 to 32 characters of a-z 0-9 _");
            name = null;
        } else if (name != null && !names.add(name)) {
            part.error("name", "duplicate part name '" + name + "'");
            name = null;
        }

        String parent = part.string("parent"); // a missing one is the root
        // Pivot and rotation are Vec3.ZERO when absent or rejected; rotation is bounded to two
        // full turns each way.
        Vec3 pivot = vec(part, "pivot", -COORD_LIMIT, COORD_LIMIT);
        Vec3 rotation = vec(part, "rotation", -720f, 720f);

        // Reads one past the shape limit, so the total check still sees too many.
        List<Cube> cubes = new ArrayList<>();
        JsonArray cubeArray = part.array("cubes", false);
        if (cubeArray != null) {
            // With 200 cubes only the first 161 are read, which is enough for readGeometry to
            // count 161 and report the limit.
            for (int i = 0; i < Math.min(cubeArray.size(), 161); i++) {
                String path = part.path("cubes") + "[" + i + "]";
                if (!cubeArray.get(i).isJsonObject()) {
                    part.issues().error(path, "expected an object");
                    continue;
                }
                Fields cube = new Fields(cubeArray.get(i).getAsJsonObject(), path, part.issues());
                Cube read = readCube(cube, textureWidth, textureHeight, materials);
                if (read != null) cubes.add(read);
            }
        }

        List<Quad> quads = new ArrayList<>();
        JsonArray quadArray = part.array("quads", false);
        if (quadArray != null) {
            // Quads have the same cap as cubes, counted separately, so one part can add up to 322
            // shapes to the total.
            for (int i = 0; i < Math.min(quadArray.size(), 161); i++) {
                String path = part.path("quads") + "[" + i + "]";
                if (!quadArray.get(i).isJsonObject()) {
                    part.issues().error(path, "expected an object");
                    continue;
                }
                Fields quad = new Fields(quadArray.get(i).getAsJsonObject(), path, part.issues());
                Quad read = readQuad(quad, textureWidth, textureHeight, materials);
                if (read != null) quads.add(read);
            }
        }
        if (name == null) return null;
        return new Part(name, parent, pivot, rotation, cubes, quads);
    }

    /**
     * Reads three floats in the given range. An absent or rejected value gives Vec3.ZERO, so
     * callers never get null and must call has() themselves when the key is mandatory, as the
     * sweep does.
     */
    private static Vec3 vec(Fields fields, String key, float min, float max) {
        float[] values = fields.floats(key, 3, null, min, max);
        return values == null ? Vec3.ZERO : Vec3.of(values);
    }

    /**
     * Returns the name only when the document gives it and the materials map knows it; otherwise
     * null, with the unknown case reported here.
     */
    private static String material(Fields fields, Map<String, Material> materials) {
        String name = fields.requiredString("material");
        if (name != null && !materials.containsKey(name)) {
            fields.error("material", "unknown material '" + name + "'");
            return null;
        }
        return name;
    }

    /**
     * Every field is read and reported before the decision. The cube is kept only if material,
     * origin, size and uv all came out.
     */
    private static Cube readCube(Fields fields, int textureWidth, int textureHeight,
                                 Map<String, Material> materials) {
        String material = material(fields, materials);
        float[] origin = fields.floats("origin", 3, null, -COORD_LIMIT, COORD_LIMIT);
        if (origin == null && !fields.has("origin")) fields.error("origin", "is required");
        // Any side may be 0, so a flat cube is allowed; only all three being 0 is rejected below.
        float[] size = fields.floats("size", 3, null, 0f, 512f);
        if (size == null && !fields.has("size")) fields.error("size", "is required");
        float inflate = (float) fields.number("inflate", 0, 0, 16);
        boolean mirror = fields.bool("mirror", false);

        if (size != null && size[0] == 0 && size[1] == 0 && size[2] == 0)
            fields.error("size", "at least one side must be larger than 0");

        CubeUv uv = null;
        // uv is read even when size failed; the box net check is then skipped because it needs the
        // size.
        if (!fields.has("uv")) fields.error("uv", "is required");
        else uv = readUv(fields, size, textureWidth, textureHeight);

        if (material == null || origin == null || size == null || uv == null) return null;
        return new Cube(material, Vec3.of(origin), Vec3.of(size), uv, inflate, mirror);
    }

    /**
     * Accepts two forms: an array [u, v] giving the corner of a box net, or an object of face
     * rectangles keyed by face id. Anything else is reported and gives null.
     */
    private static CubeUv readUv(Fields fields, float[] size, int textureWidth, int textureHeight) {
        JsonElement value = fields.element("uv");
        if (value == null) return null;
        if (value.isJsonArray()) {
            float[] pair = fields.floats(value, fields.path("uv"), 2, 0, 1024);
            if (pair == null) return null;
            // A box net must fit inside the texture.
            if (size != null) {
                // Sides are rounded up before sizing the net. Size [2.5, 4, 3] gives w 3, h 4, d
                // 3, so needW is 2*(3+3) = 12 and needH is 3+4 = 7.
                int w = (int) Math.ceil(size[0]), h = (int) Math.ceil(size[1]), d = (int) Math.ceil(size[2]);
                float needW = 2f * (w + d), needH = d + h;
                // The 1e-4 slack lets a net that ends exactly on the edge pass. A 16x8 net at [48,
                // 24] in a 64x32 texture fits; at [50, 24] it reaches 66 and is reported.
                if (pair[0] + needW > textureWidth + 1e-4 || pair[1] + needH > textureHeight + 1e-4) {
                    fields.error("uv", "the box net (" + (int) needW + "x" + (int) needH
                            + " at " + pair[0] + "," + pair[1] + ") does not fit in the "
                            + textureWidth + "x" + textureHeight + " texture");
                    return null;
                }
            }
            return new CubeUv.Box(pair[0], pair[1]);
        }
        if (value.isJsonObject()) {
            Map<Face, UvRect> faces = new EnumMap<>(Face.class);
            boolean bad = false;
            // Entries are visited in the order of the JSON object, while the EnumMap stores faces
            // in Face declaration order.
            for (var entry : value.getAsJsonObject().entrySet()) {
                Face face = Face.byId(entry.getKey());
                String path = fields.path("uv") + "." + entry.getKey();
                if (face == null) {
                    // unknown faces are skipped
                    continue;
                }
                // Four numbers in the order u1, v1, u2, v2: the first and third are checked
                // against the width, the second and fourth against the height.
                float[] rect = fields.floats(entry.getValue(), path, 4, -1024, 1024);
                if (rect == null) { bad = true; continue; }
                // A rectangle must be inside the texture, the border belongs to the area.
                if (!inside(rect[0], textureWidth) || !inside(rect[2], textureWidth)
                        || !inside(rect[1], textureHeight) || !inside(rect[3], textureHeight)) {
                    fields.issues().error(path, "outside the " + textureWidth + "x" + textureHeight + " texture");
                    bad = true;
                    continue;
                }
                faces.put(face, new UvRect(rect[0], rect[1], rect[2], rect[3]));
            }
            // One bad face makes the whole uv null even when other faces are fine, which drops the
            // cube. An object holding only unknown keys has no faces and no bad flag, so it gets
            // the needs-at-least-one error.
            if (faces.isEmpty() && !bad) fields.error("uv", "needs at least one face");
            return bad || faces.isEmpty() ? null : new CubeUv.Faces(faces);
        }
        fields.error("uv", "expected [u, v] or an object with a rectangle per face");
        return null;
    }

    /** Whether a texture coordinate lies within 0 and the limit, with a small tolerance. */
    private static boolean inside(float value, int limit) {
        // With limit 64, the values -0.00005 and 64.00005 pass, while 64.001 fails.
        return value >= -1e-4 && value <= limit + 1e-4;
    }

    /**
     * Requires exactly four vertices of five numbers each: x, y, z, u, v. All four are checked, so
     * every bad vertex is reported before the quad is dropped.
     */
    private static Quad readQuad(Fields fields, int textureWidth, int textureHeight,
                                 Map<String, Material> materials) {
        String material = material(fields, materials);
        boolean doubleSided = fields.bool("double_sided", false);
        JsonArray array = fields.array("vertices", true);
        if (array == null) return null;
        if (array.size() != 4) {
            fields.error("vertices", "a quad has exactly 4 vertices");
            return null;
        }
        List<Vertex> vertices = new ArrayList<>(4);
        boolean bad = false;
        for (int i = 0; i < 4; i++) {
            String path = fields.path("vertices") + "[" + i + "]";
            float[] v = fields.floats(array.get(i), path, 5, -COORD_LIMIT, COORD_LIMIT);
            if (v == null) { bad = true; continue; }
            // floats bounds u and v only by COORD_LIMIT. This check narrows them to 0 through the
            // texture size, with the same 1e-4 slack as inside.
            if (v[3] < -1e-4 || v[3] > textureWidth + 1e-4 || v[4] < -1e-4 || v[4] > textureHeight + 1e-4) {
                fields.issues().error(path, "the texture coordinates are outside the "
                        + textureWidth + "x" + textureHeight + " texture");
                bad = true;
                continue;
            }
            vertices.add(new Vertex(v[0], v[1], v[2], v[3], v[4]));
        }
        // A missing or unknown material was already reported by material(); the quad is dropped
        // without another message.
        if (bad || material == null) return null;
        return new Quad(material, doubleSided, vertices);
    }

    /** Reports an error for a missing parent and for a parent cycle. */
    private static void checkParents(List<Part> parts, Fields body) {
        // A later part with the same name would replace an earlier one here, but readPart already
        // drops duplicate names before they reach this list.
        Map<String, Part> byName = new LinkedHashMap<>();
        for (Part part : parts) byName.put(part.name(), part);
        for (Part part : parts) {
            if (part.parent() == null) continue;
            // An unknown parent is reported once for the child, and its cycle walk is skipped.
            if (!byName.containsKey(part.parent())) {
                body.issues().error(body.path("parts"), "part '" + part.name()
                        + "' has the unknown parent '" + part.parent() + "'");
                continue;
            }
            // Follow the parent chain; meeting a part twice means a cycle.
            Set<String> visited = new HashSet<>();
            // The walk starts at the part itself, so a part naming itself as parent is a cycle at
            // the second step. When a and b name each other, starting at a visits a, then b, then
            // meets a again. A part whose chain only leads into a cycle gets the same message.
            String current = part.name();
            while (current != null) {
                if (!visited.add(current)) {
                    body.issues().error(body.path("parts"),
                            "part '" + part.name() + "' is part of a parent cycle");
                    break;
                }
                Part p = byName.get(current);
                // A parent missing from byName ends the walk; that part's unknown parent is
                // reported on its own turn of the outer loop.
                current = p == null ? null : p.parent();
            }
        }
    }

    /** Colours given by the keys primary, secondary and accent. */
    private static Map<ColorChannel, Integer> readColors(Fields fields) {
        // Only the keys named by the channel ids are read, and other keys are ignored. This lets
        // palettes reuse the method while their object also holds a name.
        Map<ColorChannel, Integer> result = new EnumMap<>(ColorChannel.class);
        if (fields == null) return result;
        for (ColorChannel channel : ColorChannel.values()) {
            if (!fields.has(channel.id())) continue;
            String value = fields.string(channel.id());
            if (value == null) continue;
            int color = ColorMath.parseHex(value);
            // A negative result from parseHex is taken as unreadable; any other result is stored
            // as returned.
            if (color < 0) fields.error(channel.id(), "'" + value + "' is not a colour like #RRGGBB");
            else result.put(channel, color);
        }
        return result;
    }

    /**
     * The channels the cosmetic takes. If {@code "channels"} is missing,
     * exactly the channels the materials show. A channel in the materials that
     * is not in the list is a warning, not an error.
     */
    private static Set<ColorChannel> readChannels(Fields root, Map<String, Material> materials,
                                                  Map<ColorChannel, Integer> colors) {
        // The channels that at least one material tints.
        Set<ColorChannel> used = EnumSet.noneOf(ColorChannel.class);
        for (Material material : materials.values())
            if (material.tint() != null) used.add(material.tint());

        Set<ColorChannel> channels = new LinkedHashSet<>();
        JsonArray array = root.array("channels", false);
        // Without a channels list, the result is exactly the tinted channels in ColorChannel
        // declaration order, so an untinted cosmetic offers none.
        if (array == null) {
            for (ColorChannel channel : ColorChannel.values())
                if (used.contains(channel)) channels.add(channel);
        } else {
            for (int i = 0; i < array.size(); i++) {
                JsonElement element = array.get(i);
                // Non-primitive entries and unknown ids are errors. A repeated channel is only a
                // warning and keeps its first position, since the LinkedHashSet holds the list
                // order.
                ColorChannel channel = element.isJsonPrimitive() ? ColorChannel.byId(element.getAsString()) : null;
                if (channel == null)
                    root.error("channels[" + i + "]", "expected primary, secondary or accent");
                else if (!channels.add(channel))
                    root.warn("channels[" + i + "]", "listed twice");
            }
            // Listing fewer channels than the materials tint is allowed but warned, once per
            // missing channel.
            for (ColorChannel channel : used)
                if (!channels.contains(channel))
                    root.warn("channels", "the material tint '" + channel.id()
                            + "' is not offered to the player");
        }
        // A channel used without a default colour still works, it is just white.
        for (ColorChannel channel : used)
            if (!colors.containsKey(channel))
                root.warn("colors", "no default colour for the used channel '" + channel.id() + "' (white is used)");
        return channels;
    }

    /**
     * Reads up to 16 palettes. Each needs a printable name of at most 32 chars and at least one
     * colour under the primary, secondary or accent keys, and a palette is kept only if both are
     * valid.
     */
    private static List<Palette> readPalettes(Fields root, Map<ColorChannel, Integer> colors) {
        List<Palette> palettes = new ArrayList<>();
        JsonArray array = root.array("palettes", false);
        if (array == null) return palettes;
        if (array.size() > MAX_PALETTES) root.error("palettes", "at most " + MAX_PALETTES + " palettes");
        for (int i = 0; i < Math.min(array.size(), MAX_PALETTES); i++) {
            String path = root.path("palettes") + "[" + i + "]";
            if (!array.get(i).isJsonObject()) {
                root.issues().error(path, "expected an object");
                continue;
            }
            Fields fields = new Fields(array.get(i).getAsJsonObject(), path, root.issues());
            String name = fields.requiredString("name");
            // isISOControl covers the C0 and C1 control characters, so a name containing a tab or
            // newline is rejected; a name of spaces only fails isBlank.
            if (name != null && (name.isBlank() || name.length() > 32
                    || name.chars().anyMatch(Character::isISOControl))) {
                fields.error("name", "1 to 32 printable characters");
                name = null;
            }
            Map<ColorChannel, Integer> values = readColors(fields);
            // The empty-palette error is attached to the primary key path because a palette has no
            // single colours key.
            if (values.isEmpty()) fields.error("primary", "a palette needs at least one colour");
            if (name != null && !values.isEmpty()) palettes.add(new Palette(name, values));
        }
        // When given, the first palette should be the default one.
        if (!palettes.isEmpty() && !colors.isEmpty()) {
            // first is the first palette that passed its checks. That is array index 0 unless
            // earlier entries failed, and those failures are errors anyway.
            Palette first = palettes.get(0);
            // Only channels with a base colour are compared, in declaration order, and only the
            // first mismatch warns. colors {primary #ff0000} against a first palette {primary
            // #00ff00} warns for primary, while an extra accent in the palette alone does not.
            for (ColorChannel channel : ColorChannel.values()) {
                Integer base = colors.get(channel);
                Integer firstColor = first.colors().get(channel);
                if (base != null && !base.equals(firstColor)) {
                    root.warn("palettes[0]", "the first palette should equal colors (channel "
                            + channel.id() + ")");
                    break;
                }
            }
        }
        return palettes;
    }

    private static List<Animation> readAnimations(Fields root, Geometry geometry,
                                                  Map<String, Material> materials) {
        List<Animation> animations = new ArrayList<>();
        JsonArray array = root.array("animations", false);
        if (array == null) return animations;
        // More than 16 animations is an error, yet the first 16 are still read so their own
        // problems show too.
        if (array.size() > MAX_ANIMATIONS)
            root.error("animations", "at most " + MAX_ANIMATIONS + " animations");
        for (int i = 0; i < Math.min(array.size(), MAX_ANIMATIONS); i++) {
            String path = root.path("animations") + "[" + i + "]";
            if (!array.get(i).isJsonObject()) {
                root.issues().error(path, "expected an object");
                continue;
            }
            Fields fields = new Fields(array.get(i).getAsJsonObject(), path, root.issues());
            String kindId = fields.requiredString("kind");
            // A missing kind skips the entry with no message from this method.
            if (kindId == null) continue;
            Animation.Kind kind = Animation.Kind.byId(kindId);
            if (kind == null) {
                // an unknown kind is skipped with a warning
                root.issues().warn(path + ".kind", "unknown animation kind '" + kindId + "', ignored");
                continue;
            }
            // readAnimation may return null after reporting; only complete animations are added.
            Animation animation = readAnimation(fields, kind, geometry, materials);
            if (animation != null) animations.add(animation);
        }
        return animations;
    }

    private static Animation readAnimation(Fields fields, Animation.Kind kind, Geometry geometry,
                                           Map<String, Material> materials) {
        // part and material stay null for kinds that do not need them, and the record is built
        // with those nulls.
        String part = null;
        if (kind.needsPart()) {
            part = fields.requiredString("part");
            // A null geometry skips the part lookup, so a document whose geometry failed does not
            // also report every animation part.
            if (part != null && geometry != null && geometry.part(part) == null) {
                fields.error("part", "unknown part '" + part + "'");
                part = null;
            }
        }
        String material = null;
        if (kind.needsMaterial()) {
            material = fields.requiredString("material");
            if (material != null && !materials.containsKey(material)) {
                fields.error("material", "unknown material '" + material + "'");
                material = null;
            }
        }
        String axis = null;
        // Only kinds with a default axis read one. An axis other than x, y or z is reported and
        // replaced by that default, so the animation keeps a valid axis.
        if (kind.defaultAxis() != null) {
            axis = fields.string("axis", kind.defaultAxis());
            if (!axis.equals("x") && !axis.equals("y") && !axis.equals("z")) {
                fields.error("axis", "must be x, y or z");
                axis = kind.defaultAxis();
            }
        }
        Map<String, Double> params = new LinkedHashMap<>();
        // Each parameter the kind declares is read with its own fallback and range, in declaration
        // order.
        for (Animation.Param param : kind.params())
            params.put(param.name(), fields.number(param.name(), param.fallback(), param.min(), param.max()));

        Vec3 from = null, to = null;
        if (kind == Animation.Kind.SWEEP) {
            // A sweep runs between its own two points.
            from = vec(fields, "from", -COORD_LIMIT, COORD_LIMIT);
            to = vec(fields, "to", -COORD_LIMIT, COORD_LIMIT);
            // vec gives ZERO for a missing point, so presence is checked here. A sweep missing
            // either point is reported once, under from.
            if (!fields.has("from") || !fields.has("to"))
                fields.error("from", "a sweep needs 'from' and 'to' points");
        }
        // Required references that failed leave the animation out; their errors were already
        // reported.
        if (kind.needsPart() && part == null) return null;
        if (kind.needsMaterial() && material == null) return null;
        return new Animation(kind, part, material, axis, params, from, to);
    }

    /**
     * Without a rules object, a cape gets Rules.CAPE and every other slot, including a null slot,
     * gets Rules.NONE.
     */
    private static Rules readRules(Fields root, Slot own) {
        Fields fields = root.object("rules", false);
        if (fields == null) return own == Slot.CAPE ? Rules.CAPE : Rules.NONE;
        Set<Slot> hides = EnumSet.noneOf(Slot.class);
        JsonArray array = fields.array("hides_slots", false);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JsonElement element = array.get(i);
                // Unknown slots and the cosmetic's own slot are errors; a slot listed twice
                // collapses silently in the EnumSet.
                Slot target = element.isJsonPrimitive() ? Slot.byId(element.getAsString()) : null;
                if (target == null) fields.error("hides_slots[" + i + "]", "unknown slot");
                else if (target == own) fields.error("hides_slots[" + i + "]", "a cosmetic cannot hide its own slot");
                else hides.add(target);
            }
        }
        // hide_with_helmet and hides_skin_hat_layer default to false whatever the slot.
        return new Rules(hides,
                fields.bool("hide_with_helmet", false),
                // By default a cape stands down for elytra.
                fields.bool("hide_with_elytra", own == Slot.CAPE),
                fields.bool("hides_skin_hat_layer", false));
    }

    private static Credit readCredit(Fields root) {
        Fields fields = root.object("credit", false);
        // No credit object gives Credit.NONE. Otherwise a missing author or license becomes an
        // empty string before clipping.
        if (fields == null) return Credit.NONE;
        return new Credit(clip(fields.string("author", "")), clip(fields.string("license", "")));
    }

    /**
     * Cuts the text to 64 chars and turns each control character into a space, so a tab between
     * two letters becomes a space. The regex runs only when a control character is present.
     */
    private static String clip(String s) {
        String result = s.length() > 64 ? s.substring(0, 64) : s;
        return result.chars().anyMatch(Character::isISOControl)
                ? result.replaceAll("\\p{Cc}", " ") : result;
    }
}
