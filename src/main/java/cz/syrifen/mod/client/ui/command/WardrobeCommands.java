/*
 * Builds two Brigadier command trees, one for worn cosmetics, colors, outfits and hidden players
 * and one for emotes and bubbles, over a host that supplies the source type and every side effect.
 * Each executed node passes its parsed arguments to a static handler, which reads or changes the
 * host's model and answers through the host's reply or error calls. Handlers return 0 when they
 * refuse or fail and Command.SINGLE_SUCCESS otherwise, so the result count Brigadier reports tells
 * the two apart. User text for cosmetics, emotes and bubbles is resolved through Lookup, and slot
 * words go through parseSlot. A single shared Random feeds every random color and outfit.
 */
package cz.syrifen.mod.client.ui.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import cz.syrifen.mod.client.ui.model.ColorEditor;
import cz.syrifen.mod.client.ui.model.Lookup;
import cz.syrifen.mod.client.ui.model.Outfits;
import cz.syrifen.mod.client.ui.model.WardrobeModel;
import cz.syrifen.mod.core.ColorChannel;
import cz.syrifen.mod.core.ColorMath;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.WornItem;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.emote.BubbleDefinition;
import cz.syrifen.mod.core.emote.EmoteDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/**
 * The client-side command set, as a Brigadier builder over a {@link CommandHost}.
 *
 * <p>The host supplies the source type and the side effects - opening screens, sending text,
 * listing who is online.</p>
 */
public final class WardrobeCommands {

    /**
     * One generator shared by color random, the random channel value and outfit random; being
     * static, it is created once when the class loads.
     */
    private static final Random RANDOM = new Random();

    private WardrobeCommands() {
    }

    // ---- slot aliases -----------------------------------------------------------------------

    /** Resolve a slot by id or by a synonym. */
    public static Slot parseSlot(String word) {
        // A null word yields null, which callers treat the same as an unknown slot.
        if (word == null) {
            return null;
        }
        // Leading and trailing spaces and case are ignored, so "  Hats " becomes "hats" and
        // resolves to HAT.
        String w = word.strip().toLowerCase(Locale.ROOT);
        return switch (w) {
            case "hats", "head" -> Slot.HAT;
            case "glass", "glasses", "eyes" -> Slot.FACE;
            case "wings", "wing" -> Slot.BACK;
            case "hoods", "cowl" -> Slot.HOOD;
            case "capes", "cloak" -> Slot.CAPE;
            // Anything that is not one of the synonyms above is looked up as a plain slot id;
            // unequip and wornIn read a null result as "not a slot".
            default -> Slot.byId(w);
        };
    }

    // ---- the tree ---------------------------------------------------------------------------

    /** The full command tree over the given host. The host's source type fixes {@code S} here. */
    public static <S> LiteralArgumentBuilder<S> wardrobe(CommandHost<S> host) {
        // The bare command, "open" and "open wardrobe" all reach the same wardrobe target. Greedy
        // string arguments sit last on their branch, so cosmetic, emote and bubble names may
        // contain spaces. Under "color <slot>", the literals "reset" and "random" sit beside the
        // channel argument; Brigadier tries a matching literal before an argument, so those two
        // words are never read as channel names.
        return LiteralArgumentBuilder.<S>literal("wardrobe")
                .executes(c -> open(host, c.getSource(), CommandHost.Target.WARDROBE))
                .then(LiteralArgumentBuilder.<S>literal("open")
                        .executes(c -> open(host, c.getSource(), CommandHost.Target.WARDROBE))
                        .then(LiteralArgumentBuilder.<S>literal("library").executes(c -> open(host, c.getSource(), CommandHost.Target.LIBRARY)))
                        .then(LiteralArgumentBuilder.<S>literal("wardrobe").executes(c -> open(host, c.getSource(), CommandHost.Target.WARDROBE)))
                        .then(LiteralArgumentBuilder.<S>literal("emotes").executes(c -> open(host, c.getSource(), CommandHost.Target.EMOTES)))
                )
                .then(LiteralArgumentBuilder.<S>literal("settings").executes(c -> open(host, c.getSource(), CommandHost.Target.SETTINGS)))
                .then(LiteralArgumentBuilder.<S>literal("equip").then(RequiredArgumentBuilder.<S, String>argument("cosmetic", StringArgumentType.greedyString())
                        .suggests((c, b) -> suggest(cosmeticNames(host), b))
                        .executes(c -> equip(host, c.getSource(), StringArgumentType.getString(c, "cosmetic")))))
                .then(LiteralArgumentBuilder.<S>literal("unequip")
                        .executes(c -> unequipAll(host, c.getSource()))
                        .then(RequiredArgumentBuilder.<S, String>argument("target", StringArgumentType.greedyString())
                                .suggests((c, b) -> suggest(unequipTargets(host), b))
                                .executes(c -> unequip(host, c.getSource(), StringArgumentType.getString(c, "target")))))
                .then(LiteralArgumentBuilder.<S>literal("color")
                        .then(RequiredArgumentBuilder.<S, String>argument("slot", StringArgumentType.word())
                                .suggests((c, b) -> suggest(List.of("hat", "face", "back", "hood", "cape"), b))
                                .executes(c -> colorShow(host, c.getSource(), StringArgumentType.getString(c, "slot")))
                                .then(LiteralArgumentBuilder.<S>literal("reset")
                                        .executes(c -> colorResetAll(host, c.getSource(), StringArgumentType.getString(c, "slot"))))
                                .then(LiteralArgumentBuilder.<S>literal("random")
                                        .executes(c -> colorRandom(host, c.getSource(), StringArgumentType.getString(c, "slot"))))
                                .then(RequiredArgumentBuilder.<S, String>argument("channel", StringArgumentType.word())
                                        .suggests((c, b) -> suggest(List.of("primary", "secondary", "accent"), b))
                                        .then(RequiredArgumentBuilder.<S, String>argument("value", StringArgumentType.greedyString())
                                                .suggests((c, b) -> suggest(List.of("default", "random", "#F2945A"), b))
                                                .executes(c -> color(host, c.getSource(),
                                                        StringArgumentType.getString(c, "slot"),
                                                        StringArgumentType.getString(c, "channel"),
                                                        StringArgumentType.getString(c, "value")))))))
                .then(LiteralArgumentBuilder.<S>literal("outfit")
                        .then(LiteralArgumentBuilder.<S>literal("list").executes(c -> outfitList(host, c.getSource())))
                        .then(LiteralArgumentBuilder.<S>literal("random").executes(c -> outfitRandom(host, c.getSource())))
                        .then(outfitAction(host, "save"))
                        .then(outfitAction(host, "load"))
                        .then(outfitAction(host, "clear")))
                .then(LiteralArgumentBuilder.<S>literal("hide")
                        .then(RequiredArgumentBuilder.<S, String>argument("player", StringArgumentType.word())
                                .suggests((c, b) -> suggest(new ArrayList<>(host.onlinePlayers(c.getSource()).keySet()), b))
                                .executes(c -> hide(host, c.getSource(),
                                        StringArgumentType.getString(c, "player"), true))))
                .then(LiteralArgumentBuilder.<S>literal("unhide")
                        .then(RequiredArgumentBuilder.<S, String>argument("player", StringArgumentType.word())
                                .suggests((c, b) -> suggest(new ArrayList<>(host.onlinePlayers(c.getSource()).keySet()), b))
                                .executes(c -> hide(host, c.getSource(),
                                        StringArgumentType.getString(c, "player"), false))))
                .then(LiteralArgumentBuilder.<S>literal("hidden").executes(c -> hiddenList(host, c.getSource())))
                .then(LiteralArgumentBuilder.<S>literal("reset")
                        .executes(c -> {
                            // A bare "reset" only asks for confirmation and returns 0, so nothing
                            // is removed until "reset confirm" runs.
                            host.reply(c.getSource(), "syrifen.command.reset_confirm");
                            return 0;
                        })
                        .then(LiteralArgumentBuilder.<S>literal("confirm").executes(c -> reset(host, c.getSource()))))
                .then(LiteralArgumentBuilder.<S>literal("help").executes(c -> help(host, c.getSource())));
    }

    /**
     * Shared builder for the "save", "load" and "clear" outfit verbs. The argument accepts 1 to 5
     * and is shifted to a zero-based index, so "outfit load 3" calls outfit with verb "load" and
     * index 2.
     */
    private static <S> LiteralArgumentBuilder<S> outfitAction(CommandHost<S> host, String verb) {
        return LiteralArgumentBuilder.<S>literal(verb).then(RequiredArgumentBuilder.<S, Integer>argument("number", IntegerArgumentType.integer(1, 5))
                .executes(c -> outfit(host, c.getSource(), verb, IntegerArgumentType.getInteger(c, "number") - 1)));
    }

    // ---- opening ----------------------------------------------------------------------------

    private static <S> int open(CommandHost<S> host, S source, CommandHost.Target target) {
        // The source is not consulted; the host decides which screen to show for the target.
        host.open(target);
        return Command.SINGLE_SUCCESS;
    }

    // ---- equip / unequip / reset ------------------------------------------------------------

    /** Resolve a cosmetic from user text, reporting failure to the source when it cannot. */
    private static <S> CosmeticDefinition cosmetic(CommandHost<S> host, S source, String query) {
        // The query is matched against each cosmetic's id and against its display name from the
        // host. Found gives the definition. Ambiguous and not found are reported to the source
        // here, so callers only need to return 0 on null.
        List<CosmeticDefinition> all = host.model().data().cosmetics().all();
        Lookup.Result<CosmeticDefinition> result = Lookup.find(all,
                CosmeticDefinition::id, host::name, query);
        if (result instanceof Lookup.Result.Found<CosmeticDefinition> found) {
            return found.value();
        }
        if (result instanceof Lookup.Result.Ambiguous<CosmeticDefinition> ambiguous) {
            host.error(source, "syrifen.command.ambiguous", query.strip(),
                    names(host, ambiguous.candidates()));
        } else {
            host.error(source, "syrifen.command.cosmetic_not_found", query.strip());
        }
        return null;
    }

    /**
     * Lists at most six candidate names for the ambiguity message. With eight candidates the text
     * is the first six names followed by ", ...", and with six or fewer it is just the names.
     */
    private static <S> String names(CommandHost<S> host, List<CosmeticDefinition> candidates) {
        String joined = candidates.stream()
                .limit(6)
                .map(host::name)
                .collect(Collectors.joining(", "));
        return candidates.size() > 6 ? joined + ", ..." : joined;
    }

    static <S> int equip(CommandHost<S> host, S source, String query) {
        CosmeticDefinition cosmetic = cosmetic(host, source, query);
        if (cosmetic == null) {
            return 0;
        }
        // When the model returns false, the cosmetic is reported as already worn, and the command
        // still counts as a success.
        if (!host.model().equip(cosmetic)) {
            host.reply(source, "syrifen.command.already_worn", host.name(cosmetic));
            return Command.SINGLE_SUCCESS;
        }
        host.reply(source, "syrifen.command.equipped", host.name(cosmetic));
        return Command.SINGLE_SUCCESS;
    }

    static <S> int unequipAll(CommandHost<S> host, S source) {
        // The removed count is shown in the reply. When it is zero, the command reports that
        // nothing is worn and returns 0.
        int removed = host.model().unequipAll();
        if (removed == 0) {
            host.reply(source, "syrifen.command.nothing_worn");
            return 0;
        }
        host.reply(source, "syrifen.command.unequipped_all", removed);
        return Command.SINGLE_SUCCESS;
    }

    /** Unequip by slot, by the keywords {@code all} or {@code everything}, or by cosmetic name. */
    static <S> int unequip(CommandHost<S> host, S source, String target) {
        // The keywords are checked first, so "all" and "everything" never reach parseSlot.
        String word = target.strip().toLowerCase(Locale.ROOT);
        if (word.equals("all") || word.equals("everything")) {
            return unequipAll(host, source);
        }
        // A word that names no slot is treated as a cosmetic name. For example, "unequip red cap"
        // resolves the cosmetic, checks that it is worn, and then takes its slot.
        Slot slot = parseSlot(word);
        if (slot == null) {
            // The original target is passed here, not the lowered word, and Lookup receives the
            // text as typed.
            CosmeticDefinition cosmetic = cosmetic(host, source, target);
            if (cosmetic == null) {
                return 0;
            }
            if (!host.model().isWorn(cosmetic.id())) {
                host.error(source, "syrifen.command.not_worn", host.name(cosmetic));
                return 0;
            }
            slot = cosmetic.slot();
        }
        WornItem worn = host.model().worn(slot);
        if (worn == null) {
            host.error(source, "syrifen.command.slot_empty", slotName(slot));
            return 0;
        }
        // The definition is read before unequip so that the reply can use the display name taken
        // while the item is still in the slot. Without a definition, the worn item's id string is
        // shown instead.
        CosmeticDefinition definition = host.model().definitionIn(slot);
        host.model().unequip(slot);
        host.reply(source, "syrifen.command.unequipped", definition != null ? host.name(definition) : worn.id().toString());
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Messages show the slot's raw id.
     */
    private static String slotName(Slot slot) {
        return slot.id();
    }

    // ---- color ------------------------------------------------------------------------------

    private static <S> CosmeticDefinition wornIn(CommandHost<S> host, S source, String word) {
        // Common check for the color handlers. The word must name a slot, and that slot must hold
        // a cosmetic with a definition. Each failure is reported here, so callers return 0 on
        // null.
        Slot slot = parseSlot(word);
        if (slot == null) {
            host.error(source, "syrifen.command.unknown_slot", word);
            return null;
        }
        CosmeticDefinition definition = host.model().definitionIn(slot);
        if (definition == null) {
            host.error(source, "syrifen.command.slot_empty", slotName(slot));
            return null;
        }
        return definition;
    }

    static <S> int colorShow(CommandHost<S> host, S source, String slotWord) {
        CosmeticDefinition definition = wornIn(host, source, slotWord);
        if (definition == null) {
            return 0;
        }
        WornItem worn = host.model().worn(definition.slot());
        // Prints one line per channel from ColorEditor for this definition, with the color in hex,
        // taking the worn item's tint into account.
        for (ColorChannel channel : ColorEditor.channels(definition)) {
            host.reply(source, "syrifen.command.color_line", channel.id(),
                    ColorMath.formatHex(ColorEditor.colorOf(definition, worn.tint(), channel)));
        }
        return Command.SINGLE_SUCCESS;
    }

    static <S> int color(CommandHost<S> host, S source, String slotWord, String channelWord, String value) {
        CosmeticDefinition definition = wornIn(host, source, slotWord);
        if (definition == null) {
            return 0;
        }
        // Checks run in a fixed order: slot, then channel id, then whether this cosmetic offers
        // the channel, and only then the value. The first failure reports its own message and
        // stops.
        ColorChannel channel = ColorChannel.byId(channelWord);
        if (channel == null) {
            host.error(source, "syrifen.command.unknown_channel", channelWord);
            return 0;
        }
        if (!definition.offers(channel)) {
            host.error(source, "syrifen.command.no_channel", host.name(definition), channel.id());
            return 0;
        }
        // Value keywords are matched without regard to case or surrounding spaces. "default" and
        // "reset" both restore the channel, and "random" draws a color from the shared generator.
        String word = value.strip().toLowerCase(Locale.ROOT);
        if (word.equals("default") || word.equals("reset")) {
            host.model().resetColor(definition.slot(), channel);
            host.reply(source, "syrifen.command.color_reset", host.name(definition), channel.id());
            return Command.SINGLE_SUCCESS;
        }
        int rgb;
        if (word.equals("random")) {
            rgb = ColorMath.randomColor(RANDOM);
        } else {
            // Any other text goes unchanged to ColorEditor.parse. An empty result is reported as a
            // bad color, with the stripped input echoed back.
            OptionalInt parsed = ColorEditor.parse(value);
            if (parsed.isEmpty()) {
                host.error(source, "syrifen.command.bad_color", value.strip());
                return 0;
            }
            rgb = parsed.getAsInt();
        }
        // The stored value is echoed back through ColorMath.formatHex, so the reply shows the
        // formatted form, not the user's spelling.
        host.model().setColor(definition.slot(), channel, rgb);
        host.reply(source, "syrifen.command.color_set", host.name(definition), channel.id(), ColorMath.formatHex(rgb));
        return Command.SINGLE_SUCCESS;
    }

    static <S> int colorResetAll(CommandHost<S> host, S source, String slotWord) {
        CosmeticDefinition definition = wornIn(host, source, slotWord);
        if (definition == null) {
            return 0;
        }
        // Clears every channel of the cosmetic in this slot at once, unlike the single-channel
        // reset in color.
        host.model().resetColors(definition.slot());
        host.reply(source, "syrifen.command.colors_reset", host.name(definition));
        return Command.SINGLE_SUCCESS;
    }

    static <S> int colorRandom(CommandHost<S> host, S source, String slotWord) {
        CosmeticDefinition definition = wornIn(host, source, slotWord);
        if (definition == null) {
            return 0;
        }
        // Hands the shared generator to the model, which chooses the colors for every channel of
        // the slot.
        host.model().randomizeColors(definition.slot(), RANDOM);
        host.reply(source, "syrifen.command.colors_random", host.name(definition));
        return Command.SINGLE_SUCCESS;
    }

    // ---- outfits ----------------------------------------------------------------------------

    static <S> int outfit(CommandHost<S> host, S source, String verb, int index) {
        WardrobeModel model = host.model();
        // Messages use the one-based number the user typed. Index 0 is shown as "1".
        String label = String.valueOf(index + 1);
        switch (verb) {
            // Saving an empty loadout is refused, so an empty loadout never overwrites a stored
            // outfit.
            case "save" -> {
                if (model.loadout().items().isEmpty()) {
                    host.error(source, "syrifen.command.outfit_nothing_to_save");
                    return 0;
                }
                model.saveOutfit(index);
                host.reply(source, "syrifen.command.outfit_saved", label);
            }
            case "load" -> {
                // loadOutfit returning false is reported as an empty outfit slot.
                if (!model.loadOutfit(index)) {
                    host.error(source, "syrifen.command.outfit_empty", label);
                    return 0;
                }
                host.reply(source, "syrifen.command.outfit_loaded", label);
            }
            // The default branch handles "clear", the only verb left that outfitAction registers.
            // It refuses slots that outfitUsed reports as unused.
            default -> {
                if (!model.outfitUsed(index)) {
                    host.error(source, "syrifen.command.outfit_empty", label);
                    return 0;
                }
                model.clearOutfit(index);
                host.reply(source, "syrifen.command.outfit_cleared", label);
            }
        }
        return Command.SINGLE_SUCCESS;
    }

    static <S> int outfitList(CommandHost<S> host, S source) {
        host.reply(source, "syrifen.command.outfit_list");
        // Always lists five entries, numbered 1 to 5, matching the range the outfit commands
        // accept.
        for (int i = 0; i < 5; i++) {
            Loadout preset = host.model().outfit(i);
            // An empty preset shows "-". Otherwise each item shows its cosmetic's display name, or
            // its raw id when the library has no such cosmetic.
            String summary = preset.items().isEmpty()
                    ? "-"
                    : Outfits.items(preset).stream()
                            .map(item -> {
                                CosmeticDefinition definition = host.model().data().cosmetics().get(item.id());
                                return definition != null ? host.name(definition) : item.id().toString();
                            })
                            .collect(Collectors.joining(", "));
            host.reply(source, "syrifen.command.outfit_entry", String.valueOf(i + 1), summary);
        }
        return Command.SINGLE_SUCCESS;
    }

    static <S> int outfitRandom(CommandHost<S> host, S source) {
        // Refuses to randomize when the cosmetic library is empty.
        if (host.model().data().cosmetics().isEmpty()) {
            host.error(source, "syrifen.command.library_empty");
            return 0;
        }
        host.model().randomizeOutfit(RANDOM);
        host.reply(source, "syrifen.command.outfit_random");
        return Command.SINGLE_SUCCESS;
    }

    // ---- hiding -----------------------------------------------------------------------------

    static <S> int hide(CommandHost<S> host, S source, String name, boolean hidden) {
        // Player names are matched without regard to case against the online list. The reply uses
        // the name as listed there. If several entries match, the last one in the map's iteration
        // order wins.
        Map<String, UUID> online = host.onlinePlayers(source);
        UUID id = null;
        String shown = name;
        for (Map.Entry<String, UUID> entry : online.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                id = entry.getValue();
                shown = entry.getKey();
            }
        }
        if (id == null) {
            host.error(source, "syrifen.command.player_unknown", name);
            return 0;
        }
        // Hiding or unhiding yourself is refused.
        if (id.equals(host.self(source))) {
            host.error(source, "syrifen.command.hide_self");
            return 0;
        }
        // The earlier state and the state returned by setHidden are compared to pick the message.
        // For hiding, false then true gives hidden_player and true then true gives already_hidden.
        // For unhiding, true then false gives unhidden_player and false then false gives
        // not_hidden.
        boolean before = host.model().store().isHidden(id);
        boolean after = host.model().store().setHidden(id, hidden);
        // A hide request that leaves the player not hidden is reported as hitting the hide limit,
        // and returns 0.
        if (hidden && !after) {
            host.error(source, "syrifen.command.hide_limit");
            return 0;
        }
        boolean changed = before != after;
        String key = hidden
                ? (changed ? "syrifen.command.hidden_player" : "syrifen.command.already_hidden")
                : (changed ? "syrifen.command.unhidden_player" : "syrifen.command.not_hidden");
        host.reply(source, key, shown);
        return Command.SINGLE_SUCCESS;
    }

    static <S> int hiddenList(CommandHost<S> host, S source) {
        // Includes players who are not online. Each one is shown by an online name that maps to
        // its UUID, or by the UUID string when none does. An empty set still counts as success.
        Set<UUID> hidden = host.model().store().hiddenPlayers();
        if (hidden.isEmpty()) {
            host.reply(source, "syrifen.command.hidden_none");
            return Command.SINGLE_SUCCESS;
        }
        Map<String, UUID> online = host.onlinePlayers(source);
        List<String> names = new ArrayList<>();
        for (UUID id : hidden) {
            String known = online.entrySet().stream()
                    .filter(e -> e.getValue().equals(id))
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .orElse(id.toString());
            names.add(known);
        }
        host.reply(source, "syrifen.command.hidden_list", String.join(", ", names));
        return Command.SINGLE_SUCCESS;
    }

    // ---- reset ------------------------------------------------------------------------------

    static <S> int reset(CommandHost<S> host, S source) {
        // Uses the same unequipAll as the unequip command, but always reports success, even when
        // the count is zero.
        int removed = host.model().unequipAll();
        host.reply(source, "syrifen.command.reset_done", removed);
        return Command.SINGLE_SUCCESS;
    }

    // ---- help -------------------------------------------------------------------------------

    static <S> int help(CommandHost<S> host, S source) {
        // Each word maps to the translation key "syrifen.command.help." plus the word, so a new
        // entry needs a matching key. The emote line covers the separate emote tree.
        for (String line : List.of("open", "equip", "unequip", "color", "outfit", "hide", "reset", "settings", "emote")) {
            host.reply(source, "syrifen.command.help." + line);
        }
        return Command.SINGLE_SUCCESS;
    }

    // ---- emotes -----------------------------------------------------------------------------

    /** The emote command tree. */
    public static <S> LiteralArgumentBuilder<S> emote(CommandHost<S> host) {
        // A bare "emote" opens the emote screen. The literals "stop", "list" and "bubble" come
        // before the greedy emote argument; like the color literals, they take precedence over an
        // emote called by those words.
        return LiteralArgumentBuilder.<S>literal("emote")
                .executes(c -> open(host, c.getSource(), CommandHost.Target.EMOTES))
                .then(LiteralArgumentBuilder.<S>literal("stop").executes(c -> stop(host, c.getSource())))
                .then(LiteralArgumentBuilder.<S>literal("list").executes(c -> emoteList(host, c.getSource())))
                .then(LiteralArgumentBuilder.<S>literal("bubble").then(RequiredArgumentBuilder.<S, String>argument("bubble", StringArgumentType.greedyString())
                        .suggests((c, b) -> suggest(host.model().data().bubbles().all().stream()
                                .map(d -> Lookup.suggestion(d.id())).toList(), b))
                        .executes(c -> bubble(host, c.getSource(), StringArgumentType.getString(c, "bubble")))))
                .then(RequiredArgumentBuilder.<S, String>argument("emote", StringArgumentType.greedyString())
                        .suggests((c, b) -> suggest(host.model().data().emotes().all().stream()
                                .map(d -> Lookup.suggestion(d.id())).toList(), b))
                        .executes(c -> play(host, c.getSource(), StringArgumentType.getString(c, "emote"))));
    }

    /**
     * Emotes are resolved by id or display name. Ambiguous matches list up to six names, but
     * without the ", ..." marker that names adds for cosmetics.
     */
    static <S> int play(CommandHost<S> host, S source, String query) {
        List<EmoteDefinition> all = host.model().data().emotes().all();
        Lookup.Result<EmoteDefinition> result = Lookup.find(all, EmoteDefinition::id, host::name, query);
        if (result instanceof Lookup.Result.Ambiguous<EmoteDefinition> ambiguous) {
            host.error(source, "syrifen.command.ambiguous", query.strip(),
                    ambiguous.candidates().stream().limit(6).map(host::name).collect(Collectors.joining(", ")));
            return 0;
        }
        if (!(result instanceof Lookup.Result.Found<EmoteDefinition> found)) {
            host.error(source, "syrifen.command.emote_not_found", query.strip());
            return 0;
        }
        // When the host's emote player refuses, available() chooses the message: a refusal while
        // available, or the unavailable message otherwise.
        if (!host.emotes().playEmote(found.value().id())) {
            host.error(source, host.emotes().available()
                    ? "syrifen.command.emote_refused"
                    : "syrifen.command.emote_unavailable");
            return 0;
        }
        host.reply(source, "syrifen.command.emote_playing", host.name(found.value()));
        return Command.SINGLE_SUCCESS;
    }

    static <S> int bubble(CommandHost<S> host, S source, String query) {
        List<BubbleDefinition> all = host.model().data().bubbles().all();
        // Unlike play, an ambiguous bubble query is reported as not found, because anything other
        // than Found takes this branch.
        Lookup.Result<BubbleDefinition> result = Lookup.find(all, BubbleDefinition::id, host::name, query);
        if (!(result instanceof Lookup.Result.Found<BubbleDefinition> found)) {
            host.error(source, "syrifen.command.bubble_not_found", query.strip());
            return 0;
        }
        // A successful bubble sends no reply; only failures are reported.
        if (!host.emotes().playBubble(found.value().id())) {
            host.error(source, host.emotes().available()
                    ? "syrifen.command.emote_refused"
                    : "syrifen.command.emote_unavailable");
            return 0;
        }
        return Command.SINGLE_SUCCESS;
    }

    static <S> int stop(CommandHost<S> host, S source) {
        // Availability is checked before stopping, so stop is never called on an emote player that
        // reports itself unavailable.
        if (!host.emotes().available()) {
            host.error(source, "syrifen.command.emote_unavailable");
            return 0;
        }
        host.emotes().stop();
        host.reply(source, "syrifen.command.emote_stopped");
        return Command.SINGLE_SUCCESS;
    }

    static <S> int emoteList(CommandHost<S> host, S source) {
        List<EmoteDefinition> emotes = host.model().data().emotes().all();
        // An empty emote list is still replied to, but returns 0.
        if (emotes.isEmpty()) {
            host.reply(source, "syrifen.command.emote_list_empty");
            return 0;
        }
        host.reply(source, "syrifen.command.emote_list",
                emotes.stream().map(e -> Lookup.suggestion(e.id())).collect(Collectors.joining(", ")));
        return Command.SINGLE_SUCCESS;
    }

    // ---- suggestions ------------------------------------------------------------------------

    private static <S> List<String> cosmeticNames(CommandHost<S> host) {
        // Suggestions come from the cosmetic ids passed through Lookup.suggestion, not from
        // display names.
        return host.model().data().cosmetics().all().stream()
                .map(d -> Lookup.suggestion(d.id()))
                .toList();
    }

    private static <S> List<String> unequipTargets(CommandHost<S> host) {
        // Offers the fixed keyword and slot words first, then one suggestion for each slot that
        // currently holds a worn item.
        List<String> targets = new ArrayList<>(List.of("all", "hat", "face", "back", "hood", "cape"));
        for (Slot slot : Slot.values()) {
            WornItem worn = host.model().worn(slot);
            if (worn != null) {
                targets.add(Lookup.suggestion(worn.id()));
            }
        }
        return targets;
    }

    /** Suggest every candidate that starts with what the user already typed. */
    static CompletableFuture<Suggestions> suggest(List<String> candidates, SuggestionsBuilder b) {
        // Prefix matching ignores case on both sides. Empty remaining text matches every
        // candidate, so typing nothing lists them all.
        String remaining = b.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            if (candidate.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                b.suggest(candidate);
            }
        }
        return b.buildFuture();
    }
}
