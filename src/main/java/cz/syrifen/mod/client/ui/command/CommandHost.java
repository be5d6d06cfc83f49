package cz.syrifen.mod.client.ui.command;

import cz.syrifen.mod.client.ui.model.WardrobeModel;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.emote.BubbleDefinition;
import cz.syrifen.mod.core.emote.EmoteDefinition;

import java.util.Map;
import java.util.UUID;

/**
 * The seam that lets one command tree serve different hosts. Each host resolves
 * its command source to a {@link WardrobeModel}, so every subcommand body is
 * shared.
 */
public interface CommandHost<S> {

    /** The screens a command can open. */
    enum Target { LIBRARY, WARDROBE, EMOTES, SETTINGS }

    /** The live wardrobe the source drives. */
    WardrobeModel model();

    /** Success feedback, as a translatable chat line. */
    void reply(S source, String key, Object... args);

    /** Failure feedback, as a translatable chat line. */
    void error(S source, String key, Object... args);

    /** Opens a screen. */
    void open(Target target);

    /** Online player names with their uuids, for player-argument completion
     *  and resolution; empty where there is nobody to aim at. */
    Map<String, UUID> onlinePlayers(S source);

    /** The source's own uuid, or {@code null} when there is none. */
    UUID self(S source);

    /** Display names, for chat echo and argument completion. */
    String name(CosmeticDefinition definition);
    String name(EmoteDefinition definition);
    String name(BubbleDefinition definition);

    /** Emote effects surface. Defaults to the live client trigger. */
    default cz.syrifen.mod.client.ui.EmoteActions.Trigger emotes() {
        // The static field is read on every call, so a trigger assigned to it later is what
        // callers receive. A host may override this to send emote effects elsewhere.
        return cz.syrifen.mod.client.ui.EmoteActions.trigger;
    }

}
