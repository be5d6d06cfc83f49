/*
 * Checks CosmeticParser's error and warning messages path by path, and CosmeticLoader's reporting.
 * The parse helper starts from a valid hat, overwrites the named top-level keys and parses again,
 * so each case differs from a passing file only in the keys it names. Errors make Parsed not ok,
 * while warnings are checked on their own. The loader is expected to prefix each error with the
 * file's id and keep only the files that parse.
 */
package cz.syrifen.mod.core.cosmetic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.syrifen.mod.core.ColorChannel;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.json.Parsed;
import cz.syrifen.mod.core.load.LoadReport;
import cz.syrifen.mod.core.load.TextSource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class CosmeticParserTest {

    private static final Identifier ID = Identifier.fromNamespaceAndPath("syrifen", "test");

    /** A valid hat with one material and one cube. */
    private static final String HAT = """
            {"format": 1, "slot": "hat", "materials": {"m": {"texture": "t"}},
             "geometry": {"texture": [64, 32], "parts": [{"name": "p", "cubes": [
               {"material": "m", "origin": [0, 0, 0], "size": [1, 1, 1], "uv": [0, 0]}]}]}}""";

    /** The hat with the top-level keys of {@code changes} replaced. */
    private static Parsed<CosmeticDefinition> parse(String changes) {
        // Each top-level key in changes replaces the hat's key whole, with no merging: a new
        // "geometry" discards the hat's parts, and "slot": null adds a JSON null, so a key that is
        // present but null is tested.
        JsonObject json = JsonParser.parseString(HAT).getAsJsonObject();
        JsonParser.parseString(changes).getAsJsonObject().entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));
        return CosmeticParser.parse(ID, json.toString());
    }

    /**
     * Keeps the hat's 64x32 texture size, so only the parts list changes between cases.
     */
    private static String geometry(String parts) {
        return "\"geometry\": {\"texture\": [64, 32], \"parts\": " + parts + "}";
    }

    /**
     * An expected error must also make the result not ok, so no error may leave a file usable.
     */
    private static void hasError(Parsed<?> parsed, String line) {
        assertTrue(parsed.errors().contains(line), () -> "no error '" + line + "' in " + parsed.errors());
        assertFalse(parsed.ok());
    }

    /**
     * Warnings are not checked against ok(); cases that need a usable result assert ok()
     * separately.
     */
    private static void hasWarning(Parsed<?> parsed, String line) {
        assertTrue(parsed.warnings().contains(line), () -> "no warning '" + line + "' in " + parsed.warnings());
    }

    @Test
    void faultyFileIsReportedAndDropped() {
        Map<Identifier, TextSource> sources = new LinkedHashMap<>();
        sources.put(ID, () -> HAT);
        Identifier bad = Identifier.fromNamespaceAndPath("syrifen", "bad");
        // The bad source adds an unknown rarity before the slot key; the report must carry the
        // error prefixed with "syrifen:bad", and only the good file stays in the registry.
        sources.put(bad, () -> HAT.replace("\"slot\"", "\"rarity\": \"mythic\", \"slot\""));
        CosmeticLoader.Result result = CosmeticLoader.load(sources);
        assertEquals(new LoadReport(1, 1,
                List.of("syrifen:bad: rarity: unknown rarity 'mythic'"), List.of()),
                result.report());
        assertNull(result.registry().get(bad));
        assertEquals(Slot.HAT, result.registry().get(ID).slot());
    }

    @Test
    void fileAndTopLevelRules() {
        hasError(CosmeticParser.parse(ID, "[1]"), "the top level must be a JSON object");
        // Only the prefix of the JSON error is fixed, so the rest of the message is free to
        // change.
        assertTrue(CosmeticParser.parse(ID, "{\"format\": ").errors().get(0).startsWith("not valid JSON"));
        // The padding alone is MAX_FILE_BYTES characters, so the whole text is over the limit even
        // before the other keys are counted.
        hasError(CosmeticParser.parse(ID, "{\"format\": 1, \"x\": \"" + "a".repeat(CosmeticParser.MAX_FILE_BYTES) + "\"}"),
                "the file is missing or larger than 262144 bytes");
        hasError(parse("{\"format\": 2}"), "format: unsupported format 2, this build reads 1");
        hasError(parse("{\"format\": 1.5}"), "format: expected a whole number");
        hasError(parse("{\"sort\": 2000000}"), "sort: must be between -1000000 and 1000000");
        // A null slot is treated the same as a missing one.
        hasError(parse("{\"slot\": null}"), "slot: is required");
        hasError(parse("{\"slot\": \"neck\"}"), "slot: unknown slot 'neck' (hat, face, back, hood, cape)");
        // The category follows the slot when absent; cape belongs to the slot cape only.
        assertEquals("glasses", parse("{\"slot\": \" FACE \"}").value().category());
        hasError(parse("{\"category\": \"cape\"}"),
                "category: the category cape belongs to the slot cape and the slot cape to the category cape");
        hasError(parse("{\"category\": \"crown\"}"), "category: unknown category 'crown' (cape, dc, glasses, hat, hood, wings)");
        // Duplicate tags are dropped and first-seen order is kept: [a, b, a] gives [a, b].
        assertEquals(List.of("a", "b"), parse("{\"tags\": [\"a\", \"b\", \"a\"]}").value().tags());
        hasError(parse("{\"tags\": [\"Big\"]}"), "tags[0]: a tag is 1 to 32 characters of a-z 0-9 _ -");
        hasError(parse("{\"materials\": {\"m\": {\"texture\": \"t.png\"}}}"),
                "materials.m.texture: must be a path of a-z 0-9 _ - and slashes, without extension");
        // The seventh material, m, is the first over the limit of 6, so the error is attached to
        // its path.
        hasError(parse("{\"materials\": {\"a\": {\"texture\": \"t\"}, \"b\": {\"texture\": \"t\"}, \"c\": {\"texture\": \"t\"},"
                + " \"d\": {\"texture\": \"t\"}, \"e\": {\"texture\": \"t\"}, \"f\": {\"texture\": \"t\"}, \"m\": {\"texture\": \"t\"}}}"),
                "materials.m: at most 6 materials");
        hasError(parse("{\"cape\": {}}"), "cape: only cosmetics in the slot cape have a cape object");
    }

    @Test
    void geometryRules() {
        // A 3x4x5 box needs a 16x9 net: at u 48 it still fits into 64 wide, at 49 not.
        String box = "[{\"name\": \"p\", \"cubes\": [{\"material\": \"m\", \"origin\": [0, 0, 0], \"size\": [3, 4, 5], \"uv\": [%s, 0]}]}]";
        // Box UV trace: the net is 2*(width+depth) = 2*(3+5) = 16 wide and depth+height = 5+4 = 9
        // tall. At u 48 it ends at 64, which fits, and at u 49 it ends at 65, which does not.
        assertTrue(parse("{" + geometry(box.formatted(48)) + "}").ok());
        hasError(parse("{" + geometry(box.formatted(49)) + "}"),
                "geometry.parts[0].cubes[0].uv: the box net (16x9 at 49.0,0.0) does not fit in the 64x32 texture");
        // A per-face uv rectangle that reaches 65 goes past the 64-wide texture, so the face's
        // path gets its own error.
        hasError(parse("{" + geometry("[{\"name\": \"p\", \"cubes\": [{\"material\": \"m\", \"origin\": [0, 0, 0],"
                + " \"size\": [1, 1, 1], \"uv\": {\"north\": [0, 0, 65, 1]}}]}]") + "}"),
                "geometry.parts[0].cubes[0].uv.north: outside the 64x32 texture");
        hasError(parse("{" + geometry("[{\"name\": \"p\", \"cubes\": [{\"material\": \"x\", \"origin\": [0, 0, 0], \"size\": [0, 0, 0], \"uv\": [0, 0]}]}]") + "}"),
                "geometry.parts[0].cubes[0].size: at least one side must be larger than 0");
        String cube = "\"cubes\": [{\"material\": \"m\", \"origin\": [0, 0, 0], \"size\": [1, 1, 1], \"uv\": [0, 0]}]";
        // One file carries three faults at once: a and b are each other's parent, c names a
        // missing parent z, and the fourth part reuses the name a. All three are expected, so
        // parsing goes on after the first geometry error.
        Parsed<CosmeticDefinition> cycle = parse("{" + geometry("[{\"name\": \"a\", \"parent\": \"b\", " + cube + "},"
                + " {\"name\": \"b\", \"parent\": \"a\"}, {\"name\": \"c\", \"parent\": \"z\"}, {\"name\": \"a\"}]") + "}");
        hasError(cycle, "geometry.parts: part 'a' is part of a parent cycle");
        hasError(cycle, "geometry.parts: part 'c' has the unknown parent 'z'");
        hasError(cycle, "geometry.parts[3].name: duplicate part name 'a'");
        hasError(parse("{" + geometry("[{\"name\": \"p\"}]") + "}"), "geometry.parts: the model has no cubes or quads");
        // Each vertex holds three positions and then texture u and v; the third vertex has v 33,
        // which is past the texture height of 32.
        hasError(parse("{" + geometry("[{\"name\": \"p\", \"quads\": [{\"material\": \"m\", \"vertices\": "
                + "[[0, 0, 0, 0, 0], [1, 0, 0, 1, 0], [1, 1, 0, 1, 33], [0, 1, 0, 0, 1]]}]}]") + "}"),
                "geometry.parts[0].quads[0].vertices[2]: the texture coordinates are outside the 64x32 texture");
        // A cape has the vanilla model: no parts, a 64x32 layout, and it hides for elytra by default.
        Parsed<CosmeticDefinition> cape = parse("{\"slot\": \"cape\", \"geometry\": null}");
        assertTrue(cape.ok(), cape.errors()::toString);
        assertEquals(CapeSpec.VANILLA, cape.value().capeSpec());
        assertTrue(cape.value().rules().hideWithElytra());
        hasError(parse("{\"slot\": \"cape\"}"),
                "geometry.parts: a cape has no parts, it is drawn with the vanilla cape model (docs/capes.md)");
        // A geometry object with no parts is still refused when its texture size is not the
        // vanilla cape size of 64x32.
        hasError(parse("{\"slot\": \"cape\", \"geometry\": {\"texture\": [32, 32]}}"),
                "geometry.texture: a cape uses the vanilla cape layout, the logical texture size is [64, 32]");
        // An unknown physics name is only a warning: the cape falls back to the vanilla physics.
        hasWarning(parse("{\"slot\": \"cape\", \"geometry\": null, \"cape\": {\"physics\": \"silk\"}}"),
                "cape.physics: unknown physics 'silk', the vanilla cape physics is used");
        hasError(parse("{\"rules\": {\"hides_slots\": [\"hat\"]}}"), "rules.hides_slots[0]: a cosmetic cannot hide its own slot");
    }

    @Test
    void colourRules() {
        // m is tinted by accent and n by primary, so the parser sees two channels in use.
        String tinted = "\"materials\": {\"m\": {\"texture\": \"t\", \"tint\": \"accent\"}, \"n\": {\"texture\": \"t\", \"tint\": \"primary\"}}";
        // Without a channel list the tinted channels are offered in enum order.
        CosmeticDefinition plain = parse("{" + tinted + ", \"colors\": {\"primary\": \"#102030\", \"accent\": \"#FFFFFF\"}}").value();
        // PRIMARY comes before ACCENT even though colors names primary first, and a channel with
        // no default colour gives the fallback passed to defaultColor, here -1.
        assertEquals(List.of(ColorChannel.PRIMARY, ColorChannel.ACCENT), List.copyOf(plain.channels()));
        assertEquals(0x102030, plain.defaultColor(ColorChannel.PRIMARY, -1));
        assertEquals(-1, plain.defaultColor(ColorChannel.SECONDARY, -1));
        // An explicit channel list keeps its own order and drops the repeat with a warning. accent
        // is tinted but not offered, and primary is offered but has no default colour, so each of
        // these only warns.
        Parsed<CosmeticDefinition> listed = parse("{" + tinted + ", \"channels\": [\"secondary\", \"primary\", \"primary\"],"
                + " \"palettes\": [{\"name\": \"Dusk\", \"secondary\": \"#000000\"}]}");
        assertTrue(listed.ok());
        assertEquals(List.of(ColorChannel.SECONDARY, ColorChannel.PRIMARY), List.copyOf(listed.value().channels()));
        hasWarning(listed, "channels[2]: listed twice");
        hasWarning(listed, "channels: the material tint 'accent' is not offered to the player");
        hasWarning(listed, "colors: no default colour for the used channel 'primary' (white is used)");
        hasWarning(parse("{\"colors\": {\"primary\": \"#102030\"}, \"palettes\": [{\"name\": \"A\", \"primary\": \"#000000\"}]}"),
                "palettes[0]: the first palette should equal colors (channel primary)");
        hasError(parse("{\"colors\": {\"primary\": \"red\"}}"), "colors.primary: 'red' is not a colour like #RRGGBB");
        hasError(parse("{\"materials\": {\"m\": {\"texture\": \"t\", \"tint\": \"gold\"}}}"),
                "materials.m.tint: unknown channel 'gold' (primary, secondary, accent or null)");
        // A name of a single space counts as empty. The second palette has no colour either, but
        // only the name error is asserted here.
        hasError(parse("{\"palettes\": [{\"name\": \" \", \"primary\": \"#000000\"}, {\"name\": \"Empty\"}]}"),
                "palettes[0].name: 1 to 32 printable characters");
        hasError(parse("{\"palettes\": [{\"name\": \"Empty\"}]}"), "palettes[0].primary: a palette needs at least one colour");
    }

    @Test
    void animationRules() {
        // The unknown kind is dropped with a warning, leaving two animations. spin gets the
        // default axis y and speed 90, and sway keeps amplitude -30 and gets period 2.0.
        Parsed<CosmeticDefinition> parsed = parse("{\"animations\": [{\"kind\": \"wobble\"},"
                + " {\"kind\": \"spin\", \"part\": \"p\"}, {\"kind\": \"sway\", \"part\": \"p\", \"axis\": \"x\", \"amplitude\": -30}]}");
        hasWarning(parsed, "animations[0].kind: unknown animation kind 'wobble', ignored");
        assertTrue(parsed.ok());
        List<Animation> animations = parsed.value().animations();
        assertEquals(2, animations.size());
        assertEquals("y", animations.get(0).axis());
        assertEquals(Map.of("speed", 90.0), animations.get(0).params());
        assertEquals(Map.of("amplitude", -30.0, "period", 2.0), animations.get(1).params());
        hasError(parse("{\"animations\": [{\"kind\": \"spin\", \"part\": \"q\"}]}"), "animations[0].part: unknown part 'q'");
        // bob without a part is refused, while pulse is tied to a material instead.
        hasError(parse("{\"animations\": [{\"kind\": \"bob\"}]}"), "animations[0].part: is required");
        hasError(parse("{\"animations\": [{\"kind\": \"spin\", \"part\": \"p\", \"axis\": \"w\"}]}"), "animations[0].axis: must be x, y or z");
        hasError(parse("{\"animations\": [{\"kind\": \"spin\", \"part\": \"p\", \"speed\": 5000}]}"),
                "animations[0].speed: must be between -1440 and 1440");
        hasError(parse("{\"animations\": [{\"kind\": \"pulse\", \"material\": \"x\"}]}"), "animations[0].material: unknown material 'x'");
        // A sweep with only from is refused; it needs both points.
        hasError(parse("{\"animations\": [{\"kind\": \"sweep\", \"part\": \"p\", \"from\": [0, 0, 0]}]}"),
                "animations[0].from: a sweep needs 'from' and 'to' points");
        Animation sweep = parse("{\"animations\": [{\"kind\": \"sweep\", \"part\": \"p\", \"from\": [0, 0, 0], \"to\": [0, 2, 0]}]}")
                .value().animations().get(0);
        assertEquals(new Vec3(0, 2, 0), sweep.to());
        // A sweep moves between its from and to points, so it has no axis.
        assertNull(sweep.axis());
    }
}
