/*
 * Checks EmoteParser and BubbleParser: the defaults used when optional fields are absent, the icon
 * and texture ids built from the file's id, and the error path and message for each broken field.
 * The emote helper wraps the given fields and tracks in a file with format 1 and length 20, so
 * keyframe times are checked against 20. The head helper builds a head rotation track from the
 * given keyframes.
 */
package cz.syrifen.mod.core.emote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.syrifen.mod.core.json.Parsed;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class EmoteParserTest {

    private static final Identifier ID = Identifier.fromNamespaceAndPath("syrifen", "fun/wave");

    /** An emote of 20 ticks with the given fields and tracks. */
    private static Parsed<EmoteDefinition> emote(String fields, String tracks) {
        // A non-empty fields value must end with a comma, because it is spliced in just before
        // "tracks".
        return EmoteParser.parse(ID, "{\"format\": 1, \"length\": 20, " + fields + " \"tracks\": {" + tracks + "}}");
    }

    private static Parsed<EmoteDefinition> head(String frames) {
        return emote("", "\"head\": {\"rot\": [" + frames + "]}");
    }

    private static void hasError(Parsed<?> parsed, String line) {
        assertTrue(parsed.errors().contains(line), () -> "no error '" + line + "' in " + parsed.errors());
        assertFalse(parsed.ok());
    }

    @Test
    void emoteDefaultsAndFields() {
        EmoteDefinition wave = head("{\"t\": 0, \"v\": [0, 0, 0]}, {\"t\": 10, \"v\": [10, 0, 0], \"ease\": \"ease_in\"}").value();
        assertEquals("gesture", wave.category());
        // With no icon set, the icon id comes from the file id: path fun/wave becomes
        // textures/gui/emote/fun/wave.png in the same namespace.
        assertEquals(Identifier.fromNamespaceAndPath("syrifen", "textures/gui/emote/fun/wave.png"), wave.iconId());
        assertTrue(wave.cancelOnMove());
        assertFalse(wave.loop());
        assertEquals(AllowWhile.NONE, wave.allowWhile());
        // Keyframe times are kept in file order as floats, and an ease given on a keyframe is
        // stored with it.
        assertEquals(List.of(0f, 10f), wave.tracks().get(Bone.HEAD).rotation().stream().map(Keyframe::t).toList());
        assertEquals(Easing.EASE_IN, wave.tracks().get(Bone.HEAD).rotation().get(1).ease());
        EmoteDefinition set = emote("\"category\": \"dance\", \"loop\": true, \"allow_while\": {\"riding\": true}, \"icon\": \"x/y\",",
                "\"body\": {\"pos\": [{\"t\": 5, \"v\": [0, -2, 0]}]}").value();
        assertEquals("dance", set.category());
        assertTrue(set.loop());
        // Only riding is set in allow_while, and permits accepts this flag combination; with the
        // key absent, the default is AllowWhile.NONE.
        assertTrue(set.allowWhile().permits(false, false, true, false));
        assertEquals("x/y", set.icon());
        hasError(emote("\"category\": \"Dance\",", "\"head\": {\"rot\": [{\"t\": 0, \"v\": [0, 0, 0]}]}"),
                "category: 1 to 32 characters of a-z 0-9 _");
        hasError(EmoteParser.parse(ID, "{\"format\": 1, \"tracks\": {\"head\": {\"rot\": [{\"t\": 0, \"v\": [0, 0, 0]}]}}}"),
                "length: is required (ticks)");
        hasError(emote("\"loop\": \"yes\",", "\"head\": {\"rot\": [{\"t\": 0, \"v\": [0, 0, 0]}]}"), "loop: expected true or false");
    }

    @Test
    void trackAndKeyframeRules() {
        // Two keyframes at the same time are refused, because times must strictly increase.
        hasError(head("{\"t\": 0, \"v\": [0, 0, 0]}, {\"t\": 0, \"v\": [1, 0, 0]}"),
                "tracks.head.rot[1].t: keyframes must be in strictly increasing time order");
        // Times run from 0 to the length inclusive, so 21 is out of range when the length is 20.
        hasError(head("{\"t\": 21, \"v\": [0, 0, 0]}"), "tracks.head.rot[0].t: must be between 0 and 20");
        hasError(head("{\"v\": [0, 0, 0]}"), "tracks.head.rot[0].t: is required");
        // Rotations allow -720 to 720 and positions -64 to 64; a value with only two numbers gets
        // the same message as one that is out of range.
        hasError(head("{\"t\": 1, \"v\": [721, 0, 0]}"), "tracks.head.rot[0].v: expected 3 numbers between -720 and 720");
        hasError(emote("", "\"head\": {\"pos\": [{\"t\": 1, \"v\": [0, 65, 0]}]}"),
                "tracks.head.pos[0].v: expected 3 numbers between -64 and 64");
        hasError(head("{\"t\": 1, \"v\": [0, 0]}"), "tracks.head.rot[0].v: expected 3 numbers between -720 and 720");
        hasError(head("{\"t\": 1, \"v\": [0, 0, 0], \"ease\": \"bounce\"}"), "tracks.head.rot[0].ease: unknown easing 'bounce'");
        hasError(emote("", "\"tail\": {\"rot\": [{\"t\": 0, \"v\": [0, 0, 0]}]}"),
                "tracks.tail: unknown bone (head, body, left_arm, right_arm, left_leg, right_leg)");
        // A bone with no keyframes leaves the emote with none at all, and the error names the
        // whole tracks object.
        hasError(emote("", "\"head\": {}"), "tracks: an emote needs at least one keyframe");
        hasError(EmoteParser.parse(ID, "{\"format\": 1, \"length\": 20}"), "tracks: is required");
    }

    @Test
    void bubbleRules() {
        BubbleDefinition heart = BubbleParser.parse(ID, "{\"format\": 1, \"tags\": [\"love\"]}").value();
        // With only format and tags, a bubble lives 60 ticks, moves with POP, and takes its
        // texture from textures/gui/bubble/ plus the id path.
        assertEquals(60, heart.lifetime());
        assertEquals(BubbleDefinition.Motion.POP, heart.motion());
        assertEquals(Identifier.fromNamespaceAndPath("syrifen", "textures/gui/bubble/fun/wave.png"), heart.textureId());
        assertEquals(BubbleDefinition.Motion.FLOAT, BubbleParser.parse(ID, "{\"format\": 1, \"motion\": \"float\"}").value().motion());
        hasError(BubbleParser.parse(ID, "{\"format\": 1, \"lifetime\": 4}"), "lifetime: must be between 5 and 400");
        hasError(BubbleParser.parse(ID, "{\"format\": 1, \"texture\": \"/a\"}"), "texture: must be a texture path of a-z 0-9 _ - and slashes");
        hasError(BubbleParser.parse(ID, "{}"), "format: is required");
        // The repeat gives 16 tags and the closing one makes 17, one over the limit.
        hasError(BubbleParser.parse(ID, "{\"format\": 1, \"tags\": [" + "\"t\", ".repeat(16) + "\"t\"]}"), "tags: at most 16 tags");
    }
}
