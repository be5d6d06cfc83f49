/*
 * Tests ConflictRules.resolve. It turns a Loadout, a registry, a HelmetRule, an elytra flag and
 * the WornFlags into an EffectiveLoadout that lists the drawn definitions and the reason each
 * hidden slot is hidden. The fixture pieces are parsed from JSON by CosmeticParser, so their rules
 * blocks are read the same way as shipped data. The tests cover the three helmet rules, elytra
 * hiding, hides_slots between pieces, pieces that hide each other, and pieces that are unknown or
 * sit in the wrong slot.
 */
package cz.syrifen.mod.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.cosmetic.CosmeticParser;
import cz.syrifen.mod.core.cosmetic.CosmeticRegistry;
import cz.syrifen.mod.core.json.Parsed;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class ConflictRulesTest {

    /** A one-cube cosmetic (a cape: the vanilla one) read through the project's parser; {@code extra} adds fields. */
    static CosmeticDefinition cosmetic(String path, String slot, String extra) {
        // The geometry text starts with a comma so it can be appended after the materials object;
        // extra must also start with a comma or be empty.
        String geometry = slot.equals("cape") ? "" : """
                , "geometry": {"texture": [16, 16], "parts": [{"name": "p",
                   "cubes": [{"material": "main", "origin": [0, 0, 0], "size": [1, 1, 1], "uv": [0, 0]}]}]}""";
        Parsed<CosmeticDefinition> parsed = CosmeticParser.parse(Identifier.fromNamespaceAndPath("syrifen", path),
                "{\"format\": 1, \"slot\": \"" + slot + "\", \"materials\": {\"main\": {\"texture\": \"t\"}}"
                        + geometry + extra + "}");
        // The parse errors become the assertion message, so a broken fixture fails while the class
        // loads, with the reason shown.
        assertTrue(parsed.ok(), parsed.errors().toString());
        return parsed.value();
    }

    private static final CosmeticDefinition HAT = cosmetic("hat", "hat", "");
    /**
     * The mask asks to hide under a helmet and to hide the skin's hat layer, so it is the piece
     * the helmet rules act on.
     */
    private static final CosmeticDefinition MASK = cosmetic("mask", "face",
            ", \"rules\": {\"hide_with_helmet\": true, \"hides_skin_hat_layer\": true}");
    private static final CosmeticDefinition WINGS = cosmetic("wings", "back", "");
    private static final CosmeticDefinition CAPE = cosmetic("cape", "cape", "");
    /**
     * HOOD hides hat and face and VEIL hides hood, which lets the test wear two pieces that hide
     * each other.
     */
    private static final CosmeticDefinition HOOD = cosmetic("hood", "hood", ", \"rules\": {\"hides_slots\": [\"hat\", \"face\"]}");
    private static final CosmeticDefinition VEIL = cosmetic("veil", "face", ", \"rules\": {\"hides_slots\": [\"hood\"]}");
    private static final CosmeticRegistry REGISTRY = new CosmeticRegistry(List.of(HAT, MASK, WINGS, CAPE, HOOD, VEIL));

    private static Loadout wearing(CosmeticDefinition... pieces) {
        Loadout loadout = Loadout.EMPTY;
        for (CosmeticDefinition piece : pieces) {
            // Each piece goes into its own declared slot with no tint, and a later piece in the
            // same slot replaces an earlier one.
            loadout = loadout.with(piece.slot(), new WornItem(piece.id(), Tint.NONE));
        }
        return loadout;
    }

    private static List<CosmeticDefinition> drawn(EffectiveLoadout effective) {
        return effective.drawn().stream().map(EffectiveLoadout.Drawn::definition).toList();
    }

    @Test
    void helmetRulesDecideWhatHidesUnderAHelmet() {
        Loadout loadout = wearing(HAT, MASK, WINGS);
        // The first flag is the helmet and the second the elytra, as the test names show.
        WornFlags helmet = new WornFlags(true, false);
        EffectiveLoadout hideHat = ConflictRules.resolve(loadout, REGISTRY, HelmetRule.HIDE_HAT, true, helmet);
        // HIDE_HAT hides the hat and also the mask, which asks to hide with a helmet; both are
        // listed with reason HELMET.
        assertEquals(List.of(WINGS), drawn(hideHat));
        assertEquals(Map.of(Slot.HAT, EffectiveLoadout.Reason.HELMET, Slot.FACE, EffectiveLoadout.Reason.HELMET), hideHat.hidden());
        // The mask is not drawn, so its request to hide the skin's hat layer is not applied.
        assertFalse(hideHat.hidesSkinHatLayer());

        // FOLLOW_RULES keeps the hat and hides only the mask, the piece that asks to be hidden.
        assertEquals(List.of(HAT, WINGS), drawn(ConflictRules.resolve(loadout, REGISTRY, HelmetRule.FOLLOW_RULES, true, helmet)));
        EffectiveLoadout showAll = ConflictRules.resolve(loadout, REGISTRY, HelmetRule.SHOW_ALL, true, helmet);
        assertEquals(List.of(HAT, MASK, WINGS), drawn(showAll));
        // With SHOW_ALL the mask is drawn, so its hides_skin_hat_layer rule takes effect.
        assertTrue(showAll.hidesSkinHatLayer());
        // Without a helmet the rule does nothing.
        assertEquals(3, ConflictRules.resolve(loadout, REGISTRY, HelmetRule.HIDE_HAT, true, WornFlags.NONE).drawn().size());
    }

    @Test
    void anElytraHidesCapesAndWingsIfAsked() {
        Loadout loadout = wearing(HAT, WINGS, CAPE);
        WornFlags elytra = new WornFlags(false, true);
        // The fourth argument is true, so the elytra hides both the back slot and the cape slot.
        EffectiveLoadout hidden = ConflictRules.resolve(loadout, REGISTRY, HelmetRule.HIDE_HAT, true, elytra);
        assertEquals(List.of(HAT), drawn(hidden));
        assertEquals(Map.of(Slot.BACK, EffectiveLoadout.Reason.ELYTRA, Slot.CAPE, EffectiveLoadout.Reason.ELYTRA), hidden.hidden());
        // With the flag false the wings are drawn again, but the cape is still left out.
        assertEquals(List.of(HAT, WINGS), drawn(ConflictRules.resolve(loadout, REGISTRY, HelmetRule.HIDE_HAT, false, elytra)));
    }

    @Test
    void aPieceHidesTheSlotsItListsUnlessHiddenBack() {
        // The hood lists face too, but nothing is worn there, so only HAT appears under COSMETIC.
        EffectiveLoadout hood = ConflictRules.resolve(wearing(HAT, HOOD), REGISTRY, HelmetRule.HIDE_HAT, true, WornFlags.NONE);
        assertEquals(List.of(HOOD), drawn(hood));
        assertEquals(Map.of(Slot.HAT, EffectiveLoadout.Reason.COSMETIC), hood.hidden());
        // The hood and the veil hide each other: both stay.
        assertEquals(List.of(VEIL, HOOD), drawn(ConflictRules.resolve(wearing(HOOD, VEIL), REGISTRY, HelmetRule.HIDE_HAT, true,
                WornFlags.NONE)));
        // Unknown ids and pieces in a wrong slot are neither drawn nor listed as hidden.
        Loadout odd = Loadout.EMPTY.with(Slot.FACE, new WornItem(HAT.id(), Tint.NONE))
                .with(Slot.HAT, new WornItem(Identifier.fromNamespaceAndPath("syrifen", "gone"), Tint.NONE));
        // A hat id in the face slot and an unknown id in the hat slot give exactly NOTHING:
        // nothing drawn and nothing listed as hidden.
        assertEquals(EffectiveLoadout.NOTHING, ConflictRules.resolve(odd, REGISTRY, HelmetRule.HIDE_HAT, true, WornFlags.NONE));
    }
}
