package cz.syrifen.mod.core.api;

import java.util.UUID;

import net.minecraft.resources.Identifier;

/** Tells which emote and which chat bubble a player is showing right now. */
public interface EmoteProvider {

    /** The emote the player plays, or null. */
    Active emoteOf(UUID player);

    /** The bubble over the player, or null. */
    Active bubbleOf(UUID player);

    /** An emote or bubble and when it started, as a {@link System#nanoTime()} stamp. */
    record Active(Identifier id, long startedAtNanos) {
    }
}
