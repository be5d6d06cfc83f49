/*
 * Tests LoadoutValidator.sanitize against the catalogue bundled on the test classpath. It returns
 * a cleaned loadout together with flags, each flag carrying a Kind. A piece worn in the wrong slot
 * is removed, while unknown cosmetic and emote ids are kept but flagged. A loadout too large to
 * encode loses emotes from the end until tryEncode succeeds.
 */
package cz.syrifen.mod.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ClasspathResourceManager;

import org.junit.jupiter.api.Test;

class LoadoutValidatorTest {

    private static final WardrobeData BUNDLED =
            WardrobeData.load(ClasspathResourceManager.of(LoadoutValidatorTest.class.getClassLoader()));

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("syrifen", path);
    }

    private static LoadoutValidator.Result sanitize(Loadout loadout) {
        return LoadoutValidator.sanitize(loadout, BUNDLED.cosmetics(), BUNDLED.emotes());
    }

    @Test
    void aReceivedLoadoutIsSanitisedAgainstTheBundledCatalogue() {
        CosmeticDefinition piece = BUNDLED.cosmetics().all().get(0);
        // The next two slots after the piece's own slot, wrapping by modulo, give three distinct
        // slots, because there is more than one slot per step.
        Slot elsewhere = Slot.values()[(piece.slot().ordinal() + 1) % Slot.values().length];
        Slot free = Slot.values()[(piece.slot().ordinal() + 2) % Slot.values().length];
        Identifier emote = BUNDLED.emotes().all().get(0).id();
        Loadout sent = Loadout.EMPTY.with(piece.slot(), new WornItem(piece.id(), Tint.NONE))
                .with(elsewhere, new WornItem(piece.id(), Tint.NONE))
                .with(free, new WornItem(id("not_here"), new Tint(0x123456, -1, -1)))
                .withEmote(0, emote).withEmote(3, id("not_here"));

        // The loadout first goes through encode and decode, so the validator sees what a receiver
        // would.
        LoadoutCodec.Decoded received = LoadoutCodec.decode(LoadoutCodec.tryEncode(sent).orElseThrow());
        LoadoutValidator.Result result = sanitize(received.loadout());
        // Only the copy in the wrong slot is removed; the unknown cosmetic and the unknown emote
        // stay in place.
        assertEquals(sent.without(elsewhere), result.loadout());
        // Sorting by enum order makes the check independent of the order in which flags are
        // raised.
        assertEquals(List.of(LoadoutValidator.Kind.UNKNOWN_COSMETIC, LoadoutValidator.Kind.UNKNOWN_EMOTE,
                LoadoutValidator.Kind.WRONG_SLOT), result.flags().stream().map(LoadoutValidator.Flag::kind).sorted().toList());
    }

    @Test
    void anOversizeLoadoutLosesItsLastEmotesUntilItFits() {
        CosmeticDefinition piece = BUNDLED.cosmetics().all().get(0);
        Loadout big = Loadout.EMPTY.with(piece.slot(), new WornItem(piece.id(), Tint.NONE));
        for (int i = 0; i < 8; i++) {
            // Each id is "syrifen:" plus 101 characters, 109 in all. Going by the byte counts in
            // LoadoutCodecTest, each emote then takes 110 bytes, so five of them alone pass 512.
            big = big.withEmote(i, id("e".repeat(100) + i));
        }
        LoadoutValidator.Result result = sanitize(big);
        assertTrue(LoadoutCodec.tryEncode(result.loadout()).isPresent());
        assertEquals(big.items(), result.loadout().items());
        // The first four emotes survive unchanged and place 4 is cleared, which shows that emotes
        // are dropped from the end and places never shift.
        assertEquals(big.emotes().subList(0, 4), result.loadout().emotes().subList(0, 4));
        assertEquals(Loadout.NO_EMOTE, result.loadout().emotes().get(4));
        assertTrue(result.flags().stream().anyMatch(f -> f.kind() == LoadoutValidator.Kind.TOO_LARGE));
    }
}
