/*
 * Tests the wardrobe and emote client commands by registering them on a Brigadier dispatcher whose
 * command source is a plain list of strings. An anonymous CommandHost writes replies and errors
 * into that list, records the screens it is asked to open and the emotes it is asked to play, and
 * looks players up in a mutable map. The model is the shared one from Models, so its store
 * outlives each test. The mod's bundled data is swapped in once for the class, and empty() clears
 * the store before and after every test. The tests expect 1 when a command succeeds, 0 when it
 * reports its own refusal, and -1 from run when Brigadier rejects the syntax.
 */
package cz.syrifen.mod.client.ui.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cz.syrifen.mod.client.ui.EmoteActions;
import cz.syrifen.mod.client.ui.Models;
import cz.syrifen.mod.client.ui.draw.UiText;
import cz.syrifen.mod.client.ui.model.WardrobeModel;
import cz.syrifen.mod.core.ColorChannel;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.WardrobeStateStore;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.emote.BubbleDefinition;
import cz.syrifen.mod.core.emote.EmoteDefinition;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client commands on the stand-in dispatcher, over the shared model and the mod's own data. */
class WardrobeCommandsTest {

    /**
     * The host always reports this uuid as the running player, and the online map names it
     * "Alice", so hiding Alice counts as hiding oneself.
     */
    private static final UUID SELF = UUID.randomUUID();
    private static final UUID BOB = UUID.randomUUID();

    /** The source: every reply as "key args", errors starting with "!". */
    private final List<String> out = new ArrayList<>();
    /**
     * Each screen target the host is asked to open, in call order, so a test can compare the whole
     * sequence.
     */
    private final List<CommandHost.Target> opened = new ArrayList<>();
    /**
     * Each trigger call, as "emote <id>", "bubble <id>" or "stop", in call order.
     */
    private final List<String> played = new ArrayList<>();
    /**
     * Copied into a mutable map so a test can take Bob offline and bring him back between
     * commands.
     */
    private final Map<String, UUID> online = new LinkedHashMap<>(Map.of("Alice", SELF, "Bob", BOB));
    /**
     * Typed on List<String> so that the out list itself serves as the command source and receives
     * the host's replies.
     */
    private final CommandDispatcher<List<String>> dispatcher = new CommandDispatcher<>();
    /**
     * What the trigger reports from available(); a test flips it to reach the unavailable branch.
     */
    private boolean available = true;
    /**
     * What playEmote and playBubble return; false makes the command report a refusal.
     */
    private boolean accepts = true;
    private WardrobeModel model;

    /**
     * Each host method reads this test's fields when it is called, so changes to online, available
     * or accepts take effect on the next command.
     */
    private final CommandHost<List<String>> host = new CommandHost<>() {
        @Override
        public WardrobeModel model() {
            // Returns the same shared instance that fresh() stores in the model field, so the
            // commands and the assertions see one state.
            return Models.shared();
        }

        @Override
        public void reply(List<String> source, String key, Object... args) {
            source.add(line(key, args));
        }

        @Override
        public void error(List<String> source, String key, Object... args) {
            // Errors get a leading "!" so a test can tell a refusal from a normal reply in the
            // same list.
            source.add("!" + line(key, args));
        }

        @Override
        public void open(Target target) {
            opened.add(target);
        }

        @Override
        public Map<String, UUID> onlinePlayers(List<String> source) {
            return online;
        }

        @Override
        public UUID self(List<String> source) {
            return SELF;
        }

        @Override
        public String name(CosmeticDefinition definition) {
            return UiText.cosmeticName(definition);
        }

        @Override
        public String name(EmoteDefinition definition) {
            return UiText.emoteName(definition);
        }

        @Override
        public String name(BubbleDefinition definition) {
            return UiText.bubbleName(definition);
        }

        @Override
        public EmoteActions.Trigger emotes() {
            // A new Trigger is built on each call, but every one writes to the same played list
            // and reads the same flags.
            return new EmoteActions.Trigger() {
                @Override
                public boolean playEmote(Identifier id) {
                    played.add("emote " + id);
                    return accepts;
                }

                @Override
                public boolean playBubble(Identifier id) {
                    played.add("bubble " + id);
                    return accepts;
                }

                @Override
                public void stop() {
                    // Stop returns nothing, so it is only recorded.
                    played.add("stop");
                }

                @Override
                public boolean available() {
                    return available;
                }
            };
        }
    };

    /**
     * Strips the "syrifen.command." prefix from the translation key and appends each argument
     * after a space; for example, key "syrifen.command.color_set" with "Top Hat", "primary" and
     * "#123ABC" becomes "color_set Top Hat primary #123ABC".
     */
    private static String line(String key, Object... args) {
        StringBuilder line = new StringBuilder(key.replace("syrifen.command.", ""));
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        return line.toString();
    }

    @TempDir
    static Path dir;

    @BeforeAll
    static void data() {
        // Sets the game directory to the temporary folder before the mod data is loaded.
        FabricLoader.getInstance().setGameDir(dir);
        // Installs the mod's bundled cosmetics and emotes, which the tests then name, such as
        // top_hat, wool_hood and wave.
        WardrobeData.swap(WardrobeData.loadFromMod());
    }

    @AfterAll
    static void clear() {
        // Swaps the data back to null so later test classes do not see this class's data.
        WardrobeData.swap(null);
    }

    @BeforeEach
    void fresh() {
        model = Models.shared();
        // Also clears at the start, so a test begins empty even if an earlier class left items
        // worn, outfits saved or players hidden.
        empty();
        // Registers both command roots on this instance's dispatcher, which the tests drive
        // through run and suggest.
        dispatcher.register(WardrobeCommands.wardrobe(host));
        dispatcher.register(WardrobeCommands.emote(host));
    }

    /** The shared store is left as found: nothing worn, saved or hidden. */
    @AfterEach
    void empty() {
        WardrobeStateStore store = model.store();
        store.setLoadout(Loadout.EMPTY);
        // Outfit places are zero-based here: the store's indexes 0 to 4 match the commands' places
        // 1 to 5.
        for (int i = 0; i < 5; i++) {
            store.deleteOutfit(i);
        }
        // Iterates over a copy, because setHidden(id, false) changes the set that hiddenPlayers
        // returns.
        new HashSet<>(store.hiddenPlayers()).forEach(id -> store.setHidden(id, false));
    }

    /** Runs a line; the result, or -1 when the dispatcher refuses it (its message then in {@link #out}). */
    private int run(String line) {
        // Cleared first, so each assertion sees only the output of this one line.
        out.clear();
        try {
            return dispatcher.execute(line, out);
        } catch (CommandSyntaxException e) {
            // Syntax failures are recorded with "#" to keep them apart from the host's "!" errors.
            out.add("#" + e.getRawMessage());
            return -1;
        }
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("syrifen", path);
    }

    private List<String> suggest(String line) {
        // join blocks until Brigadier's suggestion future completes, so the list can be compared
        // directly.
        return dispatcher.getCompletionSuggestions(line, out).join().getList();
    }

    @Test
    void wardrobeCommandsChangeTheSharedWardrobe() {
        // The bare command returns 1 and opens the wardrobe, which is why WARDROBE comes first in
        // the expected list.
        assertEquals(1, run("wardrobe"));
        run("wardrobe open emotes");
        run("wardrobe settings");
        assertEquals(List.of(CommandHost.Target.WARDROBE, CommandHost.Target.EMOTES, CommandHost.Target.SETTINGS), opened);

        assertEquals(1, run("wardrobe equip top hat"));
        assertEquals(List.of("equipped Top Hat"), out);
        assertTrue(model.isWorn(id("top_hat")));
        // "head" selects the same slot as "hat", and the lowercase hex comes back in upper case.
        assertEquals(1, run("wardrobe color head primary #123abc"));
        assertEquals(List.of("color_set Top Hat primary #123ABC"), out);
        assertEquals(0x123ABC, model.worn(Slot.HAT).tint().get(ColorChannel.PRIMARY));
        // With no channel given, one line is printed per channel of the piece; secondary still
        // shows the piece's own colour.
        run("wardrobe color hat");
        assertEquals(List.of("color_line primary #123ABC", "color_line secondary #B3263A"), out);

        run("wardrobe equip wool_hood");
        // Place 3 is stored at index 2, as the next assertion reads it.
        assertEquals(1, run("wardrobe outfit save 3"));
        assertEquals(List.of(id("top_hat"), id("wool_hood")), List.of(model.outfit(2).items().get(Slot.HAT).id(),
                model.outfit(2).items().get(Slot.HOOD).id()));
        assertEquals(1, run("wardrobe unequip hood"));
        assertEquals(List.of("unequipped Wool Hood"), out);
        assertEquals(1, run("wardrobe outfit load 3"));
        assertTrue(model.isWorn(id("wool_hood")));
        run("wardrobe outfit list");
        // Empty places show "-", and a used place lists its pieces' names joined by ", ".
        assertEquals(List.of("outfit_list", "outfit_entry 1 -", "outfit_entry 2 -", "outfit_entry 3 Top Hat, Wool Hood",
                "outfit_entry 4 -", "outfit_entry 5 -"), out);

        assertEquals(1, run("wardrobe hide bob"));
        assertEquals(List.of("hidden_player Bob"), out);
        assertTrue(model.store().isHidden(BOB));
        run("wardrobe hidden");
        assertEquals(List.of("hidden_list Bob"), out);
        assertEquals(1, run("wardrobe unhide Bob"));
        assertFalse(model.store().isHidden(BOB));

        assertEquals(1, run("wardrobe unequip all"));
        // The count 2 is the top hat and the wool hood loaded from outfit 3.
        assertEquals(List.of("unequipped_all 2"), out);
        // With nothing worn the command returns 0, yet the message is a plain reply rather than a
        // "!" error.
        assertEquals(0, run("wardrobe unequip"));
        assertEquals(List.of("nothing_worn"), out);
        run("wardrobe help");
        // Help prints nine lines.
        assertEquals(9, out.size());
    }

    @Test
    void emoteCommandsGoToTheTrigger() {
        assertEquals(1, run("emote wave"));
        assertEquals(List.of("emote_playing Wave"), out);
        // A bubble that is accepted produces no reply at all.
        assertEquals(1, run("emote bubble heart"));
        assertEquals(List.of(), out);
        // "stop" is a literal beside the greedy emote argument, and wins.
        assertEquals(1, run("emote stop"));
        assertEquals(List.of("emote syrifen:wave", "bubble syrifen:heart", "stop"), played);
        run("emote list");
        assertEquals(List.of("emote_list bounce, wave, clap"), out);
        // The bare command opens the emote screen; nothing was opened before this in this test.
        assertEquals(1, run("emote"));
        assertEquals(List.of(CommandHost.Target.EMOTES), opened);

        accepts = false;
        // Once the trigger refuses, the command returns 0 and reports the refusal as an error.
        assertEquals(0, run("emote clap"));
        assertEquals(List.of("!emote_refused"), out);
        available = false;
        run("emote bubble heart");
        assertEquals(List.of("!emote_unavailable"), out);
        assertEquals(0, run("emote stop"));
        assertEquals(List.of("!emote_unavailable"), out);
        // The last recorded trigger call is still a bubble, so the refused stop never reached the
        // trigger.
        assertEquals("bubble syrifen:heart", played.get(played.size() - 1));
        // An unknown name fails before the trigger's answer can matter, with the name echoed back
        // in the error.
        assertEquals(0, run("emote nope"));
        assertEquals(List.of("!emote_not_found nope"), out);
    }

    @Test
    void theDispatcherSuggestsWhatFitsTheLastWord() {
        // A partial word is completed to the matching id path.
        assertEquals(List.of("top_hat"), suggest("wardrobe equip to"));
        // Hide completes from the online player names.
        assertEquals(List.of("Alice", "Bob"), suggest("wardrobe hide "));
        assertEquals(List.of("accent", "primary", "random", "reset", "secondary"), suggest("wardrobe color hat "));
        assertEquals(List.of("heart", "question"), suggest("emote bubble "));
        run("wardrobe equip round glasses");
        // Round glasses are worn by the line before, and unequip completes "ro" to their id path.
        assertEquals(List.of("round_glasses"), suggest("wardrobe unequip ro"));
    }

    @Test
    void theClientHostAnswersInTheChatOfTheSource() throws Exception {
        // Hooks the client commands onto Fabric's registration event; calling the event's invoker
        // then registers them on the new dispatcher, with null passed for the second argument.
        ClientCommandHost.register();
        CommandDispatcher<FabricClientCommandSource> client = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(client, null);
        List<Component> feedback = new ArrayList<>();
        List<Component> errors = new ArrayList<>();
        FabricClientCommandSource source = new FabricClientCommandSource() {
            @Override
            public void sendFeedback(Component message) {
                feedback.add(message);
            }

            @Override
            public void sendError(Component message) {
                errors.add(message);
            }
        };
        // The nine help lines go to sendFeedback and the failed bubble's one message goes to
        // sendError, as the two counts below check.
        assertEquals(1, client.execute("wardrobe help", source));
        assertEquals(0, client.execute("emote bubble nothing", source));
        assertEquals(9, feedback.size());
        assertEquals(1, errors.size());
    }

    @Test
    void namesAreFoundWholeThenByPrefixThenByFragment() {
        // Whole: full id, bare path, display name in any case and spacing.
        for (String name : List.of("syrifen:small_wings", "small_wings", "SMALL  wings", "small-wings")) {
            // Taken off before each spelling, so each equip succeeds anew instead of reporting
            // already_worn.
            run("wardrobe unequip all");
            assertEquals(1, run("wardrobe equip " + name), name);
            assertEquals(List.of("equipped Small Wings"), out, name);
        }
        run("wardrobe equip wool");
        assertEquals(List.of("equipped Wool Hood"), out);
        run("wardrobe equip glasses");
        assertEquals(List.of("equipped Round Glasses"), out);
        // "o" occurs in three names, so none is chosen and the candidates are listed in
        // alphabetical order.
        assertEquals(0, run("wardrobe equip o"));
        assertEquals(List.of("!ambiguous o Round Glasses, Top Hat, Wool Hood"), out);
        assertEquals(0, run("wardrobe equip sombrero"));
        assertEquals(List.of("!cosmetic_not_found sombrero"), out);
        // "a" occurs in more than one emote name, so the emote command refuses it as ambiguous
        // too.
        assertEquals(0, run("emote a"));
        assertTrue(out.get(0).startsWith("!ambiguous a "), out.toString());
        // Equipping what is worn is still a success; taking off what is not worn is not.
        assertEquals(1, run("wardrobe equip wool hood"));
        assertEquals(List.of("already_worn Wool Hood"), out);
        assertEquals(0, run("wardrobe unequip top hat"));
        assertEquals(List.of("!not_worn Top Hat"), out);
    }

    @Test
    void colourArgumentsAreCheckedSlotChannelOfferThenValue() {
        run("wardrobe equip top hat");
        run("wardrobe equip round glasses");
        // The checks run in order: slot name, whether that slot is worn, channel name, whether the
        // piece has that channel, then the value; each case below fails at one step.
        assertEquals(0, run("wardrobe color tail primary red"));
        assertEquals(List.of("!unknown_slot tail"), out);
        // Cape is a known slot but nothing is worn there, and that is reported before the bad
        // channel.
        assertEquals(0, run("wardrobe color cape purple nope"));
        assertEquals(List.of("!slot_empty cape"), out);
        assertEquals(0, run("wardrobe color hat purple nope"));
        assertEquals(List.of("!unknown_channel purple"), out);
        assertEquals(0, run("wardrobe color hat accent nope"));
        assertEquals(List.of("!no_channel Top Hat accent"), out);
        // 300 is out of the 0 to 255 range, so the triple is refused rather than clamped.
        assertEquals(0, run("wardrobe color hat primary 1,2,300"));
        assertEquals(List.of("!bad_color 1,2,300"), out);
        // Separators may mix semicolons, commas and spaces: 255, 0 and 16 give #FF0010.
        run("wardrobe color hat primary 255;0; 16");
        assertEquals(List.of("color_set Top Hat primary #FF0010"), out);
        // 10, 20 and 30 give 0x0A, 0x14 and 0x1E, that is 0x0A141E.
        run("wardrobe color hat secondary 10, 20, 30");
        assertEquals(0x0A141E, model.worn(Slot.HAT).tint().get(ColorChannel.SECONDARY));
        run("wardrobe color hat primary reset");
        assertEquals(List.of("color_reset Top Hat primary"), out);
        assertEquals(0x0A141E, model.worn(Slot.HAT).tint().get(ColorChannel.SECONDARY));
        // Resetting one channel leaves -1 there and keeps the other channel's colour.
        assertEquals(-1, model.worn(Slot.HAT).tint().get(ColorChannel.PRIMARY));
        run("wardrobe color hat random");
        assertEquals(List.of("colors_random Top Hat"), out);
        run("wardrobe color hat reset");
        assertTrue(model.worn(Slot.HAT).tint().isDefault());
        // A piece with no colours lists none and takes none.
        assertEquals(1, run("wardrobe color glasses"));
        assertEquals(List.of(), out);
    }

    @Test
    void outfitPlacesAreOneToFive() {
        // The integer argument's lower bound rejects 0 before the command runs, so run returns -1
        // with Brigadier's message.
        assertEquals(-1, run("wardrobe outfit save 0"));
        assertEquals(List.of("#Integer must not be less than 1, found 0"), out);
        assertEquals(-1, run("wardrobe outfit load 6"));
        // A place in range still fails when nothing is worn.
        assertEquals(0, run("wardrobe outfit save 5"));
        assertEquals(List.of("!outfit_nothing_to_save"), out);
        run("wardrobe equip small wings");
        assertEquals(1, run("wardrobe outfit save 5"));
        // Place 5 is index 4 in the model.
        assertTrue(model.outfitUsed(4));
        assertEquals(0, run("wardrobe outfit load 1"));
        assertEquals(List.of("!outfit_empty 1"), out);
        assertEquals(1, run("wardrobe outfit clear 5"));
        assertEquals(0, run("wardrobe outfit clear 5"));
        assertEquals(List.of("!outfit_empty 5"), out);
        // A random outfit keeps the emotes.
        model.assignEmote(0, id("wave"));
        run("wardrobe outfit random");
        assertEquals(id("wave"), model.loadout().emotes().get(0));
    }

    @Test
    void hidingNeedsAnotherOnlinePlayerAndRoomInTheList() {
        // Only online players can be hidden, and carol is not in the map.
        assertEquals(0, run("wardrobe hide carol"));
        assertEquals(List.of("!player_unknown carol"), out);
        // Names match without regard to case, and ALICE is the running player.
        assertEquals(0, run("wardrobe hide ALICE"));
        assertEquals(List.of("!hide_self"), out);
        run("wardrobe hide bob");
        assertEquals(1, run("wardrobe hide BOB"));
        assertEquals(List.of("already_hidden Bob"), out);
        // Offline, a hidden player is listed by uuid and cannot be unhidden by name.
        online.remove("Bob");
        run("wardrobe hidden");
        // With Bob offline his hidden entry is listed by uuid, and unhiding by name fails.
        assertEquals(List.of("hidden_list " + BOB), out);
        assertEquals(0, run("wardrobe unhide bob"));
        online.put("Bob", BOB);
        assertEquals(1, run("wardrobe unhide bob"));
        run("wardrobe unhide bob");
        assertEquals(List.of("not_hidden Bob"), out);

        // Fills the list up to MAX_HIDDEN with other ids; Bob is not hidden at this point, so
        // hiding him now fails.
        for (int i = 0; i < WardrobeStateStore.MAX_HIDDEN; i++) {
            model.store().setHidden(UUID.randomUUID(), true);
        }
        assertEquals(0, run("wardrobe hide bob"));
        assertEquals(List.of("!hide_limit"), out);
        assertFalse(model.store().isHidden(BOB));
    }

    @Test
    void resetOnlyTakesThingsOffOnceConfirmed() {
        run("wardrobe equip top hat");
        run("wardrobe equip plain cape");
        Loadout worn = model.loadout();
        // Without confirm the command only asks, returns 0 and changes nothing.
        assertEquals(0, run("wardrobe reset"));
        assertEquals(List.of("reset_confirm"), out);
        assertEquals(worn, model.loadout());
        assertEquals(1, run("wardrobe reset confirm"));
        assertEquals(List.of("reset_done 2"), out);
        // Confirming again still succeeds, with nothing left to take off.
        assertEquals(1, run("wardrobe reset confirm"));
        assertEquals(List.of("reset_done 0"), out);
        // An extra word other than confirm is a syntax error.
        assertEquals(-1, run("wardrobe reset now"));
        assertNotEquals(worn, model.loadout());
    }
}
